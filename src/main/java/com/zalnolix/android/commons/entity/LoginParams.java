/*
 * Holds the values for one login request: account credentials, device and app details, a
 * device-change confirmation, agreement acceptance, and open-platform login data. It is a plain
 * mutable holder. The all-fields constructor and the setters store values as given, with no
 * validation or defaults, and toString dumps every field.
 */
package com.zalnolix.android.commons.entity;

/**
 * 登录参数
 *
 */

public class LoginParams {
    private String account; //账号
    private String password; //密码
    private String deviceType; //设备类型
    private String deviceUdid; //设备唯一标识
    private String deviceToken; //设备的推送Token
    private String appName; //APP name
    private String version; //APP version

    //确认给账户绑定新设备
    private boolean confirmChange;
    /**
     * Sent together with confirmChange, but nothing here requires it to be set when confirmChange
     * is true.
     */
    private String confirmCode; //验证码

    /**
     * Stored as passed; nothing here forces it to be true before a login.
     */
    private boolean acceptAgreement; //是否接受协议

    //开放平台 请求参数
    private boolean openAccount; //是否是开放账号登录
    /**
     * Any int is accepted, and no range is checked here.
     */
    private int openType;
    /**
     * These three open-platform values are stored even when openAccount is false; nothing links
     * them to that flag.
     */
    private String openId;
    private String accessToken;
    private String unionId;



    /**
     * Takes all fifteen fields by position. The first seven parameters are all String, so swapped
     * arguments still compile. The isOpenAccount parameter is stored in the field openAccount.
     */
    public LoginParams(
            String account,
            String password,
            String deviceType,
            String deviceUdid,
            String deviceToken,
            String appName,
            String version,
            boolean confirmChange,
            String confirmCode,
            boolean acceptAgreement,
            boolean isOpenAccount,
            int openType,
            String openId,
            String accessToken,
            String unionId) {

        this.account = account;
        this.password = password;
        this.deviceType = deviceType;
        this.deviceUdid = deviceUdid;
        this.deviceToken = deviceToken;
        this.appName = appName;
        this.version = version;
        this.confirmChange = confirmChange;
        this.confirmCode = confirmCode;
        this.acceptAgreement = acceptAgreement;
        this.openAccount = isOpenAccount;
        this.openType = openType;
        this.openId = openId;
        this.accessToken = accessToken;
        this.unionId = unionId;
    }

    public String getAccount() {
        return account;
    }

    /**
     * Setters, like the constructor, accept null and empty values without any check.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceUdid() {
        return deviceUdid;
    }

    public void setDeviceUdid(String deviceUdid) {
        this.deviceUdid = deviceUdid;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isConfirmChange() {
        return confirmChange;
    }

    public void setConfirmChange(boolean confirmChange) {
        this.confirmChange = confirmChange;
    }

    public String getConfirmCode() {
        return confirmCode;
    }

    public void setConfirmCode(String confirmCode) {
        this.confirmCode = confirmCode;
    }

    public boolean isAcceptAgreement() {
        return acceptAgreement;
    }

    public void setAcceptAgreement(boolean acceptAgreement) {
        this.acceptAgreement = acceptAgreement;
    }

    /**
     * Boolean getters use the is prefix, so this flag is read through isOpenAccount while its
     * field is named openAccount.
     */
    public boolean isOpenAccount() {
        return openAccount;
    }

    public void setOpenAccount(boolean openAccount) {
        this.openAccount = openAccount;
    }

    public int getOpenType() {
        return openType;
    }

    /**
     * Stores the value unchanged; the meaning of each openType number is decided by the callers.
     */
    public void setOpenType(int openType) {
        this.openType = openType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order. Strings are quoted, while booleans and openType
        // are not, and a null string prints as 'null', for example account='null',
        // confirmChange=false, openType=0.
        return "LoginParams{" +
                "account='" + account + '\'' +
                ", password='" + password + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceUdid='" + deviceUdid + '\'' +
                ", deviceToken='" + deviceToken + '\'' +
                ", appName='" + appName + '\'' +
                ", version='" + version + '\'' +
                ", confirmChange=" + confirmChange +
                ", confirmCode='" + confirmCode + '\'' +
                ", acceptAgreement=" + acceptAgreement +
                ", isOpenAccount=" + openAccount +
                ", openType=" + openType +
                ", openId='" + openId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", unionId='" + unionId + '\'' +
                '}';
    }
}
