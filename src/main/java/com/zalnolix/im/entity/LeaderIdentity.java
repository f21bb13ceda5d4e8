/*
 * xUtils table row mapping an account id to the user's role in a group, one row per account.
 */
package com.zalnolix.im.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "LeaderIdentity")
public class LeaderIdentity {

    @Column(name = "account", isId = true)
    public String account;  //用户的账号id
    @Column(name = "identity")
    public String identity; //用户在群里的身份

}
