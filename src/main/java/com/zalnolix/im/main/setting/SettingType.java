/*
 * Integer codes 1 to 5 identifying the kind of a settings row.
 */
package com.zalnolix.im.main.setting;

/**
 * 设置项类型
 */
public interface SettingType {
    int TYPE_DEFAULE = 1;
    int TYPE_TOGGLE = 2;
    int TYPE_HEAD = 3;
    int TYPE_SEPERATOR = 4;
    int TYPE_LINE = 5;
}
