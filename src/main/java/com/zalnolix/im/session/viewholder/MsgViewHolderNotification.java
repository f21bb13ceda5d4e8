/*
 * Renders notification and tip messages as centered text with no avatar, name or bubble.
 */
package com.zalnolix.im.session.viewholder;

import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.zalnolix.im.R;
import com.zalnolix.im.session.helper.SystemMessageDescBuilder;

/**
 * 群通知和提醒消息，居中显示
 */
public class MsgViewHolderNotification extends MsgViewHolderBase {

    private TextView notificationText;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected void inflateContentView() {
        notificationText = findViewById(R.id.message_item_notification_label);
    }

    @Override
    protected void bindContentView() {
        // Notification messages get text built from the session id, the sender and the
        // NotificationAttachment. Tip messages, the only other type holderOf routes here, show
        // their plain content.
        if (message.getMsgType() == MsgTypeEnum.notification) {
            notificationText.setText(SystemMessageDescBuilder.getTeamNotificationText(message.getSessionId(),
                    message.getFromAccount(), (NotificationAttachment) message.getAttachment()));
        } else {
            notificationText.setText(message.getContent());
        }
    }

    @Override
    protected boolean isMiddleItem() {
        // true makes the base class center the row, hide both avatars and the name, and clear the
        // bubble.
        return true;
    }
}
