/*
 * Lists the user's mobile top-up records. It shows any copy cached in the local database straight
 * away, then posts a request for fresh records. A non-empty response replaces both the list shown
 * and the cached table, while an empty or failed response leaves the cached list in place.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.TeleRechargeRecordAdapter;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.TeleRechargeProtocol;
import com.zalnolix.im.entity.TeleRechargeProtocol.RecordEntity;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;
import com.zalnolix.im.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 手机充值记录
 * 
 *
 */
public class TeleRecordListActivity extends BaseActivity {

	private XListView recordListView;
	private TeleRechargeRecordAdapter recordAdapter;
	private LinearLayout emptyLayout;

	/**
	 * Backing list shared with recordAdapter; it is changed in place, and notifyDataSetChanged is
	 * called after each change.
	 */
	private List<RecordEntity> records = new ArrayList<RecordEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tele_record_list_layout);
		findViewId();
		// The adapter must exist before checkDestroyed, which calls notifyDataSetChanged on it.
		setupList();

		boolean destroyed = checkDestroyed();
		// The progress indicator is shown only when there is no cached list to display while the
		// request runs.
		if (!destroyed) {
			progressShow();
		}

		markFragmentStateUnsaved();
	}

	/**
	 * Loads the cached records into the list and returns true when at least one was found; an
	 * empty or null result leaves the list untouched.
	 */
	private boolean checkDestroyed() {
		List<RecordEntity> recordList = DbManagerHelper.getTeleRechargeRecordList();
		boolean cache = false;
		if (recordList != null && recordList.size() > 0) {
			cache = true;
			records.addAll(recordList);
			recordAdapter.notifyDataSetChanged();
		}
		return cache;
	}

	private void markFragmentStateUnsaved() {
		HashMap<String, String> params = new HashMap<>();
		// The request sends an empty parameter map; the callbacks below run when the response
		// arrives.
		AppNetUtils.post(this, "https://app.im.example/api/v1/mobile/recharge-record", params, new UchatCallBack() {

			@Override
			public void failure(String code, String msg) {
				progressDismiss();
				ToolUtils.toast(msg);
			}

			@Override
			public void tgtInvalid(String another) {
				// A tgt-invalid response goes to showLoginOther with the value it received.
				showLoginOther(another);
			}

			@Override
			public void success(String response) {
				progressDismiss();
				try {
					LogUtils.d("获取充值记录recordlist---" + response);
					TeleRechargeProtocol protocol = GsonUtils.gson.fromJson(response, TeleRechargeProtocol.class);
					// Only a non-empty record list replaces what is shown; an empty result keeps
					// any cached records on screen and in the database.
					if (protocol != null && protocol.record != null && protocol.record.size() > 0) {
						LogUtils.d("获取到记录数size--" + protocol.record.size());
						if (records == null) {
							records = new ArrayList<>();
						}
						if (records.size() > 0) {
							records.clear();
						}
						records.addAll(protocol.record);
						recordAdapter.notifyDataSetChanged();

						// The table is cleared before saving, so the cache holds exactly the
						// records just received and no duplicates.
						DbManagerHelper.deletaTableData(RecordEntity.class);
						DbManagerHelper.saveDb(records);
					}

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	protected void findViewId() {
		super.findViewId();
		if (topLeftText != null) {
			topLeftText.setVisibility(View.VISIBLE);
		}
		if (topCenterText != null) {
			topCenterText.setText("手机充值记录");
		}
		setHintText("手机充值");

		// The list reuses layout ids named for team announcements, as laid out in
		// tele_record_list_layout.
		recordListView = (XListView) findId(R.id.team_announce_listview);
		emptyLayout = (LinearLayout) findId(R.id.ll_no_announce_layout);
	}

	private void setupList() {
		recordAdapter = new TeleRechargeRecordAdapter(this, records);
		recordListView.setAdapter(recordAdapter);
		// Pull-to-load and pull-to-refresh are both off, so the list loads only once, from
		// onCreate.
		recordListView.setPullLoadEnable(false);
		recordListView.setPullRefreshEnable(false);
		// The empty layout takes the list's place while the records list has no entries.
		recordListView.setEmptyView(emptyLayout);
	}

}
