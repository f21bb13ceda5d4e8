/*
 * Offers a red-packet entry in the input panel that is gated by a stored preference flag. When the
 * flag reads "true", a click opens the red-packet screen for a result, tagged "p2p" or "team" by
 * session type; otherwise an OK/Cancel dialog offers to open the sugar bowl screen. The returned
 * result is packed into a RedPacketAttachment, whose sender line is rebuilt from the current
 * user's name, and sent as a custom message.
 */
package com.zalnolix.im.session.action;

import android.content.Intent;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.MySugarBowlActivity;
import com.zalnolix.im.activity.SendRedPacketActivity;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.session.actions.BaseAction;
import com.zalnolix.im.session.extension.RedPacketAttachment;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.util.PreUtils;

public class SendRedPacketAction extends BaseAction {
    public SendRedPacketAction() {
        super(R.drawable.message_plus_red_packet_selector, R.string.input_panel_send_red_packet);
    }

    @Override
    public void onClick() {
        // The flag is stored as text with default "false", so only the exact string "true" enables
        // sending; a missing key falls through to the dialog branch.
        String Sugar = PreUtils.getString("haseqt", "false");
        if (Sugar != null && Sugar.equals("true")) {
            if (getSessionType() != null) {
                // Any session type other than P2P, not only teams, is passed as "team".
                if (getSessionType() == SessionTypeEnum.P2P) {
                    SendRedPacketActivity.start(getActivity(), "p2p",
                            makeRequestCode(8));
                } else {
                    SendRedPacketActivity.start(getActivity(), "team",
                            makeRequestCode(8));
                }
            }
        } else {
            // Without an activity no dialog is shown, so the click has no effect.
            if (getActivity() != null)
                EasyAlertDialogHelper
                        .createOkCancelDiolag(
                                getActivity(),
                                getActivity().getString(R.string.status_hint),
                                getActivity().getString(R.string.status_no_sugar),
                                false,
                                new EasyAlertDialogHelper.OnDialogActionListener() {

                                    @Override
                                    public void doCancelAction() {
                                    }

                                    @Override
                                    public void doOkAction() {
                                        if (getActivity() != null)
                                            getActivity().startActivity(new Intent(getActivity(), MySugarBowlActivity.class));
                                    }
                                })
                        .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8) {
            RedPacketAttachment attach = new RedPacketAttachment();
            attach.setContent(data.getStringExtra("content"));
            // This sendcandy value is provisional: it is overwritten below whenever an activity is
            // available, which is also the only case in which the message is sent.
            attach.setSendCandy(data.getStringExtra("sendcandy"));
            attach.setData(data.getStringExtra("data"));
            if (getActivity() != null) {
                String account = DemoCache.getAccount();
                if (account != null) {
                    // The name is looked up in three stages, each tried only when the one before
                    // gave null: the UI helper, then the cached NIM user info, then the kit's user
                    // info provider.
                    String user_name = UserInfoHelper.getUserName(account);
                    if (user_name == null) {
                        user_name = NimUserInfoCache.getInstance().getUserInfo(account).getName();
                        if (user_name == null) {
                            UserInfoProvider.UserInfo userInfo = NimUIKit.getUserInfoProvider().getUserInfo(account);
                            if (userInfo != null)
                                user_name = userInfo.getName();
                        }
                    }
                    // If every lookup returns null, string concatenation puts the text "null" in
                    // front of the label.
                    attach.setSendCandy(user_name + getActivity().getString(R.string.label_send_candy));
                } else {
                    attach.setSendCandy(getActivity().getString(R.string.label_send_candy));
                }
                // The localized label serves as the message's text content, alongside the
                // attachment.
                IMMessage message = MessageBuilder.createCustomMessage(getAccount(), getSessionType(), getActivity().getString(R.string.label_send_candy), attach);
                sendMessage(message);
            }
        }
    }
}
