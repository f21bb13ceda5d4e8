/*
 * Result of an update check: whether to upgrade, forced flag, url, version, message.
 */
package com.zalnolix.im.entity;

public class UpdateEntity {

	public boolean upgrade;
	public boolean force;
	public String url;
	public String version;
	public String upgrade_msg;
}
