/*
 * Shared constants for the messaging client: team kinds and capacities, helper ids, mute states,
 * QR code type codes, message subtype strings, platform codes, and assorted texts and addresses.
 * Every field is public static final, and almost all are compile-time constants, so their values
 * are copied into calling classes when those classes compile; after changing a value here, the
 * callers must be recompiled too. PROTOCOL_URL is the one exception, because it is computed when
 * this class is initialized.
 */
package com.zalnolix.im.contants;

public class ImConstant {
    /**
     * The four team kind codes are distinct ints from 0 to 3, so they can be compared with == or
     * used as switch cases; a new kind needs a value not used here.
     */
    public static final int UNIT_TEAM = 0;  //单元群
    public static final int OFFICIAL_TEAM = 1;  //官方群
    public static final int ADVANCE_TEAM = 2;  //高级群
    public static final int DISCUSS_TEAM = 3;//讨论组

    /**
     * Helper ids 1 to 5 overlap numerically with the team kind codes and the platform codes, so an
     * int by itself does not say which set it belongs to.
     */
    public static final int SUGAR_HELPER = 1;   //糖果小助手ID
    public static final int SIGN_HELPER = 2;   //签到小助手ID
    public static final int UMEI_HELPER = 3;    //优惠小助手ID
    public static final int TELE_HELPER = 4;    //充值小助手ID
    public static final int OFFICIAL_HELPER = 5;   //官方小助手ID

    /**
     * The advance team capacity is ten times the normal one: 500 against 50.
     */
    public static final int NORMAL_TEAM_CAPACITY = 50;    //普通群容量
    public static final int ADVANCE_TEAM_CAPACITY = 500;    //高级群容量

    public static final String ADVANCE_TEAM_PREFIX = "U";   //高级群名称前缀

    /**
     * The three mute codes 0, 1 and 2 are distinct. BAN_TRANSMIT_HINT holds user-facing Chinese
     * text rather than a code.
     */
    public static final int BAN_NO = 0;
    public static final int BAN_TEAM = 1;
    public static final int BAN_USER = 2;
    public static final String BAN_TRANSMIT_HINT = "禁言中，请解禁后再试";

    public static final int FRIEND_INFO = 2;   //点击好友头像

    public static final String CUSTOM_QRCODE_PREFIX = "http://im.company.example/?KV=";    //二维码识别标识
    public static final String HEAD_DEFAULT_URL = "http://cdn1.company.example/picture/userphoto/default_B.jpg";    //默认头像
    /**
     * QR type codes are Strings, "1" to "3", so compare them with equals, not ==.
     */
    public static final String QRCODE_TYPE_PERSONAL = "1";
    public static final String QRCODE_TYPE_GROUP = "2";
    public static final String QRCODE_TYPE_SYSTEM_GROUP = "3";

    /**
     * This count is held as a String, so a caller that compares it with a number must parse it
     * first.
     */
    public static final String RED_PACKET_MAX_REDOCED_COUNT = "500";//显示红包倒计时数量限制

    public static final int TEXTSIZE_14 = 14; //群成员默认14字号
    public static final int TEXTSIZE_16 = 16; //群成员默认16字号
    public static final int TEXTSIZE_20 = 20; //群成员默认20字号


    public static final String APP_NAME = "U聊";
    public static final String ZALNOLIX_GAME_URL = "http://m.game.company.example/?arg=company-im";
    /**
     * ZALNOLIX_GAME_URL1 holds the same string as ZALNOLIX_GAME_URL.
     */
    public static final String ZALNOLIX_GAME_URL1 = "http://m.game.company.example/?arg=company-im"; //外网生产环境服务器
    public static final String ZALNOLIX_GAME_URL2 = "http://m.game.dev.company.example/?arg=company-im";
    public static final String GAME_SHARE_TITLE = "有糖游戏劲爆来袭，随时随地让你玩High";
    public static final String GAME_SHARE_CONTENT = "爆屏即送大量现金奖，周周有豪礼，天天乐不停!";
    /**
     * The time query value is taken once, when the class is initialized, so every use within one
     * process sees the same URL.
     */
    public static final String PROTOCOL_URL = "http://cdn1.company.example/ui/pc/agreement/im-agreement.html?time=" + System.currentTimeMillis();

    /**
     * Message type codes are zero-padded three-digit strings, so compare them as strings; parsing
     * them to ints would drop the leading zeros.
     */
    public static final String SUBSCRIBE_TYPE = "002";//好友关注
    public static final String WELTHER_TYPE = "001"; // 到账提醒
    public static final String SUGAR_TYPE = "012"; // 拆糖
    public static final String UBE_MESSAGE_ITEM = "1";
    public static final String UBE_NO_PAY = "2";

    public static final String IDENTITY = "identity";

    public static final String TELE_HELPER_ACCOUNT = "tele-helper-account";// 手机充值服务商帐号(生产, app方式)
    public static final String TELE_HELPER_ACCOUNT_DEV = "tele-helper-account-dev";// 手机充值服务商帐号(手机端内部测试, app方式)
    public static final String TELE_SHARE_TITLE = "U聊让你药不停，话不停！";
    public static final String TELE_SHARE_CONTENT = "这么便宜的手机充值，妈妈再也不用担心我的话费！低价话费充值，唯有U聊~";
    public static final int CENTURION = 2;//百户长
    public static final int MAGISTRATE = 3;//兵长
    /**
     * LIMIT holds the same 20 as PAGE_SIZE, but as text, and the two are independent, so changing
     * one does not change the other.
     */
    public static final int PAGE_SIZE = 20;//分页基础数

    public static final String LIMIT = "20";
    public static final int HTTP_RETRY = 3;//进入im心跳连续重试请求次数

    public static final String UPGRAD_APK_NAME = "Uchat_1.9.9.1914.apk";
    public static final String SUGAR_DESCRIBE_TEXT = "糖可在群和讨论组内抢糖获得，一颗糖=0.1元，抢到的糖可直接在U聊发糖、手机充值。";

    /**
     * ANDROID_KEY and ANDROID_KEY_INT carry the same value, 12, in two types; each must be edited
     * separately.
     */
    public static final int ANDROID = 1;
    public static final int IOS = 2;
    public static final int IOS_P = 3;
    public static final int PC = 4;

    public static final String ANDROID_KEY = "12";
    public static final int ANDROID_KEY_INT = 12;
    public static final String SHOW_IMG_VERIFY_FLAG = "-212401";// 国代验证标志码

}
