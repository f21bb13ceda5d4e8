/*
 * Names a group of teams; teams starts as an empty list, not null.
 */
package com.zalnolix.im.entity;

import java.util.ArrayList;
import java.util.List;

public class TeamGroupProtocol {
    public String groupName;

    public List<TeamProtocol> teams = new ArrayList<TeamProtocol>();

}
