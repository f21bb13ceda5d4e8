/*
 * Shows a paged candy income and expense statement. On start it shows cached totals when any
 * exist, then asks the presenter for the first page of 20 records. The presenter answers through
 * getSugarDetailSuccess or getSugarDetailFail. Pull-to-refresh and load-more in the list start the
 * same request with another offset. The fields pageOffset and isLoadingMore carry the paging state
 * from request to callback, so a reply is appended only when load-more started it, and a failed
 * load-more rolls the offset back.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.SugarDetailAdapter;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.SugarBowlDetail;
import com.zalnolix.im.entity.SugarDetailProtocol;
import com.zalnolix.im.iview.IGetSugarDetailView;
import com.zalnolix.im.presenter.GetSugarDetailPresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.prefUtils.SugarUtils;
import com.zalnolix.im.view.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatementSugarFragment extends BaseFragment implements IGetSugarDetailView {

	private View rootView;
	private TextView expendCandyCountView;
	private TextView incomeCandyCountView;
	private XListView listView;
	private List<SugarBowlDetail> details = new ArrayList<SugarBowlDetail>();
	private SugarDetailAdapter adapter;
	private GetSugarDetailPresenter presenter;
	/**
	 * Offset of the last requested page, kept as a string because getRecord takes strings; it
	 * moves in steps of 20.
	 */
	private String pageOffset = "0";
	private boolean isLoadingMore = false;
	private SugarDetailProtocol detailProtocol;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				R.layout.layout_income_expenses_detial_info_page, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			initViews();
			presenter = new GetSugarDetailPresenter();
			presenter.attach(this);
			adapter = new SugarDetailAdapter(getActivity(), details);
			listView.setAdapter(adapter);
			// The progress indicator appears only when no cached totals were shown, but the
			// request is made either way so fresh values replace the cached ones.
			if (!showCachedSugarInfo()) {
				progressShow();
			}
			presenter.getRecord(getActivity(), "20", pageOffset);
			listView.setEmptyView(getActivity().findViewById(R.id.tv_empty_layout));
		}

	}

	/**
	 * 显示缓存的数据
	 */
	private boolean showCachedSugarInfo() {
		boolean flag = false;
		if (getActivity() != null) {
			int[] info = SugarUtils.getSugarInfo();
			// Both counts being zero counts as nothing cached, so stored totals that really are
			// zero still bring up the progress indicator.
			if (info[0] != 0 || info[1] != 0) {
				expendCandyCountView.setText(String.valueOf(info[0]));
				incomeCandyCountView.setText(String.valueOf(info[1]));
				details = DbManagerHelper.getSugarDetailListLimit(details,20);
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		presenter.dettach();
	}

	private void initViews() {

		if (rootView != null) {
			incomeCandyCountView = (TextView) rootView
					.findViewById(R.id.tv_income_candy_count);
			expendCandyCountView = (TextView) rootView
					.findViewById(R.id.tv_out_candy_count);
			listView = (XListView) rootView
					.findViewById(R.id.lv_income_expenses_listview);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			listView.setXListViewListener(new XListView.IXListViewListener() {

				@Override
				public void onRefresh() {
					// Refresh resets paging to offset 0 and re-enables load-more, which an earlier
					// empty page may have turned off.
					presenter.getRecord(getActivity(), "20", "0");
					isLoadingMore = false;
					pageOffset = "0";
					listView.setPullLoadEnable(true);
				}

				@Override
				public void onLoadMore() {
					// Advances one page, e.g. offset 20 becomes 40; the failure callback subtracts
					// the same 20.
					int o = Integer.valueOf(pageOffset) + Integer.valueOf("20");
					presenter.getRecord(getActivity(), "20", String.valueOf(o));
					pageOffset = String.valueOf(o);
					isLoadingMore = true;
				}
			});
		}

	}

	/**
	 * 获取详情成功
	 */
	@Override
	public void getSugarDetailSuccess(String result) {
		if (getActivity() != null) {
			progressDismiss();
			// A first load or refresh replaces the list; only a load-more reply is appended.
			if (!isLoadingMore) {
				details.clear();
			}

			LogUtils.d(result);
			if (result != null) {
				try {
					detailProtocol = GsonUtils.gson.fromJson(result, SugarDetailProtocol.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					detailProtocol = null;
				}
				
				// Taken after any clear, so the comparison below tells whether this reply added
				// rows.
				int size = details.size();

				if (detailProtocol != null) {
					incomeCandyCountView
							.setText(String.valueOf(detailProtocol.incomeNum));
					expendCandyCountView
							.setText(String.valueOf(detailProtocol.expendNum));
					SugarUtils.saveSugarInfo(detailProtocol.incomeNum,
							detailProtocol.expendNum, detailProtocol.sum);
					
					// The three lists are merged and then sorted by SugarBowlDetail's own
					// ordering, so rows of each kind interleave rather than stay grouped.
					details.addAll(detailProtocol.expendList);
					details.addAll(detailProtocol.incomeList);
					details.addAll(detailProtocol.refundList);
					// 排序
					Collections.sort(details);
				}
				// 保存数据到数据库
				DbManagerHelper.saveSugarBowDetail(details);
				adapter.notifyDataSetChanged();
				// An empty reply or a parse failure adds no rows and turns off load-more; after a
				// refresh this also happens when the first page is empty.
				if (details.size() == size) {
					ToolUtils.toast("没有更多了");
					listView.setPullLoadEnable(false);
				}

				listView.stopAll();
				
			}
		}

	}

	@Override
	public void getSugarDetailFail(String error) {
		// Undoes the step from onLoadMore, e.g. 40 back to 20, so the next load-more asks for the
		// same page; it runs before the activity check so paging stays consistent even without
		// views.
		if (isLoadingMore) {
			pageOffset = String.valueOf(Integer.valueOf(pageOffset) - 20);
		}
		if (getActivity() != null) {
			progressDismiss();
			ToolUtils.toast(error);
			listView.stopAll();
		}

	}

}
