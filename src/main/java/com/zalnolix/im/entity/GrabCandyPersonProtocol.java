/*
 * Record of one person who took a share of a red packet, stored in an xUtils table keyed by id.
 * redPacketId ties it to its packet, and amounts, sequence number and time are all kept as
 * strings.
 */
package com.zalnolix.im.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：领取人实列
 */
@Table(name = "GrabCandyPersonProtocol")
public class GrabCandyPersonProtocol {

    @Column(name = "id", isId = true)
    public String id;       //主键

    @Column(name = "photo")
    public String photo;        //图片地址
    @Column(name = "receiveAmount")
    public String receiveAmount;//领取金额
    @Column(name = "receiveNum")
    public String receiveNum;//领取序号
    @Column(name = "name")
    public String name;         //昵称
    @Column(name = "username")
    public String username;     //姓名
    @Column(name = "createTime")
    public String createTime;
    @Column(name = "receiveUserId")
    public String receiveUserId;
    @Column(name = "redPacketId")
    public String redPacketId;

}
