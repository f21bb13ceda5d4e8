/*
 * Key names in JSON payloads. Each constant is the exact key text, so any change must match the
 * other side of the exchange.
 */
package com.zalnolix.im.contants;

public class JsonConstants {
    public static final String CONTENT = "content";

    public static final String BFZ = "BFZ";
    public static final String SYS = "sys";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String OFFICIAL = "official";
    public static final String PARENT_ID = "parent_id";
    public static final String CENTURIONS = "centurions";
    public static final String USERS = "users";
    public static final String UM_AUTH = "um_auth";
    public static final String OWNERS = "owners";
    public static final String FROM = "from";
    public static final String ORDER_TYPE = "order_type";

    /**
     * Same text as ImConstant.IDENTITY and PrefeConstants.IDENTITY, but each is a separate
     * constant.
     */
    public static final String IDENTITY = "identity";
}
