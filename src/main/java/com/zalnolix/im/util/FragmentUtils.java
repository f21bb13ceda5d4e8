package com.zalnolix.im.util;

/**
 * Fragment工具类
 */

public class FragmentUtils {

}
