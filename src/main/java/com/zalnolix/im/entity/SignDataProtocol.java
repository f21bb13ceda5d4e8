/*
 * Gson target for check-in status. SerializedName maps the hyphenated and underscored JSON keys
 * onto these field names.
 */
package com.zalnolix.im.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 类描述：签到数据
 */
public class SignDataProtocol {

    @SerializedName("is-checkin")
    public boolean isCheckin;
    @SerializedName("is-speak")
    public boolean isSpeack;
    @SerializedName("continue-day")
    public String continueDay;
    public String days;
    @SerializedName("real_auth")
    public boolean realAuth;
}
