/*
 * xUtils table row, keyed by group id, with a flag telling whether the group has a new file.
 */
package com.zalnolix.im.dbentity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：群文件
 */

@Table(name = "DbFileEntity")
public class DbFileEntity {

    @Column(name = "id", isId = true)
    public String id;       //群组ID

    @Column(name = "existNewFile")
    public boolean existNewFile;  //true：有新文件

}
