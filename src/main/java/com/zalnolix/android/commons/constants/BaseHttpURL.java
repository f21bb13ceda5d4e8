/*
 * Builds the app's endpoint URLs by appending fixed paths to a host prefix that each subclass
 * supplies, so one set of getters serves every environment. Most getters use getPassPortPrefix,
 * and getVerifyCode alone uses getMessagePrefix. Each call builds a fresh string. getAgrement also
 * appends the current time, so its result changes from call to call.
 */
package com.zalnolix.android.commons.constants;

/**
 * http url
 */

public abstract class BaseHttpURL {

    /**
     * 获取ticket
     */
    public String getTickets() {
        return new StringBuffer().append(getPassPortPrefix()).append("/m1/tickets").toString();
    }

    /**
     * 获取开放账户ticket
     */
    public String getOpenAccountTickets() {
        return new StringBuffer().append(getPassPortPrefix()).append("/m1/open-account-tickets").toString();
    }

    /**
     * 用户注册
     */
    public String getRegister() {
        return new StringBuffer().append(getPassPortPrefix()).append("/api/v1/account/register").toString();
    }

    /**
     * Same path as getRegister apart from the version segment, which is v2 here and v3 in
     * getRegisterV3.
     */
    public String getRegisterV2() {
        return new StringBuffer().append(getPassPortPrefix()).append("/api/v2/account/register").toString();
    }

    public String getRegisterV3() {
        return new StringBuffer().append(getPassPortPrefix()).append("/api/v3/account/register").toString();
    }


    /**
     * 获取图形验证码
     */
    public String getVerifyCode() {
        return new StringBuffer().append(getMessagePrefix()).append("/v1/img/vcode").toString();
    }

    /**
     * 忘记密码发送验证码
     */
    public String getForgetSendSMS() {
        return new StringBuffer().append(getPassPortPrefix()).append("/api/user/forget/sendSms").toString();
    }

    /**
     * 忘记密码重新获取验证码
     */
    public String getForgetSendSMSRetry() {
        return new StringBuffer().append(getPassPortPrefix()).append("/api/user/forget/reSendSms").toString();
    }

    /**
     * 检查短信验证码是否正确
     */
    public String getCheckSMS() {
        return new StringBuffer().append(getPassPortPrefix()).append("/api/user/forget/check-sms-vcode").toString();
    }

    /**
     * 忘记密码重置
     */
    public String getForgetReset() {
        return new StringBuffer().append(getPassPortPrefix()).append("/api/user/forget-mod-pwd").toString();
    }

    // 发送更换设备验证码
    public String getRenewDevicesSMS() {
        return new StringBuffer().append(getPassPortPrefix()).append("/api/user/change-device/send-sms").toString();
    }

    // 绑定开放账号
    public String getAccountBind(){
        return new StringBuffer().append(getPassPortPrefix()).append("/api/v2/account/bind-open-account").toString();
    }


    // 注册验证码V2
    public String getRegisterSMSV2() {
        return new StringBuffer().append(getPassPortPrefix()).append("/api/v2/account/send-sms").toString();
    }

    //注册验证码V3
    public String getRegisterSMSV3() {
        return new StringBuffer().append(getPassPortPrefix()).append("/api/v3/account/send-sms").toString();
    }

    //服务协议地址
    public String getAgrement() {
        // Appends System.currentTimeMillis() as the time parameter, so calls made in different
        // milliseconds return different URLs.
        return new StringBuffer().append(getPassPortPrefix()).append("/register-agreement.html?time=")
                .append(System.currentTimeMillis()).toString();
    }


    /**
     * Every path appended above starts with '/', so a prefix that ends with '/' would produce a
     * double slash in the URL.
     */
    protected abstract String getPassPortPrefix();

    protected abstract String getMessagePrefix();

}
