/*
 * Keys for passing values between Android components as Intent extras. The keys are plain strings,
 * so any other string with the same text reaches the same extra, and a typo in that text silently
 * reads nothing.
 */
package com.zalnolix.im.contants;

/**
 * Intent extra keys. Sender and receiver must use the same constant. ZALNOLIX_SESSION_TYPE and
 * UNIT_ID repeat the strings held in PrefeConstants, and each copy is independent.
 */
public class IntentConstant {
    public static final String IM_MESSAGE = "im_message";
    public static final String TITLE = "title";
    public static final String SESSION_TYPE = "session_type";
    public static final String SESSION_ID = "session_id";
    /**
     * The key text "ismember" has no underscore, unlike most keys here, so retyping it by hand is
     * easy to get wrong; use the constant.
     */
    public static final String IS_MEMBER = "ismember";
    public static final String ANNOUNCEMENT = "announcement";
    public static final String ADDHEADER = "addheader";
    public static final String RECHARGESENTITY = "rechargesentity";

    public static final String HOURS = "hours";//时间（小时）
    public static final String TGT = "tgt";
    public static final String ADD_SHARE = "add_share";
    public static final String ACCOUNT = "account";
    public static final String POSTURL = "posturl";
    public static final String TYPE = "type";
    public static final String SYSTEM_MESSAGE = "system_message";
    public static final String ID = "id";
    /**
     * TEAM_ID's text is all lowercase ("teamid"), while CENTURION_ID uses camel case; the text
     * must match exactly.
     */
    public static final String TEAM_ID = "teamid";
    public static final String SHOW_FRAGMENT_TYPE = "show_fragment_type";
    public static final String FROM_STATE = "from_state";
    public static final String ZALNOLIX_SESSION_TYPE = "zalnolix_session_type";
    public static final String UNIT_ID = "unitId";
    public static final String SEARCH_ACCOUNT = "search_account";
    public static final String CENTURION_ID = "centurionId";
}
