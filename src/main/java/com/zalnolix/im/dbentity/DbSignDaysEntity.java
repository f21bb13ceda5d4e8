/*
 * xUtils table row for one month of check-ins: year, month, the checked days as a comma-separated
 * string, and a past-month flag.
 */
package com.zalnolix.im.dbentity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：签到
 */
@Table(name = "DbSignDaysEntity")
public class DbSignDaysEntity {

    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "year")
    public int year;    //年
    @Column(name = "month")
    public int month;   //月
    @Column(name = "days")
    public String days;//43,52,62
    @Column(name = "isPassedMonth")
    public boolean isPassedMonth;//true为历史月份

}
