/*
 * Shared string constants used as keys; most are lowercase words, one repeats its own name.
 */
package com.zalnolix.im.main.model;

/**
 * 常量
 */
public interface Extras {

    String EXTRA_FROM = "from";
    String EXTRA_DATA = "data";
    String EXTRA_ACCOUNT = "account";
    String EXTRA_FROM_NOTIFICATION = "from_notification";
    String EXTRA_JUMP_P2P = "EXTRA_JUMP_P2P";

}
