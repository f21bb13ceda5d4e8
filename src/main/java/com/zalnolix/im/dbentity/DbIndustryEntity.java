package com.zalnolix.im.dbentity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：行业分类
 */
@Table(name = "DbIndustryEntity")
public class DbIndustryEntity {

    /**
     * Marked autoGen, so callers do not set id; only the industry name is stored.
     */
    @Column(name = "id", isId = true, autoGen = true)
    public String id;
    @Column(name = "industryName")
    public String industryName;//行业

}
