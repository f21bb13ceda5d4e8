/*
 * Binds a fixed layout with no fields to fill; binding only logs the attachment's string form, so
 * a null attachment throws there.
 */
package com.zalnolix.im.session.viewholder;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.R;

public class MsgViewHolderUnknown extends MsgViewHolderBase {

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_unknown;
    }

    @Override
    protected void inflateContentView() {
    }

    @Override
    protected void bindContentView() {
        LogUtils.d("未知消息",message.getAttachment().toString());
    }
}
