/*
 * Date helpers built on Calendar, which uses the default time zone and locale. getInstance returns
 * one shared instance, and its methods keep no state. Month arguments and results run from 1 to 12
 * and are converted to Calendar's 0-based months inside.
 */
package com.zalnolix.im.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具, 月份均为 1~12
 */
public class DateHelper {

    private static final DateHelper instance = new DateHelper();

    public static DateHelper getInstance() {
        return instance;
    }

    /**
     * 今天的日期 yyyy-MM-dd
     */
    public static String getTime() {
        // A new formatter is made per call, so no SimpleDateFormat is shared between threads;
        // SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    public int getCurrentYearInt() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public int getCurrentMonthInt() {
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public int getCurrDayInt() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public int getDaysOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() removes the current time fields so only the set date counts. getActualMaximum
        // then gives, for example, 29 for February of a leap year.
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 某天是星期几: 1 为星期日 ... 7 为星期六
     */
    public int getDateWeek(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * calendar 的 field 加上 amount 后的时间 yyyy-MM-dd HH:mm:ss
     */
    public String getDayByDate(Calendar calendar, int field, int amount) {
        // This moves the calendar that was passed in, so callers that reuse it see the changed
        // time.
        calendar.add(field, amount);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(calendar.getTime());
    }
}
