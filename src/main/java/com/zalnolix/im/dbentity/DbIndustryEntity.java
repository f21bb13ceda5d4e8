package com.zalnolix.im.dbentity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.util.UUID;

/**
 * 类描述：行业分类
 */
@Table(name = "DbIndustryEntity")
public class DbIndustryEntity {

    /**
     * Callers do not set id; a unique id is assigned when the entity is created.
     */
    @Column(name = "id", isId = true, autoGen = true)
    public String id = UUID.randomUUID().toString();
    @Column(name = "industryName")
    public String industryName;//行业

}
