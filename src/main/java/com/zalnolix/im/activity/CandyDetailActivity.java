/*
 * Shows one candy red packet: who sent it, how many candies the user received, how many people
 * have claimed, and the list of claimers. onCreate calls findViewId first, which binds every view,
 * because initData and updateViewState write to those views. initData reads the intent extras,
 * sets the count and candy-jar views, then asks GetCandyRecordPresenter for the records.
 * getRecordSuccess parses them into a CandyEntity and fills the header and list. A separate
 * BuySugarPresenter buys the jar, and its callbacks switch the views through updateViewState and
 * store the haseqt flag through PreUtils.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.CandyAdapter;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.CandyEntity;
import com.zalnolix.im.entity.GrabCandyPersonProtocol;
import com.zalnolix.im.iview.IBuySugarView;
import com.zalnolix.im.iview.IGetCandyRecordView;
import com.zalnolix.im.presenter.BuySugarPresenter;
import com.zalnolix.im.presenter.GetCandyRecordPresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.view.CustomListView;

import java.util.ArrayList;

/**
 * 糖豆详情页面
 */
public class CandyDetailActivity extends BaseActivity implements IBuySugarView, IGetCandyRecordView {

    private ImageView headImage;
    private TextView nameText;
    private TextView countText;
    private TextView infoText;
    /**
     * Count from the count extra; an empty or missing value hides the count, the unit label and
     * the save-to-jar text, both in initData and in updateViewState.
     */
    private String candyCount;
    private CustomListView infoList;
    private TextView tangdouText;
    private CandyAdapter adapter;
    private TextView saveToSugarText;
    private LinearLayout buySugarLayout;
    private BuySugarPresenter buySugarPresenter;
    private LinearLayout noSugarHintLayout;
    /**
     * Identifier from the code extra; it is sent with the record request, passed to the database
     * save, and copied onto each record's redPacketId.
     */
    private String redPacketCode;
    private CandyEntity candyEntity;
    private GetCandyRecordPresenter recordPresenter;
    /**
     * Backing list handed to CandyAdapter; it is cleared and refilled in place, so the adapter
     * keeps pointing at the same object.
     */
    private ArrayList<GrabCandyPersonProtocol> recordList = new ArrayList<>();
    private TextView redPacketLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candy_detail_info_scroll_layout);
        findViewId();
        initData();
    }

    private void initData() {
        // Created after findViewId has set the buy button's listener; that listener reads this
        // field when tapped, so it works once this line has run.
        buySugarPresenter = new BuySugarPresenter();
        buySugarPresenter.attach(this);
        if (getIntent() != null) {
            candyCount = getIntent().getStringExtra("count");
            getIntent().getStringExtra("userid");
            redPacketCode = getIntent().getStringExtra("code");
            getIntent().getBooleanExtra("true", false);
            String hasEqt = getIntent().getStringExtra("haseqt");
            // A count extra such as 5 shows 5 with the unit label and the save-to-jar text. An
            // empty or null extra hides all three.
            if (candyCount != null && !candyCount.equals("")) {
                countText.setVisibility(View.VISIBLE);
                countText.setText(candyCount);
                tangdouText.setText(R.string.label_ke);
                tangdouText.setVisibility(View.VISIBLE);
                saveToSugarText.setVisibility(View.VISIBLE);
            } else {
                countText.setVisibility(View.GONE);
                tangdouText.setText(getString(R.string.label_shoumanletangyijingqiangwanle));
                tangdouText.setVisibility(View.GONE);
                saveToSugarText.setVisibility(View.GONE);
            }

            // Any haseqt value other than false is treated as owning the jar and takes the
            // updateViewState(true) branch.
            if (hasEqt.equals("false")) {
                updateViewState(false);
            } else {
                updateViewState(true);
            }
        }
        // The adapter is created after the intent views are set, sharing recordList so later
        // addAll calls show up after notifyDataSetChanged.
        adapter = new CandyAdapter(this, recordList);
        if (infoList != null) infoList.setAdapter(adapter);
        recordPresenter = new GetCandyRecordPresenter();
        recordPresenter.attach(this);
        // Either record callback dismisses this dialog through progressDismiss.
        loadingProgress.show();
        recordPresenter.getRecord(this, redPacketCode, "500", "0");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        progressDismiss();
        buySugarPresenter.dettach();
        recordPresenter.dettach();
    }

    @Override
    protected void findViewId() {
        // The base call runs first; topLeftHint, topLeftText and topCenterText used below come
        // from BaseActivity.
        super.findViewId();
        redPacketLabel = ((TextView) findId(R.id.tv_red_packet_label));
        View titleView = findId(R.id.include_title_bar);
        View line = findId(R.id.title_layout_top_line);
        line.setVisibility(View.GONE);
        if (titleView != null) {
            titleView.setBackgroundColor(getResources().getColor(R.color.red_ff4876));
        }

        setTitle("抢糖");
        topLeftHint.setTextColor(getResources().getColor(R.color.white));
        if (topLeftText != null) {
            topLeftText.setTextColor(getResources().getColor(R.color.white));
            topLeftText.setVisibility(View.VISIBLE);
        }
        if (topCenterText != null) {
            topCenterText.setTextColor(getResources().getColor(R.color.white));
            topCenterText.setText(R.string.label_qiangtangtitle);
        }
        Button buy = (Button) findId(R.id.buy_sugar);
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown only if it is not already showing, but buySugar is still
                // called on every tap.
                if (loadingProgress != null && !loadingProgress.isShowing()) {
                    loadingProgress.show();
                }
                buySugarPresenter.buySugar(CandyDetailActivity.this, "1", "true", "true");
            }
        });
        buySugarLayout = (LinearLayout) findId(R.id.buy_sugar_layout);
        headImage = (ImageView) findId(R.id.riv_head_Img);
        nameText = (TextView) findId(R.id.name);
        countText = (TextView) findId(R.id.tv_candy_count);
        noSugarHintLayout = (LinearLayout) findId(R.id.ll_no_sugar_hint);
        infoText = (TextView) findId(R.id.tv_get_candy_info);
        infoList = (CustomListView) findId(R.id.lv_get_info);
        tangdouText = (TextView) findId(R.id.tv_tangdou);
        saveToSugarText = (TextView) findId(R.id.tv_save_to_sugar);
    }

    /**
     * 初始化view的状态
     *
     * @param hasSugar 是否拥有糖罐
     */
    private void updateViewState(boolean hasSugar) {
        // With a jar, the list is shown, the purchase prompt hidden, and the save-to-jar text
        // follows the same non-empty count rule as initData; without one, the list is hidden and
        // the purchase prompt and jar hint are shown instead.
        if (hasSugar) {
            buySugarLayout.setVisibility(View.GONE);
            infoList.setVisibility(View.VISIBLE);
            noSugarHintLayout.setVisibility(View.GONE);
            if (candyCount != null && !candyCount.equals("")) {
                saveToSugarText.setVisibility(View.VISIBLE);
            } else {
                saveToSugarText.setVisibility(View.GONE);
            }
        } else {
            noSugarHintLayout.setVisibility(View.VISIBLE);
            buySugarLayout.setVisibility(View.VISIBLE);
            saveToSugarText.setVisibility(View.GONE);
            infoList.setVisibility(View.GONE);
            infoText.setText("装备糖罐");
        }
    }

    @Override
    public void getRecordSuccess(String result) {
        progressDismiss();
        if (result != null) {
            LogUtils.d(result);
            try {
                // If parsing fails, candyEntity is cleared and a message is shown; the views
                // below keep their old content.
                candyEntity = GsonUtils.gson.fromJson(result, CandyEntity.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                candyEntity = null;
                ToolUtils.toast("获取记录失败");
            }
            if (candyEntity != null) {
                // Each header field is written only when present, so a partial response leaves the
                // other views as they were.
                if (candyEntity.gantRemark != null) {
                    redPacketLabel.setText(candyEntity.gantRemark);
                }
                if (candyEntity.gantName != null) {
                    nameText.setText(removeString(candyEntity.gantName) + "的糖");
                }
                if (candyEntity.gantPhoto != null) {
                    ImageLoaderKit.dispaly(candyEntity.gantPhoto, headImage);
                }
                if (candyEntity.receiveNum != null) {

                    countText.setText(candyEntity.receiveNum);
                }
                if (candyEntity.residueNum != null && candyEntity.sum != null && infoText != null) {
                    try {
                        // The claimed count is sum minus residueNum: sum 10 and residueNum 3 give
                        // 7, shown as 7/10 between the two labels; a non-numeric value is logged
                        // and the line is left unchanged.
                        int re = Integer.valueOf(candyEntity.sum) - Integer.valueOf(candyEntity.residueNum);
                        StringBuffer sb = new StringBuffer();
                        sb.append("已领取");
                        sb.append(String.valueOf(re)).append("/").append(candyEntity.sum).append("人");
                        infoText.setText(sb.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogUtils.d("设置领取数量有问题");
                    }
                }
                LogUtils.d(candyEntity.toString());
                // The list is cleared whenever an entity parses, but the adapter is notified only
                // inside the branch below, when the response has at least one record.
                recordList.clear();
                if (candyEntity.maxUserId != null) {
                    adapter.setMaxUserid(candyEntity.maxUserId);
                }
                if (candyEntity.list != null && candyEntity.list.size() > 0) {
                    recordList.addAll(candyEntity.list);
                    // The records are saved here with the packet code passed alongside;
                    // redPacketId is set on each record only by the loop that follows this save.
                    DbManagerHelper.saveRecordToDb(recordList, redPacketCode);
                    adapter.notifyDataSetChanged();
                }
                for (GrabCandyPersonProtocol protocol : recordList) {
                    protocol.redPacketId = redPacketCode;
                }
            }
        } else {
            ToolUtils.toast("获取记录失败");
        }
    }

    @Override
    public void getRecordFail(String result) {
        progressDismiss();
        ToolUtils.toast(result);
    }

    @Override
    public void buySugarSuccess(String result) {
        progressDismiss();
        if (result != null) {
            LogUtils.d(result);
            ToolUtils.toast(result);
            updateViewState(true);
            PreUtils.setString("haseqt", "true");
        }
    }

    @Override
    public void buySugarFail(String result) {
        progressDismiss();

        // A failure with a message stores haseqt as false but leaves the views in their current
        // state.
        if (result != null) {
            PreUtils.setString("haseqt", "false");
            LogUtils.d(result);
            ToolUtils.toast(result);
        }
    }
}
