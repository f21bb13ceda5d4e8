/*
 * Shows the user's sugar totals (income, expense and sum) and up to four detail records, first
 * from local cache and then from a server request. restoreSugarInfo fills the counts from
 * SugarUtils and the list from the database, and its result decides whether a loading indicator is
 * shown. The presenter's success callback parses the JSON with Gson, updates the counts and the
 * cache, keeps the first four sorted records in the adapter's list and saves all records to the
 * database. Taps open the statement screen or a help dialog, or ask the IChangePage callback to
 * change page.
 */
package com.zalnolix.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.im.FragmentNextInterface;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.StatementSugarActivity;
import com.zalnolix.im.adapter.SugarDetailAdapter;
import com.zalnolix.im.common.ui.dialog.ThresholdDialog;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.SugarBowlDetail;
import com.zalnolix.im.entity.SugarDetailProtocol;
import com.zalnolix.im.iview.IChangePage;
import com.zalnolix.im.iview.IGetSugarDetailView;
import com.zalnolix.im.presenter.GetSugarDetailPresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.prefUtils.SugarUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MySugarDetailInfoFragment extends BaseFragment implements View.OnClickListener, IGetSugarDetailView {

    private TextView outCandyText;
    private TextView incomeCandyText;
    private SugarDetailAdapter adapter;
    /**
     * Backing list of the adapter. restoreSugarInfo may replace this reference, so it must run
     * before the adapter is built.
     */
    private List<SugarBowlDetail> list = new ArrayList<>();
    private ListView listView;
    /**
     * Last parsed response; it is kept between calls.
     */
    private SugarDetailProtocol protocol;
    private GetSugarDetailPresenter presenter;
    private TextView sumText;
    /**
     * Set by the host through setiChangePage; the back view calls change(1) on it.
     */
    private IChangePage iChange;


    public void setiChangePage(IChangePage iChangePage) {
        this.iChange = iChangePage;
    }

    private void bindNextInterface(FragmentNextInterface iNext) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainview = inflater.inflate(R.layout.layout_my_sugar_detial_info, container, false);
        findViewId(mainview);
        return mainview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() == null) return;
        presenter = new GetSugarDetailPresenter();
        presenter.attach(this);
        // When the cache holds data it is shown at once. The progress indicator appears only when
        // all three cached numbers are zero.
        if (!restoreSugarInfo()) {
            loadingProgress.show();
        }
        // Built after restoreSugarInfo, because that method can replace list with the database
        // result.
        adapter = new SugarDetailAdapter(getActivity(), list);
        listView.setAdapter(adapter);
        // List rows cannot be tapped; the list only shows records.
        listView.setEnabled(false);
        // The arguments "2" and "0" are passed as they stand. The result comes back in
        // getSugarDetailSuccess or getSugarDetailFail.
        presenter.getRecord(getActivity(), "2", "0");
        // The empty view is looked up in the activity's layout, not in this fragment's root view.
        listView.setEmptyView(getActivity().findViewById(R.id.tv_empty_layout));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.dettach();

    }

    /**
     * 从本地获取值
     *
     * @return false 取到错误值
     */
    private boolean restoreSugarInfo() {
        boolean reslut = false;
        if (getActivity() == null) return false;
        int[] strings = SugarUtils.getSugarInfo();
        // All three numbers at zero counts as no cached data. Example: counts 0, 0, 0 return
        // false, while 0, 5, 5 fill the texts and the list.
        if (!(strings[0] == 0 && strings[1] == 0 && strings[2] == 0)) {
            reslut = true;
            outCandyText.setText(String.valueOf(strings[0]));
            incomeCandyText.setText(String.valueOf(strings[1]));
            sumText.setText(String.valueOf(strings[2]));
            // Loads up to four stored records into list, then sorts them by SugarBowlDetail's
            // natural ordering.
            list = DbManagerHelper.getSugarDetailListLimit(list, 4);
            Collections.sort(list);
        }
        return reslut;

    }


    @Override
    public void onResume() {
        super.onResume();

    }


    private void findViewId(View mainview) {
        incomeCandyText = (TextView) mainview.findViewById(R.id.tv_income_candy_count);
        outCandyText = (TextView) mainview.findViewById(R.id.tv_out_candy_count);
        listView = (ListView) mainview.findViewById(R.id.my_sugar_listview);
        LinearLayout grabLayout = (LinearLayout) mainview.findViewById(R.id.ll_detail_grab_candy);
        sumText = (TextView) mainview.findViewById(R.id.tv_sum);
        TextView backView = (TextView) mainview.findViewById(R.id.icv_renew_sugar_back);
        ImageView qesgImageView = (ImageView) mainview.findViewById(R.id.iv_question_sugar);
        qesgImageView.setOnClickListener(this);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iChange != null) {
                        iChange.change(1);
                    }
                }
            });
        }

        if (listView != null) {
        }

        if (grabLayout != null) {
            grabLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().startActivity(new Intent(getActivity(), StatementSugarActivity.class));
                    }

                }
            });
        }

    }

    @Override
    public void getSugarDetailSuccess(String many) {
        // The callback may arrive after detach; nothing is touched then.
        if (getActivity() == null) return;
        progressDismiss();
        if (many != null) {
            LogUtils.d(many);
            try {
                // After a JsonSyntaxException, protocol keeps whatever value it held before; when
                // that is null the method returns.
                protocol = GsonUtils.gson.fromJson(many, SugarDetailProtocol.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            if (protocol == null) return;
            // list is cleared in place, not replaced, because the adapter holds this same object.
            if (list != null && list.size() > 0) {
                list.clear();
            }
            incomeCandyText.setText(String.valueOf(protocol.incomeNum));
            outCandyText.setText(String.valueOf(protocol.expendNum));
            sumText.setText(String.valueOf(protocol.sum));
            SugarUtils.saveSugarInfo(protocol.incomeNum, protocol.expendNum, protocol.sum);
            // Example: 3 expense, 2 income and 1 refund records make six merged entries, which are
            // sorted. The first four fill the list, and all six go to the database.
            List<SugarBowlDetail> listresult = new ArrayList<>();
            listresult.addAll(protocol.expendList);
            listresult.addAll(protocol.incomeList);
            listresult.addAll(protocol.refundList);
            Collections.sort(listresult);
            LogUtils.d("listsize===" + listresult.size());
            for (int i = 0; i < listresult.size() && i < 4; i++) {
                list.add(listresult.get(i));
            }
            adapter.notifyDataSetChanged();
            listView.setFocusable(false);
            // The full merged list is saved, so restoreSugarInfo can show its first four on the
            // next start.
            DbManagerHelper.saveSugarBowDetail(listresult);
        }

    }

    @Override
    public void getSugarDetailFail(String reason) {
        if (getActivity() != null) {
            progressDismiss();
            ToolUtils.toast(reason);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_question_sugar:
                showQuestionDialog("糖可在群和讨论组内抢糖获得，一颗糖=0.1元，抢到的糖可直接在U聊发糖、手机充值。");
                break;
            default:
                break;
        }
    }

    /**
     * 显示说明提示框
     */
    private void showQuestionDialog(String content) {
        if (getActivity() == null) return;
        ThresholdDialog thresholdDialog = new ThresholdDialog(getActivity());
        thresholdDialog.setMessage(content);
        // The help dialog also closes when the user taps outside it.
        thresholdDialog.setCanceledOnTouchOutside(true);
        thresholdDialog.show();
    }
}
