/*
 * Shows a candy red-packet message and handles taps on it. bindContentView fills the left or right
 * set of views depending on message direction. A tap first checks a stored preference; without it,
 * a dialog offers to open the sugar bowl screen. With it, a local database record decides between
 * the luck-list screen and the open-packet screen. If no record exists, a server query decides
 * instead. UchatApplication.canClick acts as a shared guard: it is cleared when a tap starts, and
 * set again once the local lookup hits or the request reports back.
 */
package com.zalnolix.im.session.viewholder;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.UchatApplication;
import com.zalnolix.im.activity.MySugarBowlActivity;
import com.zalnolix.im.activity.OpenRedPacketActivity;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.dbentity.DbRedPacketEntity;
import com.zalnolix.im.session.extension.RedPacketAttachment;
import com.zalnolix.im.util.IntentUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;
import com.zalnolix.im.widget.LoadingProgress;

import java.util.HashMap;

import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

public class MsgViewHolderRedPacket extends MsgViewHolderBase {
    private LoadingProgress loadingProgress;
    /**
     * Filled lazily by initDbManager from the application's xUtils database config.
     */
    private DbManager dbManager;
    private TextView leftAmountView;
    private TextView rightAmountView;
    private TextView leftContentView;
    private TextView rightContentView;
    private TextView leftSubContentView;
    private TextView rightSubContentView;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_red_packet;
    }

    @Override
    protected void inflateContentView() {
        leftAmountView = findViewById(R.id.red_packet_textview_left);
        rightAmountView = findViewById(R.id.red_packet_textview_right);
        leftContentView = findViewById(R.id.tv_red_packet_content_left);
        rightContentView = findViewById(R.id.tv_red_packet_content_right);
        leftSubContentView = findViewById(R.id.tv_red_packet_sub_content_left);
        rightSubContentView = findViewById(R.id.tv_red_packet_sub_content_right);
    }

    @Override
    protected void bindContentView() {
        RedPacketAttachment attachment = (RedPacketAttachment) message.getAttachment();
        if (attachment != null) {
            // Outgoing packets use the right-hand views and show the right sub-content; incoming
            // packets use the left-hand views.
            if (message.getDirect() == MsgDirectionEnum.Out) {
                rightAmountView.setText(attachment.getSendCandy());
                rightAmountView.setVisibility(View.VISIBLE);
                leftAmountView.setVisibility(View.GONE);
                leftContentView.setVisibility(View.GONE);
                leftSubContentView.setVisibility(View.GONE);
                rightContentView.setText(attachment.getContent());
                rightContentView.setVisibility(View.VISIBLE);
                rightSubContentView.setVisibility(View.VISIBLE);
            } else {
                leftAmountView.setText(attachment.getSendCandy());
                leftAmountView.setVisibility(View.VISIBLE);
                rightAmountView.setVisibility(View.GONE);
                rightContentView.setVisibility(View.GONE);
                rightSubContentView.setVisibility(View.GONE);
                leftContentView.setText(attachment.getContent());
                leftContentView.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    protected void onItemClick() {
        // The preference is stored as a string, so only the exact text "true" allows grabbing; a
        // missing key reads as "false".
        String haveSugar = PreUtils.getString("haseqt", "false");
        if (haveSugar != null && haveSugar.equals("true")) {
            RedPacketAttachment attachment = (RedPacketAttachment) message.getAttachment();
            // This blocks repeated taps: a second tap while canClick is false returns immediately.
            if (UchatApplication.canClick) {
                UchatApplication.canClick = false;
            } else {
                return;
            }

            String data = attachment.getData();
            // A local record answers without a network call: grab true opens the luck list with
            // the stored count, otherwise the open screen gets the stored status as text.
            DbRedPacketEntity dbRedPacketEntity = DbManagerHelper.getRedPakcetEntity(data);
            if (dbRedPacketEntity != null) {
                UchatApplication.canClick = true;
                if (dbRedPacketEntity.grab) {
                    IntentUtils.startLookOtherLuckActivity(data, dbRedPacketEntity.count);
                } else {
                    OpenRedPacketActivity.start(context, message,
                            String.valueOf(dbRedPacketEntity.status));
                }
            } else {
                // A loading dialog covers the network query; dismissLoading closes it from
                // whichever callback fires.
                loadingProgress = new LoadingProgress(context);

                loadingProgress.show();
                getPacket(NimUIKit.getContext(),
                        attachment.getData(), attachment);
            }
        } else {
            // Without the stored flag the user is told they cannot grab and may jump to
            // MySugarBowlActivity; cancelling does nothing.
            EasyAlertDialogHelper.createOkCancelDiolag(context, context.getString(R.string.status_hint),
                    context.getString(R.string.status_no_sugar_grab), false, new EasyAlertDialogHelper.OnDialogActionListener() {
                        @Override
                        public void doCancelAction() {

                        }

                        @Override
                        public void doOkAction() {
                            if (context != null) {
                                context.startActivity(new Intent(context, MySugarBowlActivity.class));
                            }
                        }
                    }).show();
        }
    }

    /**
     * Dismisses only when the holder still has a context and the dialog was created and is
     * showing, so callbacks that arrive late or twice do no harm.
     */
    private void dismissLoading() {
        if (context != null) {
            if (loadingProgress != null) {
                if (loadingProgress.isShowing()) {
                    loadingProgress.dismiss();
                }
            }
        }
    }

    @Override
    protected int leftBackground() {
        return R.drawable.red_packet_message_item_background_left;
    }

    @Override
    protected int rightBackground() {
        return R.drawable.red_packet_message_item_background;
    }

    private void initDbManager() {
        if (dbManager == null) {
            dbManager = x.getDb(UchatApplication.getDaoConfig());
        }
    }

    /**
     * Posts the packet code to the server and routes by the reply: a "self" of "true" opens the
     * luck list without a count, any other value opens the open screen with the reply's "status".
     * Every callback restores canClick so the item becomes tappable again.
     */
    public void getPacket(final Context mContext, final String codes, final RedPacketAttachment redPacketAttachment) {
        HashMap<String, String> map = new HashMap<>();
        // The first and last characters are dropped, so "[abc]" sends "abc"; a code shorter than
        // two characters makes substring throw.
        String substring = codes.substring(1, codes.length() - 1);
        map.put("code", substring);
        AppNetUtils.post(mContext, "http://app.chat.example/api/v1/sugar-packets/redpack-state", map, new UchatCallBack() {
            @Override
            public void tgtInvalid(String tgtMsg) {
                UchatApplication.canClick = true;
                dismissLoading();
            }

            @Override
            public void failure(String errCode, String errMsg) {
                LogUtils.d(errCode + errMsg);
                UchatApplication.canClick = true;
                dismissLoading();
            }

            @Override
            public void success(String response) {
                dismissLoading();
                UchatApplication.canClick = true;
                // Missing "status" or "self" keys make getString throw, which ends in the
                // parse-failure toast instead of navigation.
                try {
                    JSONObject object = new JSONObject(response);
                    String status = object.getString("status");
                    if (object.getString("self") != null) {
                        if (object.getString("self").equals("true")) {
                            IntentUtils.startLookOtherLuckActivity(redPacketAttachment.getData(), null);
                        } else {
                            OpenRedPacketActivity.start(mContext, message, status);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToolUtils.toast(R.string.label_parse_data_fail);
                }
            }
        });
    }
}
