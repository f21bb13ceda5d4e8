/*
 * Holds process-wide state in static fields: the application context, the signed-in account and
 * profile fields, a notification config, a sugar flag and per-contact call message records.
 * Callers set values once and read them from anywhere. clear() resets only the account, profile
 * fields and level, and leaves the context, notification config, flags and call records as they
 * are.
 */
package com.zalnolix.im;

import android.content.Context;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.zalnolix.im.util.PreUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 存放Demo全局信息
 */
public class DemoCache {

    private static Context context;
    private static String account;

    private static StatusBarNotificationConfig notificationConfig;

    public static void setNotificationConfig(StatusBarNotificationConfig notificationConfig) {
        DemoCache.notificationConfig = notificationConfig;
    }

    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }
    //按联系人存入消息ID，多个以逗号分隔
    public static Map<String, String> callMap = new HashMap<>();
    public static ArrayList<String> callSessionList = new ArrayList<>();
    /**
     * Appends msgID to the contact's comma-separated entry, so putCallMap("a","7") then
     * putCallMap("a","9") leaves "7,9"; a repeated ID is appended again. The contact is added to
     * callSessionList only once. The null checks rebuild the public collections if a caller has
     * set them to null.
     */
    public static void putCallMap(String contactId, String msgID) {
        if (callMap == null)
            callMap = new HashMap<>();
        if (callMap.containsKey(contactId)) {
            String s = callMap.get(contactId);
            callMap.put(contactId, s + "," + msgID);
        } else {
            callMap.put(contactId, msgID);
        }

        if (callSessionList == null)
            callSessionList = new ArrayList<>();
        if (!callSessionList.contains(contactId)){
            callSessionList.add(contactId);
        }
    }

    /**
     * True only when the contact is in callSessionList, which putCallMap fills; a null list counts
     * as no calls.
     */
    public static boolean isCallMe(String contactId) {
        if (callSessionList == null)
            return false;
        if (callSessionList.contains(contactId)) {
            return true;
        }
        return false;
    }

    private static boolean hasSugar;

    public static boolean isHasSugar() {
        return hasSugar;
    }

    public static void setIsHasSugar(boolean isHasSugar) {
        DemoCache.hasSugar = isHasSugar;
    }

    /**
     * Because telephone becomes null here, the next getTelephone call reloads it from preferences.
     */
    public static void clear() {
        account = null;
        userName = null;
        unit = null;
        telephone = null;
        identity = null;
        level = 0;
    }

    // level
    private static int level;


    public static int getLevel() {
        return level;
    }

    public static void setLevel(int level) {
        DemoCache.level = level;
    }

    // 账号
    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        DemoCache.account = account;
        // Also passes the account to NimUIKit, so both places hold the same account.
        NimUIKit.setAccount(account);
    }


    /**
     * context
     */

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        // Stores the application context, so the static field does not keep an activity alive; a
        // null argument throws NullPointerException.
        DemoCache.context = context.getApplicationContext();
    }

    // 姓名
    private static String userName;
    private static String unit;
    // 手机
    private static String telephone;
    // 身份
    private static String identity;

    public static boolean needOpenLocation = true;

    public static String getUserName() {
        return userName;
    }

    public static void setUserName(String username) {
        DemoCache.userName = username;
    }

    public static String getUnit() {
        return unit;
    }

    public static void setUnit(String department) {
        DemoCache.unit = department;
    }

    public static String getTelephone() {
        // Loaded lazily from the "tele" preference when null. A missing preference gives "", which
        // is then kept, so later calls do not read preferences again.
        if (telephone == null) {
            telephone = PreUtils.getString("tele", "");
        }
        return telephone;
    }

    public static void setTelephone(String telephone) {
        DemoCache.telephone = telephone;
    }

    public static String getIdentity() {
        return identity;
    }

    public static void setIdentity(String identity) {
        DemoCache.identity = identity;
    }




    /**
     * 支付方式
     */
    public static int payType = -1;

}
