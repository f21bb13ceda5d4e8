/*
 * Action strings for broadcasts within the app. A sender and a receiver connect only when both use
 * the same string, so every value here must stay distinct from the others.
 */
package com.zalnolix.im.contants;

/**
 * 广播消息常量集合
 * */
public class ZalnolixReceiverAction {
    /**
     * All actions share the com.zalnolix prefix. SEND_MSG extends SHOW_TRANSMIT_MESSAGE_DIALOG's
     * text with ".dialog", but actions match on the whole string, so the two never trigger each
     * other.
     */
    public static final String MSG_UUID_LOCATE = "com.zalnolix.msg.uuid";//im消息uuid定位内容定位action
    //网页跳转到原生页面的Action
    public static final String WEB_ACTIVITY = "com.zalnolix.activity.web";
    //流程二点击cell，展开dialog
    public static final String SHOW_TRANSMIT_MESSAGE_DIALOG = "com.zalnolix.activity.transmit";
    //流程一点击cell，直接发送
    public static final String SEND_MSG = "com.zalnolix.activity.transmit.dialog";
    //feed来自传递消息
    public static final String FORCE_SEND_MESSAGE = "com.zalnolix.activity.sendmessage";
    //退出应用的广播接收器
    public static final String EXIT_APP_RECEIVER = "com.zalnolix.activity.exit";
    //刷新token的广播接收器
    public static final String TGT_INVALIDE = "com.zalnolix.activity.tgt";
    //改变session状态
    public static final String CHANGE_SESSION = "com.zalnolix.activity.changesession";
    //手动退出后 直接使订单糖果过期
    public static final String LOGOUT_APP_SUGAR_DUE_TIME = "com.zalnolix.activity.refresh.candy";
    //签到更新当天
    public static final String SIGN_REFRESH_TODAY = "com.zalnolix.activity.refresh.today";
    //显示百户长或兵长视图
    public static final String SHOW_LEADER_VIEW = "com.zalnolix.activity.mainactivity.showleader";
    public static final String CLEAR_MESSAGE_FRAGMENT = "com.zalnolix.activity.clear_message_record";
}
