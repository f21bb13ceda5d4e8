/*
 * Describes one team: name, type, id and an untyped image value.
 */
package com.zalnolix.im.entity;

public class TeamProtocol {
	public String teamName;
	public Object imageUrl;
	public int teamType;
	public String teamid;

}
