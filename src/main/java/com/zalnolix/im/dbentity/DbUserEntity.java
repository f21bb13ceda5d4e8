/*
 * Caches accounts for login switching in an xUtils table keyed by phone number, so each number
 * keeps one row. Each row holds the avatar, password, nickname and last login time.
 */
package com.zalnolix.im.dbentity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：用于登录切换缓存
 */
@Table(name = "DbUserEntity")
public class DbUserEntity {

    @Column(name = "telephone", isId = true)
    public String telephone;//主键
    @Column(name = "headImgUrl")
    public String headImgUrl; //头像地址
    @Column(name = "password")
    public String password;  //密码
    @Column(name = "userName")
    public String userName; //昵称
    @Column(name = "flag")
    public String flag;
    //当前登录的时间
    @Column(name = "date")
    public long date;
    @Column(name = "var1")
    public String var1;

}
