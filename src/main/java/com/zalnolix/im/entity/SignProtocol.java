/*
 * Per-day check-in view state: a signed flag, a day label, and today and visibility flags.
 */
package com.zalnolix.im.entity;

/**
 * 类描述：签到VO
 */
public class SignProtocol {

    public boolean issign;
    public String day;
    public boolean isToday;
    public boolean isShow;

}
