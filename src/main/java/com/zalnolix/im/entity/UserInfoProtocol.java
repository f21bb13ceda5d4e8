/*
 * User profile that xUtils stores in the UserInfoProtocol table, with account as the id column.
 */
package com.zalnolix.im.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "UserInfoProtocol")
public class UserInfoProtocol {
	public String job;
	public String sex;
	public String age;
	public boolean is_vip;
	@Column(name = "unit")
	public String unit;
	@Column(name = "level")
	public int level;
	@Column(name = "identity")
	public String identity;

	@Column(name = "utouuage")
	public String utouuage;
	

	@Column(isId = true, name = "account")
	public String account;

}
