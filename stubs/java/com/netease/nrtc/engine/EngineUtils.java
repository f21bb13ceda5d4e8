// Stand-in for an RTC engine class whose source is not in the tree, written from the in-tree pieces' calls.
package com.netease.nrtc.engine;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class EngineUtils {
    /** The audio/video permissions the context lacks; empty when all are granted. */
    public static List<String> checkPermission(Context context) {
        List<String> missing = new ArrayList<>();
        for (String p : new String[]{"android.permission.RECORD_AUDIO", "android.permission.CAMERA"}) {
            if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }
}
