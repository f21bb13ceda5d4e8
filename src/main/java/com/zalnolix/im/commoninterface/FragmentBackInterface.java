package com.zalnolix.im.commoninterface;

/**
 * 找回密码各步骤fragment通知宿主切换到下一步
 */
public interface FragmentBackInterface {

    /**
     * @param type 下一步名称
     */
    void back(String type, String argu1, String argu2);
}
