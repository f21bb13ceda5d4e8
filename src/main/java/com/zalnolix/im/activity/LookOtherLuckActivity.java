/*
 * Shows who has grabbed one red packet. The packet code comes from the launching Intent. Cached
 * rows are loaded from the local database and shown at once, then GetCandyRecordPresenter is asked
 * for records. The presenter answers through getRecordSuccess or getRecordFail. On success the
 * JSON is parsed into CandyEntity, the header and counts are refreshed, and the fetched rows
 * replace the list and are saved back to the database under the same code. recordList is the
 * single list shared by the adapter, the database lookup and the network result, so each fill is
 * followed by notifyDataSetChanged.
 */
package com.zalnolix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.zalnolix.im.iview.IGetCandyRecordView;
import com.zalnolix.im.presenter.GetCandyRecordPresenter;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.view.CustomListView;

import java.util.ArrayList;

/**
 * 查看别人红包页面
 */
public class LookOtherLuckActivity extends BaseActivity implements IGetCandyRecordView {

    private ImageView headImage;
    private TextView nameText;
    private TextView redPacketLabel;
    private TextView candyCountText;
    private TextView candyInfoText;
    private TextView tangdouText;
    private TextView saveToSugarText;

    private CustomListView recordListView;
    /**
     * Same list instance handed to CandyAdapter in checkDestroyed; it is filled in place by the
     * database lookup and later by getRecordSuccess, never replaced.
     */
    private ArrayList<GrabCandyPersonProtocol> recordList = new ArrayList<>();
    private GetCandyRecordPresenter presenter;
    private CandyAdapter candyAdapter;

    /**
     * Read from the "code" extra, the only extra that start() puts; may be null if the activity is
     * launched some other way.
     */
    private String candyCode;//领取的红包id
    /**
     * Read from the "count" extra; launches through start() leave it null, so the count views keep
     * their layout state until a network result arrives.
     */
    private String candyCount;//领取的糖豆数目
    /**
     * Last parsed server result; set to null when JSON parsing fails.
     */
    private CandyEntity candyEntity;//详情页面的实体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_look_luck_scroll_layout);
        // Views must be bound before checkDestroyed, which uses recordListView and the count
        // views.
        findViewId();
        checkDestroyed();
    }

    /**
     * 传递一个参数：红包的code
     *
     * @param context
     */
    public static void start(Context context, String redpackCode) {
        Intent starter = new Intent(context, LookOtherLuckActivity.class);
        starter.putExtra("code", redpackCode);
        context.startActivity(starter);
    }

    private void checkDestroyed() {
        //设置获取的红包列表
        candyAdapter = new CandyAdapter(this, recordList);

        // The adapter is attached before the database lookup, so the notifyDataSetChanged call
        // below shows the cached rows immediately.
        recordListView.setAdapter(candyAdapter);
        if (getIntent() != null) {
            // candyCode is passed as is, even when null, to both the database lookup and the
            // presenter request.
            candyCode = getIntent().getStringExtra("code");
            candyCount = getIntent().getStringExtra("count");
            //优先从数据库现获取记录
            DbManagerHelper.getCandyRecordResult(recordList, candyCode);
        }

        // A non-null count shows the count views only when it parses above zero; otherwise they
        // are hidden.
        if (candyCount != null) {
            showCandyCount(candyCount);
        }

        candyAdapter.notifyDataSetChanged();

        presenter = new GetCandyRecordPresenter();
        presenter.attach(this);
        // The request is sent after the cached rows are on screen; its result replaces them in
        // getRecordSuccess.
        presenter.getRecord(this, candyCode, "500", "0");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with presenter.attach in checkDestroyed.
        presenter.dettach();
    }

    @Override
    protected void findViewId() {
        // topLeftHint, topLeftText and topCenterText are not declared in this class; they are
        // restyled here after super.findViewId runs.
        super.findViewId();
        redPacketLabel = findId(R.id.tv_red_packet_label);
        View view = findId(R.id.include_title_bar);
        // The findId result is used without a null check, so the layout must contain
        // title_layout_top_line.
        findId(R.id.title_layout_top_line).setVisibility(View.GONE);
        if (view != null) {
            view.setBackgroundColor(getResources().getColor(R.color.red_ff4876));
        }
        topLeftHint.setTextColor(getResources().getColor(R.color.white));
        if (topLeftText != null) {
            topLeftText.setTextColor(getResources().getColor(R.color.white));
            topLeftText.setVisibility(View.VISIBLE);
        }
        if (topCenterText != null) {
            topCenterText.setTextColor(getResources().getColor(R.color.white));
            topCenterText.setText(R.string.label_qiangtang);
        }

        headImage = findId(R.id.riv_head_Img);
        nameText = findId(R.id.name);

        candyCountText = findId(R.id.tv_candy_count);
        candyInfoText = findId(R.id.tv_get_candy_info);
        recordListView = findId(R.id.lv_get_info);
        recordListView.setEnabled(true);

        tangdouText = findId(R.id.tv_tangdou);
        saveToSugarText = findId(R.id.tv_save_to_sugar);
    }

    /**
     * 红包大小等隐藏掉
     */
    private void markFragmentStateUnsaved() {
        candyCountText.setVisibility(View.GONE);
        tangdouText.setVisibility(View.GONE);
        saveToSugarText.setVisibility(View.GONE);
    }

    private void showCandyCount(String receiveCount) {
        // Count, bean label and save text are shown or hidden together: "3" shows "3" with both
        // labels; null, "0" or a negative value hides all three.
        if (receiveCount != null && Integer.valueOf(receiveCount) > 0) {
            candyCountText.setText(receiveCount);
            candyCountText.setVisibility(View.VISIBLE);

            tangdouText.setVisibility(View.VISIBLE);
            saveToSugarText.setVisibility(View.VISIBLE);
        } else {
            candyCountText.setVisibility(View.GONE);
            tangdouText.setVisibility(View.GONE);
            saveToSugarText.setVisibility(View.GONE);
        }
    }

    @Override
    public void getRecordSuccess(String data) {
        progressDismiss();//去掉等待提示
        if (data != null) {

            LogUtils.d(data);
            try {
                // If parsing fails, candyEntity is cleared and a message is shown.
                candyEntity = GsonUtils.gson.fromJson(data, CandyEntity.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                candyEntity = null;
                ToolUtils.toast("获取记录失败");
            }
            if (candyEntity != null) {

                // Each header field is set only when present, so a missing field leaves the
                // previous text or the layout default.
                if (candyEntity.gantRemark != null) {
                    redPacketLabel.setText(candyEntity.gantRemark);
                }

                if (candyEntity.gantName != null) {
                    // The name passed through removeString gets "的糖" appended; for example, a
                    // result X becomes "X的糖".
                    nameText.setText(removeString(candyEntity.gantName) + "的糖");
                }
                if (candyEntity.gantPhoto != null) {
                    ImageLoaderKit.dispaly(candyEntity.gantPhoto, headImage);
                }
                if (candyEntity.maxUserId != null) {
                    candyAdapter.setMaxUserid(candyEntity.maxUserId);
                }

                // A null receiveNum hides the count views.
                showCandyCount(candyEntity.receiveNum);

                if (candyEntity.residueNum != null && candyEntity.sum != null && candyInfoText != null) {
                    try {
                        // Claimed count is sum minus residueNum: sum "10" and residueNum "3" give
                        // "已领取7/10人". A non-numeric value is only logged, leaving the previous
                        // text.
                        int sugus = Integer.valueOf(candyEntity.sum) - Integer.valueOf(candyEntity.residueNum);
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append("已领取");
                        stringBuffer.append(String.valueOf(sugus)).append("/").append(candyEntity.sum).append("人");
                        candyInfoText.setText(stringBuffer.toString());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        LogUtils.d("设置领取数量有问题");
                    }
                }


                LogUtils.d(candyEntity.toString());
                // The list is cleared even when the result has no records, so an empty result
                // empties the screen. The database is written only when records exist, so the
                // cache keeps the older rows for the next visit.
                recordList.clear();
                if (candyEntity.list != null && candyEntity.list.size() > 0) {
                    recordList.addAll(candyEntity.list);
                    //添加到数据库中，防止下次进来不显示的问题。
                    DbManagerHelper.saveRecordToDb(recordList, this.candyCode);
                }
                candyAdapter.notifyDataSetChanged();
            }
        } else {
            ToolUtils.toast("获取记录失败");
        }

    }


    @Override
    public void getRecordFail(String info) {
        // Failure only dismisses the progress and logs the message; the cached rows stay on
        // screen.
        progressDismiss();//去掉等待提示
        if (info != null) {
            LogUtils.d(info);
        }

    }

}
