/*
 * Only string constants with no behavior, each a fixed key text.
 */
package com.zalnolix.im.contants;

public class ZalnolixPreference {

    /**
     * The key text is is_first, which differs from the constant's name.
     */
    public static final String SHOWED_GUIDE_PAGE = "is_first";

    public static final String KEY_BASIC_ACCOUNT_PASSWORD = "basic_account_password";

    public static final String KEY_BASIC_ACCOUNT_NAME = "basic_account_name";

    /**
     * These two values are upper-case hyphenated strings, unlike the snake_case keys around them.
     */
    public static final String KEY_BASIC_TGT_RESET = "ZALNOLIX-TGT-INVALID";

    public static final String KEY_BASIC_ST_RESET = "ZALNOLIX-ST-INVALID";

    public static final String KEY_BASIC_TGT = "basic_tgt";

    public static final String KEY_BASIC_ST = "basic_st";

    public static final String KEY_BASIC_USER_ID = "basic_user_id_new";
}
