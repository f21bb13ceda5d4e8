/*
 * Renders a one-line hint row for three attachment kinds. Red-packet hints show an icon and take
 * their text from the current account and the packet's sender and grabber. The two ban hint kinds
 * take their text from TeamUtils with the session id and hide the icon. The hint text's click
 * listener re-checks the attachment kind, so only red-packet hints with a custom code open
 * LookOtherLuckActivity. Both bubble backgrounds return 0, and isMiddleItem returns true for every
 * message bound here.
 */
package com.zalnolix.im.session.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.LookOtherLuckActivity;
import com.zalnolix.im.session.extension.BanHintAttachment;
import com.zalnolix.im.session.extension.BanNoHintAttachment;
import com.zalnolix.im.session.extension.RedPacketHintAttachment;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;

/**
 *  红包提示信息
 */
public class MsgViewRedPacketTextHolder extends MsgViewHolderBase {

    private TextView hintText;  //提示
    private LinearLayout hintLayout; //提示样式
    private ImageView hintImage; //红包样式图片

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_text_red_packet;
    }

    @Override
    protected void inflateContentView() {
        hintImage = (ImageView) findId(R.id.iv_hint_text_img);
        hintLayout = (LinearLayout) findId(R.id.red_packet_hint_layout);
        hintText = (TextView) findId(R.id.nim_message_item_text_body_left);
        // The listener is shared by all three hint kinds, so it re-checks the type at click time
        // and ignores ban hints and red-packet hints without a custom code.
        hintText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(message != null && message.getAttachment() != null && message.getAttachment() instanceof RedPacketHintAttachment){
                    RedPacketHintAttachment redAttachment= (RedPacketHintAttachment) message.getAttachment();
                    LogUtils.d("获取到的提示信息"+redAttachment.toString());
                    if(redAttachment.getCustomCode() != null){
                        LookOtherLuckActivity.start(context,redAttachment.getCustomCode());
                    }
                }


            }
        });
    }

    @Override
    protected void bindContentView() {
        // The instanceof checks run in order; an attachment of any other type leaves the text and
        // icon from the previous bind.
        if (message.getAttachment() instanceof RedPacketHintAttachment) {
            LogUtils.d("bindContentView-------------RedPacketHintAttachment-------------");
            showRedPacketHint();
            hintImage.setVisibility(View.VISIBLE);
        }else if(message.getAttachment() instanceof BanHintAttachment){
           // The displayed text comes entirely from TeamUtils, using the attachment and this
           // conversation's session id.
           String handleText = TeamUtils.handleBanHint((BanHintAttachment)message.getAttachment(),message.getSessionId());
           hintText.setText(handleText);
           hintImage.setVisibility(View.GONE);
        }else if(message.getAttachment() instanceof BanNoHintAttachment){
            String handleText = TeamUtils.handleBanNoHint((BanNoHintAttachment)message.getAttachment(), message.getSessionId());
            hintText.setText(handleText);
            hintImage.setVisibility(View.GONE);
        }
    }


    @Override
    protected int leftBackground() {
        return 0;
    }

    @Override
    protected int rightBackground() {
        return 0;
    }

    /**
     *  红包提示
     */
    private void showRedPacketHint(){
        // The cast relies on bindContentView having already checked the type.
        RedPacketHintAttachment rpAttachment = (RedPacketHintAttachment)message.getAttachment();
        if(rpAttachment != null){
            // With no current account, the whole hint layout is hidden and the text is not
            // updated.
            String nick = DemoCache.getAccount();
            if(nick != null){
                // A fixed string is shown only when the current account both sent and grabbed the
                // packet. For example, with account "a", from "a" and grabber "a", the fixed
                // string is shown, while a grabber of "b" uses ToolUtils.getHintMessage instead.
                // The layout is made visible in both branches.
                if (nick.equals(rpAttachment.getFrom()) && nick.equals(rpAttachment.getGrabAccount())){
                    hintText.setText(R.string.label_nilingqulezijifade);
                    hintLayout.setVisibility(View.VISIBLE);
                }else{
                    String hintMsg = ToolUtils.getHintMessage(message);
                    hintText.setText(hintMsg);
                    hintLayout.setVisibility(View.VISIBLE);
                }
            }else{
                hintLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     *  获取成员在群内的昵称，没有则取用户名
     */
    private String getSenderNick(String tid, String account) {
        String senderName;
        if (account != null) {
            TeamMember member = TeamDataCache.getInstance().getTeamMember(tid, account);
            if (member == null || member.getTeamNick() == null) {
                senderName = UserInfoHelper.getUserName(account);
            } else {
                senderName = member.getTeamNick();
            }
        } else {
            senderName = "陌生人";
        }

        if(senderName == null){
            senderName = "陌生人";
        }
        return senderName;
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }
}
