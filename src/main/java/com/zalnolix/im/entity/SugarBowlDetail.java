/*
 * Entry of an account ledger stored in an xUtils table under a caller-set int id, and sortable by
 * creation time string through compareTo.
 */
package com.zalnolix.im.entity;

import com.zalnolix.im.util.DateUtils;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：紫糖账户
 */
@Table(name = "SugarBowlDetail")
public class SugarBowlDetail implements Comparable {

    /**
     * autoGen is false, so the id must be set before saving.
     */
    @Column(name = "id", isId = true, autoGen = false)
    public int id;
    @Column(name = "createTime")
    public String createTime;//"2016-08-26 18:00:33",
    @Column(name = "num")
    public String num;      //"0.3",
    @Column(name = "title")
    public String title;
    @Column(name = "userId")
    public String userId;
    @Column(name = "username")
    public String username;

    @Override
    public int compareTo(Object another) {
        // Throws ClassCastException for anything other than a SugarBowlDetail.
        SugarBowlDetail item = (SugarBowlDetail) another;
        // Arguments go in other-first, this-second, so the ordering is the reverse of what
        // comparaDate gives for this item against the other.
        int comparaDate = DateUtils.comparaDate(item.createTime, this.createTime);
        return comparaDate;
    }
}
