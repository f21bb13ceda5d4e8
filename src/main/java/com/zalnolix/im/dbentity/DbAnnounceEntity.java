/*
 * xUtils table row, keyed by group id, with a flag telling whether that group has a new
 * announcement.
 */
package com.zalnolix.im.dbentity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：公告
 */
@Table(name = "DbAnnounceEntity")
public class DbAnnounceEntity {

    @Column(name = "id", isId = true)
    public String id;       //群组ID

    @Column(name = "existNewAnnounce")
    public boolean existNewAnnounce;  //true：有新公告

}
