/*
 * Shows a paged history of sugar income and expenses: counts and cached rows from preferences and
 * the local database appear first, then the presenter fetches pages of 20 from an offset.
 * Pull-to-refresh resets the offset to 0 and replaces the list, while load-more advances it by 20
 * and appends. Each successful reply updates both counters and saves them to preferences, merges
 * the three entry lists, sorts them and writes the whole list back to the database, which is where
 * the next cached start comes from.
 */
package com.zalnolix.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.SugarDetailAdapter;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.SugarBowlDetail;
import com.zalnolix.im.entity.SugarDetailProtocol;
import com.zalnolix.im.iview.IGetSugarDetailView;
import com.zalnolix.im.presenter.GetSugarDetailPresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreferenceUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.view.XListView;
import com.zalnolix.im.widget.LoadingProgress;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IncomeExpensesDetailInfoPageFragment extends BaseFragment implements IGetSugarDetailView{
    private View mainview;
    private TextView incomeCount,outCount;
    private XListView detailListview;
    private SugarDetailAdapter adapter;
    private List<SugarBowlDetail> list = new ArrayList<>();
    private GetSugarDetailPresenter presenter;
    private SugarDetailProtocol protocol;
    /**
     * Offset of the next page, kept as a string because the presenter takes strings; it moves in
     * steps of 20.
     */
    private String offset="0";
    /**
     * Decides whether a successful reply appends to the list (true) or replaces it (false).
     */
    private boolean isLoadMore=false;
    private LoadingProgress progress;

    public IncomeExpensesDetailInfoPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview=inflater.inflate(R.layout.layout_income_expenses_detial_info_page,container,false);
        return mainview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity()!=null){
            findViewId();
            presenter=new GetSugarDetailPresenter(this);

            progress = new LoadingProgress(getActivity());
            adapter = new SugarDetailAdapter(getActivity(), list);
            detailListview.setAdapter(adapter);
            // The loading dialog appears only when there is no cached data to show, but the first
            // page is requested either way.
            if (!setCacheDate()){
                progress.show();
                progress.setCancelable(true);
                //请求数据初始化
            }
            presenter.getRecord(getActivity(), "20", offset);
            detailListview.setEmptyView(getActivity().findViewById(R.id.tv_empty_layout));
        }
    }
    /**
     * Returns true only when either stored count is nonzero; index 0 fills the out count and index
     * 1 fills the income count, and up to 20 stored rows are loaded into the list.
     */
    private boolean setCacheDate(){
        boolean flage=false;
        if(getActivity()!=null){
            int[] sugarInfo = PreferenceUtils.getSugarInfo();
            if(sugarInfo[0]!=0||sugarInfo[1]!=0){
                flage=true;
                outCount.setText(String.valueOf(sugarInfo[0]));
                incomeCount.setText(String.valueOf(sugarInfo[1]));
                list=DbManagerHelper.getSugarDetailListLimit(list,20);
            }
        }
        return flage;
    }
    private void findViewId() {
        if(mainview!=null){
            incomeCount=(TextView) mainview.findViewById(R.id.tv_income_candy_count);
            outCount=(TextView) mainview.findViewById(R.id.tv_out_candy_count);
            detailListview=(XListView)mainview.findViewById(R.id.lv_income_expenses_listview);
            detailListview.setPullRefreshEnable(true);
            detailListview.setPullLoadEnable(true);
            detailListview.setXListViewListener(new XListView.IXListViewListener() {
                @Override
                public void onRefresh() {

                    presenter.getRecord(getActivity(), "20", "0");
                    // Clearing the load-more flag makes the next success clear the list instead of
                    // appending, and load-more is re-enabled in case an earlier empty page turned
                    // it off.
                    isLoadMore=false;
                    offset="0";
                    detailListview.setPullLoadEnable(true);

                }

                @Override
                public void onLoadMore() {
                    // For example, an offset of "20" becomes 40, so page two asks for rows from
                    // 40.
                    int tmp=Integer.valueOf(offset)+Integer.valueOf("20");
                    presenter.getRecord(getActivity(), "20", String.valueOf(tmp));
                    offset=String.valueOf(tmp);
                    isLoadMore=true;
                }
            });
        }
    }

    @Override
    public void getSugarDetailSuccess(String jsonElement) {
        if (getActivity()!=null){
            progressDismiss();
            if(!isLoadMore){
                list.clear();
            }

           TLog.log(String.valueOf(jsonElement));
            if(jsonElement!=null) {
                try {
                    protocol = GsonUtils.gson.fromJson(jsonElement, SugarDetailProtocol.class);
                } catch (JsonSyntaxException e) {
                    protocol = null;
                    e.printStackTrace();
                }
                // Taken after any clearing, so an unchanged size means this reply added nothing:
                // on a refresh, 0 stays 0, and on a load-more, 40 stays 40. A parse failure also
                // leaves the size unchanged.
                int size=list.size();
                if(protocol!=null){
                    incomeCount.setText(String.valueOf(protocol.incomeNum));
                    outCount.setText(String.valueOf(protocol.expendNum));
                    PreferenceUtils.saveSugarInfo(protocol.incomeNum,protocol.expendNum,protocol.sum);
                    list.addAll(protocol.expendList);
                    list.addAll(protocol.incomeList);
                    list.addAll(protocol.refundList);
                    // Sorting uses the natural order of the entries, so expense, income and refund
                    // rows end up interleaved.
                    Collections.sort(list);
                }
                // The whole merged list is saved, not just the new page, so the cache reflects
                // everything loaded so far.
                DbManagerHelper.saveSugarBowDetail(list);
                adapter.notifyDataSetChanged();
                if(list.size()==size){
                    ToastUtils.showShortToast(getActivity(),"没有更多了");
                    detailListview.setPullLoadEnable(false);
                }
                detailListview.stopAll();
            }
        }
    }

    @Override
    public void getSugarDetailFail(String msg) {
        // Rolls back the advance made in onLoadMore, so retrying asks for the same page again; for
        // example, a failed request from 40 returns the offset to 20. This runs even when the
        // fragment is detached.
        if(isLoadMore){
            offset=String.valueOf(Integer.valueOf(offset)-20);
        }
        if (getActivity()!=null){
            progressDismiss();
            ToastUtils.showShortToast(getActivity(),"数据请求失败");
            detailListview.stopAll();
        }
    }
    /**
     * Safe to call repeatedly, since it dismisses only a dialog that is currently showing.
     */
    public void progressDismiss(){
        if(getActivity()!=null&&progress!=null&&progress.isShowing()){
            progress.dismiss();
        }
    }
}
