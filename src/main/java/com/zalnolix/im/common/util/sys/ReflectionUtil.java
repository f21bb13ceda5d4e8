package com.zalnolix.im.common.util.sys;

import com.apkfuns.logutils.LogUtils;

import java.lang.reflect.Method;

/**
 * 反射调用
 */
public class ReflectionUtil {

    /**
     * 调用对象（含父类）上声明的无参方法，找不到或调用失败时返回null
     */
    public static Object invokeMethod(Object target, String methodName, Object[] args) {
        Class<?> clazz = target.getClass();
        while (clazz != null) {
            for (Method method : clazz.getDeclaredMethods()) {
                if (method.getName().equals(methodName)
                        && method.getParameterTypes().length == (args == null ? 0 : args.length)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (Exception e) {
                        LogUtils.d("invokeMethod " + methodName + " failed: " + e);
                        return null;
                    }
                }
            }
            clazz = clazz.getSuperclass();
        }
        return null;
    }
}
