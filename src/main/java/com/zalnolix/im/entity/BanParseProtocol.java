/*
 * Serializable holder for ban data: a time, group and user ban flags, and the banned account ids.
 */
package com.zalnolix.im.entity;

import java.io.Serializable;
import java.util.List;

public class BanParseProtocol implements Serializable {

    public int time;
    public boolean group_ban;
    public boolean user_ban;
    public List<String> ban_accids;

}
