/*
 * xUtils table row storing a team's id, name and group type under a separate integer primary key.
 */
package com.zalnolix.im.dbentity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "DbTeamEntity")
public class DbTeamEntity {

    @Column(name = "id", isId = true)
    public int id;
    @Column(name = "teamId")
    public String teamId; //团队ID
    @Column(name = "name")
    public String name;  //团队名
    @Column(name = "teamType")
    public int teamType; //群类型

}
