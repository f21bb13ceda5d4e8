/*
 * Gives thumbnail holders a maximum edge of 0.515625 of the screen width; for example, a 640 px
 * screen gives 330 px.
 */
package com.zalnolix.im.session.viewholder;

import com.zalnolix.im.common.util.sys.ScreenUtil;

/**
 * 缩略图类消息的基类，给出缩略图显示的边长限制
 */
public abstract class MsgViewHolderThumbBase extends MsgViewHolderBase {

    public static int getImageMaxEdge() {
        return (int) (0.515625 * ScreenUtil.screenWidth);
    }
}
