/*
 * One shared mutable list that callers read and change directly, without locking.
 */
package com.zalnolix.im.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前被禁言的群
 */
public class BanUtils {

    public static List<String> banList = new ArrayList<>();
}
