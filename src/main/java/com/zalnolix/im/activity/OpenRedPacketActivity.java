/*
 * Presents a dialog-style screen for opening a candy red packet carried as a custom attachment on
 * an IM message. The launcher puts the message and a status string into the intent. initData syncs
 * the packet's state from the server into the local database, shows the sender, and sets the grab
 * button from that status. Tapping grab shows a loading dialog and asks GrabCandyPresenter, which
 * answers through grabSuccess or grabFail. Success posts a hint message, records the grab locally
 * and opens the detail screen. Failure shows a toast and closes the dialog after a delay.
 */
package com.zalnolix.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.ImageLoaderKit;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.dbentity.DbRedPacketEntity;
import com.zalnolix.im.iview.IGrabCandyView;
import com.zalnolix.im.presenter.GrabCandyPresenter;
import com.zalnolix.im.session.extension.RedPacketAttachment;
import com.zalnolix.im.session.extension.RedPacketHintAttachment;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;
import com.zalnolix.im.widget.LoadingProgress;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Implements IGrabCandyView so the presenter attached in initData can report grab results back to
 * this activity.
 */
public class OpenRedPacketActivity extends BaseActivity implements View.OnClickListener, IGrabCandyView {

    private LoadingProgress loadingDialog;
    private ImageView avatarImage;
    private TextView userNameText;
    private TextView contentText;
    private Button grabButton;
    /**
     * Read from the intent in onCreate. It stays null when the extra is missing, and then initData
     * sets up nothing from it.
     */
    private IMMessage message;
    private GrabCandyPresenter presenter;
    /**
     * Status string from the intent. updateButtonState knows "0" to "3", and any other value
     * leaves the button as the layout defines it.
     */
    private String status;
    /**
     * Full attachment data of the packet. It is used for the server sync, the hint message and the
     * local lookup in grabFail.
     */
    private String redPacketCode;
    private RedPacketAttachment attachment;

    public static void start(Context context, IMMessage message,String status) {
        Intent intent = new Intent();
        intent.putExtra("message",message);
        intent.putExtra("status",status);
        // NEW_TASK lets callers start this screen from a Context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, OpenRedPacketActivity.class);
        context.startActivity(intent);
    }

    /**
     * 获取传递的消息
     */
    private void readIntentMessage(){
        if(getIntent() != null){
            message = (IMMessage) getIntent().getSerializableExtra("message");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //点击外部关闭
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_open_red_packet_layout);
        //读取传递过来的消息
        readIntentMessage();
        findViewId();
        initData();
    }

    private void initData() {
        presenter = new GrabCandyPresenter();
        // Attached before any grab can be tapped, and paired with dettach in onDestroy.
        presenter.attach(this);

        loadingDialog = new LoadingProgress(this);
        // Not cancelable, so the user cannot dismiss the loading state while a grab request is
        // pending.
        loadingDialog.setCancelable(false);

        if(message != null){
            if(message.getAttachment() instanceof RedPacketAttachment){
                attachment = (RedPacketAttachment) message.getAttachment();
            }
            // Everything below needs both a red packet attachment and a known sender account.
            if(attachment != null && message.getFromAccount() != null){

                redPacketCode = attachment.getData();
                if(redPacketCode != null){
                    syncRedPacketState(redPacketCode);
                }

                // When the sender's user info is missing, showSenderInfo is skipped. The intent
                // status is then never read, and the button keeps its layout state.
                UserInfoProvider.UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(message.getFromAccount());
                if(userInfo != null){

                    //显示发送者信息
                    showSenderInfo(userInfo);

                    //加载发送者头像
                    if(userInfo.getAvatar() != null) ImageLoaderKit.dispaly(userInfo.getAvatar(),avatarImage);
                }
            }
        }

    }


    /**
     * 根据服务器来更新红包是否领取过
     */
    private void syncRedPacketState(final String code) {

        HashMap<String,String> params = new HashMap<>();
        // Drops the first and last characters, so a code "xABCx" is sent as "ABC". A code shorter
        // than two characters makes substring throw before any request is posted.
        params.put("code",code.substring(1,code.length()-1));
        AppNetUtils.post(this, "http://api.service.example/api/v1/sugar-packets/redpack-state", params, new UchatCallBack() {
            @Override
            public void failure(String statusCode, String message) {
            }

            @Override
            public void tgtInvalid(String message) {
                showLoginOther(message);
            }

            @Override
            public void success(String result) {

                try{

                    JSONObject object = new JSONObject(result);
                    // A missing key, or a status that is not integer text for Integer.valueOf,
                    // throws and is swallowed by the catch below, so nothing is saved.
                    String status = object.getString("status");
                    boolean userGrab = object.getBoolean("self");

                    if(status != null){
                        DbRedPacketEntity redPacketEntity = new DbRedPacketEntity();
                        redPacketEntity.status = Integer.valueOf(status);
                        redPacketEntity.grab 	 = userGrab;
                        // Saved under the full, unstripped code, matching the attachment data used
                        // for later lookups.
                        redPacketEntity.code   = code;
                        DbManagerHelper.saveRedpacketStatus(redPacketEntity);
                        LogUtils.d("更新了一个红包的状态");
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

        });

    }


    /**
     * 展示信息
     * @param userInfo
     */
    private void showSenderInfo(UserInfoProvider.UserInfo userInfo) {

        if(userInfo != null){
            userNameText.setText(userInfo.getName());
        }

        if(attachment != null){
            contentText.setText(attachment.getContent());
        }

        // The status is read only at this point, after the sender info is shown, so
        // updateButtonState always runs after the views are bound.
        if(getIntent() != null){
            status = getIntent().getStringExtra("status");
            if(status != null){
                updateButtonState();
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ib_close_window:
                this.finish();
                break;
            case R.id.bt_grab_candy://拆开红包
                if(presenter != null){

                    // Avoids showing the dialog a second time when it is already on screen.
                    if(loadingDialog != null && !loadingDialog.isShowing()){
                        loadingDialog.show();
                    }
                    LogUtils.d(attachment.getData());

                    // The presenter answers asynchronously through grabSuccess or grabFail, and
                    // both dismiss the loading dialog.
                    presenter.getPacket(this,attachment.getData());

                }

                break;
            case R.id.tv_look_friends_luck://看看朋友的手气
                Intent luckIntent = new Intent(this,LookOtherLuckActivity.class);
                // Passes the sender account and the full packet code to the luck screen, then
                // closes this dialog.
                luckIntent.putExtra("userid",message.getFromAccount());
                luckIntent.putExtra("code",attachment.getData());
                startActivity(luckIntent);
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
        // Releases the view attached to the presenter in initData.
        presenter.dettach();
    }

    private void dismissLoading(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void findViewId() {
        super.findViewId();
        avatarImage    = (ImageView) findId(R.id.iv_red_packet_head_image);
        ImageButton closeButton = (ImageButton) findId(R.id.ib_close_window);
        closeButton.setOnClickListener(this);
        userNameText   = (TextView) findId(R.id.tv_red_packet_user_name);
        TextView labelText    = (TextView)super.findId(R.id.tv_red_packet_label);

        contentText = (TextView) super.findId(R.id.tv_red_packet_content);
        TextView lookLuckText = (TextView)super.findId(R.id.tv_look_friends_luck);
        lookLuckText.setOnClickListener(this);

        grabButton  = (Button) super.findId(R.id.bt_grab_candy);
        grabButton.setOnClickListener(this);
    }

    @Override
    public void grabSuccess(String result) {

        LogUtils.d("grabsuceess----------------------");
        dismissLoading();
        if(result != null){

            try{

                //发送抢糖消息
                if(message != null){
                    // The hint is posted before the result is parsed, so it goes out even when the
                    // JSON below then fails.
                    sendGrabHintMessage();
                }

                JSONObject object = new JSONObject(result);
                LogUtils.d(result);
                if(object != null && attachment != null){
                    String sugarCount  = object.getString("sugarNum");
                    DbRedPacketEntity redPacketEntity = new DbRedPacketEntity();
                    redPacketEntity.code = attachment.getData();
                    // Status -1 marks a packet that this user has grabbed, saved together with the
                    // amount received.
                    redPacketEntity.status = -1;
                    redPacketEntity.grab   = true;
                    redPacketEntity.count  = sugarCount;
                    DbManagerHelper.saveRedpacketStatus(redPacketEntity);//保存到本地

                    // Kept in preferences and also forwarded to CandyDetailActivity along with the
                    // amount, sender and code.
                    PreUtils.setString("haseqt",object.getString("haseqt"));

                    Intent intent = new Intent(this, CandyDetailActivity.class);
                    intent.putExtra("count",sugarCount);
                    intent.putExtra("haseqt",object.getString("haseqt"));
                    intent.putExtra("userid",message.getFromAccount());
                    intent.putExtra("code",attachment.getData());
                    startActivity(intent);
                    this.finish();
                }

            }catch (JSONException e){
                e.printStackTrace();
            }

        }

    }

    /**
     * 发送领取提示消息
     */
    private void sendGrabHintMessage() {
        RedPacketHintAttachment hintAttachment = new RedPacketHintAttachment();
        // Without a logged-in account no hint is built or posted.
        if(DemoCache.getAccount() != null){
            hintAttachment.setGrabAccount(DemoCache.getAccount());
            hintAttachment.setCustomCode(redPacketCode);
            hintAttachment.setFrom(message.getFromAccount());
            String content = ToolUtils.getHintMessageWithAcccount(message.getSessionId(),message.getFromAccount(),DemoCache.getAccount());
            hintAttachment.setMessageContent(content);

            IMMessage limMessage = MessageBuilder.createCustomMessage(message.getSessionId(),
                    message.getSessionType(), content, hintAttachment);
            // Turns off push and the unread count for the hint, so receivers are not notified of
            // it as a new message.
            CustomMessageConfig config = new CustomMessageConfig();
            config.enablePush = false;
            config.enableUnreadCount = false;
            limMessage.setConfig(config);

            //抛送出去
            EventBus.getDefault().post(limMessage,"com.zalnolix.activity.sendmessage");

            LogUtils.d("发送抢糖消息到messagefragment--------------");
        }
    }


    @Override
    public void grabFail(String message) {
        dismissLoading();
        if(message != null){
            ToolUtils.toast(message);

            // Matches the server's message text. Only an existing local record is marked as
            // grabbed, and none is created if it is absent.
            if(message.contains("您已经领取过该糖不能重复领取")){
                //标记为已领取并保存到本地
                DbRedPacketEntity redPacketEntity = DbManagerHelper.getRedPakcetEntity(redPacketCode);
                if(redPacketEntity != null){
                    redPacketEntity.grab = true;
                    DbManagerHelper.saveRedpacketStatus(redPacketEntity);
                }
            }

            // Finishes one second after the toast, leaving the dialog visible behind the message
            // briefly.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    OpenRedPacketActivity.this.finish();
                }
            },1000);
        }

    }


    /**
     * 更新按钮信息
     */
    private void updateButtonState() {

        // Only "1" writes a local record, with count "0" and grab false. "2" and "3" show the same
        // expired text without saving anything.
        switch(status){
            case "0":
                grabButton.setVisibility(View.VISIBLE);
                grabButton.setEnabled(true);
                break;
            case "1":
                grabButton.setVisibility(View.INVISIBLE);
                grabButton.setEnabled(false);
                contentText.setText("手慢了，糖已经抢完了");
                DbRedPacketEntity redPacketEntity = new DbRedPacketEntity();
                redPacketEntity.code = attachment.getData();
                redPacketEntity.status = 1;
                redPacketEntity.grab   = false;
                redPacketEntity.count  = "0";
                DbManagerHelper.saveRedpacketStatus(redPacketEntity);
                break;
            case "2":
                grabButton.setVisibility(View.INVISIBLE);
                grabButton.setEnabled(false);
                contentText.setText("手慢了，糖已失效");
                break;
            case "3":
                grabButton.setVisibility(View.INVISIBLE);
                grabButton.setEnabled(false);
                contentText.setText("手慢了，糖已失效");
                break;
        }
    }

}
