/*
 * Orders recent contacts by getTime, newest first.
 */
package com.zalnolix.im.util;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.Comparator;

/**
 * 最近会话排序: 最新的在前
 */
public class CompUtils {

    public static Comparator<RecentContact> comp = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact o1, RecentContact o2) {
            long time = o2.getTime() - o1.getTime();
            // Takes the sign instead of casting the long difference to int. If o2 is later, the
            // result is 1 and o1 sorts after it.
            return time == 0 ? 0 : (time > 0 ? 1 : -1);
        }
    };
}
