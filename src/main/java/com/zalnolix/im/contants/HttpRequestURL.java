/*
 * Collects the request addresses for account, profile, group, ban, check-in, red packet and top-up
 * endpoints, each a full literal or a base host plus a path. Entries built on BaseHttpURL hosts
 * follow its environment flags; literal entries and those built on this class's own hosts stay on
 * one host whatever the flags say. All values are compile-time constants, so classes that
 * reference them embed the text at compile time. Entries containing {0}, {1} or {2} hold
 * positional placeholders that must be substituted before use; the three avatar addresses take the
 * same placeholder and differ only in their size suffix.
 */
package com.zalnolix.im.contants;

/**
 * 超连接请求地址
 */
public class HttpRequestURL {
    /**
     * Prefixes the nickname, photo, account, industry, identity and Android version endpoints. No
     * flag switches it, unlike BaseHttpURL.BASE_URL, so these endpoints stay on the live host in
     * every environment.
     */
    private static final String API_HOST_URL = "http://api.chatcorp.example";
    private static final String API_DEV_URL = "http://api.dev.chatcorp.example";
    private static final String API_TEST_URL = "http://api.test.chatcorp.example";

    /**
     * A separate public literal with the same text as API_HOST_URL; editing one does not change
     * the other.
     */
    public static final String API_BASE_URL = "http://api.chatcorp.example";

    // 分享赚钱
    public static final String SHARE_GAME_URL = "http://game.chatcorp.example";

    /**
     * The shop host; its only route into the endpoints below is through the alias that follows.
     */
    private static final String SHOP_API_URL = "http://api.shopcorp.example";
    private static final String SHOP_DEV_URL = "http://api.dev.shopcorp.example";
    private static final String SHOP_TEST_URL = "http://api.test.shopcorp.example";

    /**
     * The shop version check and the Alipay recharge endpoint are built on this alias, so changing
     * SHOP_API_URL moves both of them.
     */
    public static final String BESTKEEP_BASE_URL = SHOP_API_URL;

    /**
     * 登录地址验证
     */
    public static final String LOGIN_VALIDATE_URL = "https://passport.chatcorp.example/api/v1/account/validate";

    /**
     * 注册地址
     */
    public static final String REGISTER_URL = "https://passport.chatcorp.example/api/v1/account/register";

    /**
     * 注册获取验证码
     */
    public static final String VALIDATE_URL = "https://passport.chatcorp.example/api/account/sendRegSms?mobile={0}&device=3&sign={1}";

    /**
     * 检查手机号码是否已经注册
     */
    public static final String CHECKMOBILE_URL = "https://passport.chatcorp.example/api/account/checkUname?username={0}&sign={1}";

    /**
     * 验证码验证
     */
    public static final String CHECKVALIDATE_URL = "https://passport.chatcorp.example/api/account/checkMobileCode?code={0}&mobile={1}&sign={2}";

    /**
     * 头像地址url
     */
    public static final String HEAD_SMALL_URL = "http://cdn1.chatcorp.example/picture/userphoto/{0}_S.jpg";

    /**
     * 头像地址url
     */
    public static final String HEAD_NORMAL_URL = "http://cdn1.chatcorp.example/picture/userphoto/{0}_M.jpg";

    /**
     * 头像高清图片地址url
     */
    public static final String HEAD_BIG_URL = "http://cdn1.chatcorp.example/picture/userphoto/{0}_B.jpg";

    /**
     * 图片验证码校验地址
     */
    public static final String VALIDATE_VERIFYCODE_IMG_URL = BaseHttpURL.MSG_BASEURL + "/v1/img/vcode/validate";

    /**
     * 图片验证码地址
     */
    public static final String VERIFYCODE_IMG_URL = BaseHttpURL.MSG_BASEURL + "/v1/img/vcode";

    /**
     * 校验是否有新版本
     */
    public static final String CHECK_VERSION_URL = "https://api.open.chatcorp.example/appstore/info";

    /**
     * 校验是否有新版本
     */
    public static final String CHECK_BESTKEEP_VERSION_URL = BESTKEEP_BASE_URL + "/v1/version/android";

    /**
     * 校验是否有新版本
     */
    public static final String CHECK_ZALNOLIX_VERSION_URL = API_HOST_URL + "/v1/version/android";

    /**
     * 校验是否有新版本
     */
    public static final String CHECK_UCHAT_VERSION_URL_LIVE = "https://api.open.chatcorp.example/appstore/info";
    /**
     * Live and development app-store info endpoints kept as a pair; nothing in this class chooses
     * between them, so the caller does. The live entry has the same text as CHECK_VERSION_URL.
     */
    public static final String CHECK_UCHAT_VERSION_URL_TEST = "https://api.open.dev.chatcorp.example/appstore/info";

    /**
     * 校验单位群是user_id是否存在并返回group_id
     */

    public static final String CHECK_UNIT_TEAM_URL = BaseHttpURL.LOAD_URL + "/user/info";

    /**
     * 用户登录后token验证
     */
    public static final String ACCOUNT_VALIDATE_URL = BaseHttpURL.LOAD_BASEURL + "/m1/tickets";

    /**
     * 校验是否允许提现
     */
    public static final String WITHDRAW_DEPOSIT_URL = BaseHttpURL.MOBILE_LOAD_URL + "/profile/withdraw?platform=app";

    /**
     * 修改密码
     */
    public static final String CHANGE_PASSWORD_URL = BaseHttpURL.LOAD_BASEURL + "/app/v1/update-pwd";

    /**
     * 忘记密码发送短信
     */
    public static final String RECOVER_PASSWORD_SEND_SMS = BaseHttpURL.LOAD_BASEURL + "/api/user/forget/sendSms";

    /**
     * 忘记密码重新发送短信验证码
     */
    public static final String RECOVER_PASSWORD_RE_SEND_SMS = BaseHttpURL.LOAD_BASEURL + "/api/user/forget/reSendSms";

    /**
     * 忘记密码确认验证码
     */
    public static final String RECOVER_PASSWORD_CHECK_SMS_CODE = BaseHttpURL.LOAD_BASEURL + "/api/user/forget/check-sms-vcode";

    /**
     * 忘记密码
     */
    public static final String RECOVER_PASSWORD_URL = BaseHttpURL.LOAD_BASEURL + "/api/user/forget-mod-pwd";

    /**
     * 注册信息完善，修改用户登录账号
     */
    public static final String CHANGE_NICKNAME_URL = API_HOST_URL + "/v2/user/update-nick-name";

    /**
     * 注册信息完善，用户账号可用校验
     */

    public static final String CHECK_CHANGE_NICKNAME_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/user/check-name";

    /**
     * 注册信息完善，修改用户登录账号和修改头像
     */
    public static final String CHANGE_PHOTO_NICKNAME_URL = API_HOST_URL + "/v1/user/update/photo-name";

    /**
     * 注册信息完善，用户头像可用校验
     */
    public static final String CHECK_CHANGE_PHOTO_URL = API_HOST_URL + "/v1/user/photo/check";

    /**
     * 注册信息完善，修改用户头像
     */
    public static final String CHANGE_PHOTO_URL = API_HOST_URL + "/v1/user/photo/upload";

    /**
     * 修改完善
     */
    public static final String CHANGE_USER_INFO_URL = "http://app.im.chatcorp.example/api/v1/user/update";
    /**
     * Pairs with CHANGE_USER_INFO_URL above. Neither is built from IM_BASE_URL, so the BaseHttpURL
     * flags do not switch between them.
     */
    public static final String CHANGE_USER_INFO_URL_TEST = "http://192.168.5.55:30304/api/v1/user/update";
    /**
     * 用户详细信息
     */
    public static final String USER_INFO_DETAIL = "http://app.im.chatcorp.example/api/v1/user/detail-info";

    /**
     * 用户详细信息
     */
    public static final String USER_INFO_DETAIL_IDENTITY = "http://app.im.chatcorp.example/api/v1/user/users-identity";

    /**
     * 账户信息
     */
    public static final String ACCOUNT_INFO_URL = API_HOST_URL + "/v1/user/shop-info";

    /**
     * 修改行业url
     */
    public static final String MODIFICATION_INDUSTRY_URL = API_HOST_URL + "/v2/user/trade-update";

    /**
     * 用户等级判断url
     */
    public static final String MAX_IDENTITY = API_HOST_URL + "/v1/user/max-identity";

    /**
     * 行业列表
     */
    public static final String USER_INDUSTRY_LIST_URL = API_HOST_URL + "/v2/user/get-all-trade";

    public static final String TELE_RECHARGE_HELPER = "hcjvnpmetkozdafw7-lbpw";

    /**
     * 订单
     */
    public static final String GET_MANAGER_URL1 = "http://www.dev.ordercorp.example/user/order/list";

    /**
     * 用户签到URL地址
     */
    public static final String USER_SIGN_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/user/checkin";
    /**
     * 获取签到状态URL地址
     */
    public static final String USER_SIGN_STATUS_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/user/current-checkin";
    /**
     * 获取签到数据URL地址
     */
    public static final String USER_SIGN_DATA_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/user/checkin-list";
    /**
     * 签到说明url
     */
    public static final String SIGN_DESCIRBE = BaseHttpURL.IM_BASE_URL + "/web/about/checkin";
    /**
     * 举报URL
     */
    public static final String WHISTLE_BLOWING = BaseHttpURL.IM_BASE_URL + "/api/v1/report/user";
    /**
     * 分享说明url
     */
    public static final String SHARE_DESCIRBE = BaseHttpURL.IM_BASE_URL + "/web/mobile/share";
    /**
     * 价格说明URL
     */
    public static final String PRICE_DESCRIBE = "http://im.chatcorp.example/share";

    /**
     * 公告列表url
     */
    public static final String ANNOUNCE_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/group/notice-list";
    /**
     * 创建公告url
     */
    public static final String CREATE_ANNOUNCE_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/group/create-notice";
    /**
     * 新公告的url
     */
    public static final String CHECK_NEW_ANNOUNCE = BaseHttpURL.IM_BASE_URL + "/api/v1/group/has-newNotice";
    /**
     * 删除公告的url
     */
    public static final String DELETE_ANNOUNCE_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/group/del-notice";
    /**
     * 获取群管理员的url
     */
    public static final String GET_MANAGER_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/group/get-manager";
    /**
     * 禁止聊天用户
     */
    public static final String BANED_CHAT_USER = BaseHttpURL.IM_BASE_URL + "/api/v1/ban/chat-user";
    /**
     * 禁止解除聊天用户
     */
    public static final String BANED_LIFT_CHAT_USER = BaseHttpURL.IM_BASE_URL + "/api/v1/ban/lift-chat-user";
    /**
     * 禁止群聊天
     */
    public static final String BANED_CHAT_GROUP = BaseHttpURL.IM_BASE_URL + "/api/v1/ban/chat-group";
    /**
     * 禁止解除群聊天
     */
    public static final String BANED_LIFT_CHAT_GROUP = BaseHttpURL.IM_BASE_URL + "/api/v1/ban/lift-chat-group";

    /**
     * 禁止状态返回
     */
    public static final String BANED_STATE = BaseHttpURL.IM_BASE_URL + "/api/v1/ban/chat-state";

    /**
     * 获取单位群负责人的云信id
     */
    public static final String LEADER_ACCOUNT_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/user/get-accid";

    /**
     * 用扫描加入第三方群的url
     */
    public static final String QRCODE_JOIN_TEAM_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/team/join";

    /**
     * 转让群的url
     */
    public static final String TEAM_CHANGE_OWNER_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/group/change-owner";

    /**
     * 获取群组信息
     */
    public static final String TEAM_MEMBER_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/group/group-info";

    /**
     * 获取单位群文件列表的url
     */
    public static final String TEAM_FILE_LIST_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/group/file-list";

    /**
     * 单位群文件列表是否有新文件的url
     */
    public static final String TEAM_CHECK_EXIST_NEW_FILE_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/group/new-file";

    /**
     * 获取文件列表查看状态已读的url
     */
    public static final String TEAM_UPDATE_NEW_FILE_STATUS = BaseHttpURL.IM_BASE_URL + "/api/v1/group/edit-file-state";

    /**
     * 支付宝充值
     */
    public static final String ALIPAY_RECHARGE_URL = BESTKEEP_BASE_URL + "/recharge/alipay";

//  红包列表
    public static final String DRED_PACKET_SUGAR_ACCOUNT_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/sugar-account";
    // 红包返回设备
    public static final String DRED_PACKET_HAS_EQUIPMENT_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/has-equipment";
    // 红包退出并设置自动续费
    public static final String DRED_PACKET_AUTO_RENEWAL_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/auto-renewal";
    // 红包状态
    public static final String DRED_PACKET_SUGAR_STATUS_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/redpack-state";
    // 红包手动续费
    public static final String DRED_PACKET_RENEW_EQUIPMENT_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/renewequipment";
    // 红包发送内容
    public static final String RED_PACKET_URL= BaseHttpURL.IM_BASE_URL+"/api/v1/sugar-packets/";

    /**
     * 琐碎扩展接口
     */
    // 获取群成员是否为红包会员的接口
    public static final String RED_PACKET_ISMEMBER_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/ismember";
    // 下单接口
    public static final String RED_PACKET_CREATE_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/create";
    // 收取糖果
    public static final String RED_PACKET_RECEIVE_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/receive";
    // 获取用戶账户余额包括冻结资金
    public static final String RED_PACKET_ACCOUNT_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/account";
    // 获取糖果信息
    public static final String RED_PACKET_RECORD_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/record";
    // 获取用戶账户余额不包括冻结资金
    public static final String RED_PACKET_PERSON_ACCOUNT_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/person-account";
    // 发送红包获取时间
    public static final String RED_PACKET_EQTINFO_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/eqtinfo";
    // 发送游戏,可以购买设备
    public static final String RED_PACKET_BUYEQUIPMENT_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/sugar-packets/buyequipment";
    // 充值话费
    public static final String PAY_TELE_RECHARGE_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/mobile/recharge";
    // 获取充值记录
    public static final String PAY_TELE_RECHARGE_RECORD_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/mobile/recharge-record";
    // 话费充值地址
    public static final String PAY_TELE_RECHARGE_INFO_URL = BaseHttpURL.IM_BASE_URL + "/api/v1/mobile/recharge-info";

}
