/*
 * Integer message kind codes: the standard kinds run from 0 to 7, with tip at 10 and custom at
 * 100, outside that run.
 */
package com.zalnolix.im.contants;

public class MsgTypeConstants {
    public static final int TEXT = 0;
    public static final int IMAGE = 1;
    public static final int AUDIO = 2;
    public static final int VIDEO = 3;
    public static final int LOCATION = 4;
    public static final int NOTIFICATION = 5;
    public static final int FILE = 6;
    public static final int AVCHAT = 7;

    public static final int tip = 10;
    public static final int custom = 100;
}
