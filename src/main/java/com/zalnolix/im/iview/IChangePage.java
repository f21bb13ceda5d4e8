package com.zalnolix.im.iview;

/**
 * 切换界面
 */

public interface IChangePage {
    /**
     * 切换tab
     *
     * @param index 索引
     */
    public void change(int index);
}
