/*
 * Member list for one account plus display settings; list starts empty, not null.
 */
package com.zalnolix.im.entity;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberProtocol {
	public boolean showSpace;
	public String account;
	public int viewsStyle;

	public String groupName;
	
	public List<CustomTeamMember> list = new ArrayList<CustomTeamMember>();

}
