/*
 * Looks up resource ids by name and type in the app's own package through Resources.getIdentifier.
 */
package com.zalnolix.im.util;

import android.content.Context;

/**
 * 按名称查找资源 id, 找不到时为 0
 */
public class ResourceUtils {

    public static int getIdByName(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawableId(Context context, String name) {
        return getIdByName(context, name, "drawable");
    }
}
