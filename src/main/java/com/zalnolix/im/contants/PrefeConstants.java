/*
 * Key strings under which flags, sign-in counters, sugar counts, account fields and the last
 * location are stored and read back. The stored key is the string value, not the field name.
 * Renaming a field is harmless, but changing its text strands values already saved under the old
 * key.
 */
package com.zalnolix.im.contants;

public class PrefeConstants {

    public static final String SHOWED_GUIDE_PERSON = "show_guide_person";
    /**
     * The key text ("showed") differs from the field name; only the text has to stay stable.
     */
    public static final String SHOWED_MY_BADGEVIEW = "showed";//我的小红点
    public static final String SHOWED_MY_BADGEVIEW_MY_ACCOUNT = "showed_myaccout";//我的-我是百户长小红点
    //点击未登录按钮类型
    public static final String ZALNOLIX_SESSION_TYPE = "zalnolix_session_type";
    //单元群ID
    public static final String UNIT_ID = "unitId";

    /**
     * REAL_AUTH and IS_REAL_AUTH are different keys ("real_auth" and "is_real_auth"), so writing
     * one never updates the other.
     */
    public static final String REAL_AUTH = "real_auth";
    public static final String HAS_EQUIP = "haseqt";
    public static final String IS_REAL_AUTH = "is_real_auth";//判断是否实名认证
    public static final String VERSION = "version";

    public static final String SIGN_CONITNUE_DAYS = "sign_continue_days";//签到连续天数
    public static final String MONTH_SIGN_DAYS = "sign_month_days";//本月累计签到天数
    public static final String IS_SIGN = "is_sign";//是否签到

    public static final String SIGN_DATE = "sign_date";//签到日期
    public static final String WEALTH_ACCOUNT = "wealth_account";
    /**
     * The key text is spelled "expanse", unlike the field name, so readers and writers must both
     * go through this constant.
     */
    public static final String EXPENSE_SUGAR_COUNT = "expanse_sugar_count";  // 剩余可以抢的糖果数量
    public static final String INCOME_SUGAR_COUNT = "income_sugar_count"; // 单次抢糖
    public static final String ALL_SUGAR_COUNT = "all_sugar_count"; // 全部糖果数量
    public static final String SUGAR_ACCOUNT = "sugar_account";
    public static final String SUBSCRIBE_ACCOUNT = "subscribe_account";
    public static final String THRESHOLD_ACCOUNT = "threshold_account";
    /**
     * The key text "is_first" does not follow the field name, so search by constant, not by text.
     */
    public static final String SHOWED_GUIDE_PAGE = "is_first";
    public static final String MEMBERLEVEL = "level";
    public static final String START_ACCOUNT = "startAccount";
    public static final String START_LEADER = "startLeader";
    public static final String SETTING_HINED = "hinted";//设置小红点ID存储ID
    public static final String SETTING_HINED_MYACCOUNT = "hinted_myaccount";//我的添加推荐提示小红点
    public static final String JOIN_TEAM = "join_team";
    public static final String IS_CLICK_SCAN = "is_click_scan";//是否点击扫一扫
    public static final String IS_TAKE_TASK = "is_take_task";//是否拾取任务
    public static final String IDENTITY = "identity";
    public static final String TELE = "tele";       // 充值小助手入口管理
    /**
     * Latitude and longitude are stored under separate keys, so a reader needs both keys to
     * rebuild one position.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

}
