// Stand-in for Tencent MTA statistics (com.tencent.stat): device helpers.
package com.tencent.stat.common;

import android.content.Context;

import java.io.File;

public class StatCommonHelper {

    public static boolean hasRootAccess(Context context) {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
    }
}
