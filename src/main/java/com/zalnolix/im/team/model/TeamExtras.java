/*
 * String keys and values for result extras: one key for the reason, three reason values for quit,
 * dismiss and create, and one key for returned data.
 */
package com.zalnolix.im.team.model;

/**
 * 跳转参数接口
 */
public interface TeamExtras {

    String RESULT_EXTRA_REASON = "RESULT_EXTRA_REASON";

    String RESULT_EXTRA_REASON_QUIT = "RESULT_EXTRA_REASON_QUIT";

    String RESULT_EXTRA_REASON_DISMISS = "RESULT_EXTRA_REASON_DISMISS";

    String RESULT_EXTRA_REASON_CREATE = "RESULT_EXTRA_REASON_CREATE";

    /**
     * 返回数据
     */
    String RESULT_EXTRA_DATA = "RESULET_EXTRA_DATA";
}
