/*
 * Caches red packet state in an xUtils table keyed by the platform code. The status and grab
 * fields mark whether it is used up, and count holds the total.
 */
package com.zalnolix.im.dbentity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：红包详情
 */

@Table(name = "DbRedPacketEntity")
public class DbRedPacketEntity {

    @Column(name = "code", isId = true)
    public String code;     //平台编号

    @Column(name = "status")
    public int status;      //0：已领完；1：未领完

    @Column(name = "count")
    public String count;      //红包总额

    @Column(name = "grab")
    public boolean grab;    //true：已抢完；false：未抢完

    @Override
    public String toString() {
        // count is left out of this string.
        return "DbRedPacketEntity{" +
                "code='" + code + '\'' +
                ", status=" + status +
                ", grab=" + grab +
                '}';
    }
}
