/*
 * Payment record display data: the haseqt and ismember flags plus a list of PayTypeProtocol
 * entries.
 */
package com.zalnolix.im.entity;

import java.util.List;

/**
 * 类描述：展示支付记录
 */



public class PayProtocol {
    public boolean haseqt;
    public boolean ismember;
    public List<PayTypeProtocol> account;
}
