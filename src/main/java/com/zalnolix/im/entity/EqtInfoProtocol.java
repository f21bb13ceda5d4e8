package com.zalnolix.im.entity;

/**
 * 类描述：设备详情
 */

public class EqtInfoProtocol {

    /**
     * auto holds text, not a boolean, so compare it with "true".
     */
    public String auto;         //true：自动续费
    public String buytime;      //商家购买时间
    public String duetime;      //到期时间
    public String eqtId;        //设备ID
    public String eqtname;      //设备名称
    public String orderId;      //商家购买消费记录ID
    public String status;       //设备状态

}
