/*
 * Finds Editor.apply once by reflection and uses it to persist edits, falling back to the
 * synchronous commit when that method is missing or invoking it throws.
 */
package com.zalnolix.im.util.prefUtils;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * @function [用android.content.SharedPreferences.Editor-apply(）
 * 替代android.content.SharedPreferences.Editor-commit(）]
 */

public class SharedPreferencesCompat {
    /**
     * Resolved once during static initialization; null means apply was not found, so every call
     * commits.
     */
    private static final Method applyMethod = findApplyMethod();

    /**
     * 反射查找apply的方法
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Method findApplyMethod() {
        Method method = null;
        try {
            Class clz = SharedPreferences.Editor.class;
            method = clz.getMethod("apply");
        } catch (NoSuchMethodException e) {
        }

        return method;
    }

    /**
     * 如果找到则使用apply执行，否则使用commit
     */
    public static void apply(SharedPreferences.Editor editor) {
        try {
            if (applyMethod != null) {
                applyMethod.invoke(editor);
                return;
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }
        // Reached only when applyMethod is null or invoke threw; those exceptions are swallowed,
        // so commit still writes the edits.
        editor.commit();
    }
}
