/*
 * xUtils table row for one call record, keyed by message id, holding a read flag and the record's
 * time.
 */
package com.zalnolix.im.dbentity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：音视频通话记录
 */
@Table(name = "DbCallMsg")
public class DbCallMsg {

    @Column(name = "msgid", isId = true)
    public String msgid;    //通话记录ID
    @Column(name = "readStatus")
    public boolean readStatus;  //true：已阅读
    @Column(name = "recTime")
    public long recTime;        //综合记录时间

}
