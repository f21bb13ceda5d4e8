/*
 * User info reply read by Gson. Each field carries @Expose, so it stays included when Gson skips
 * fields without that annotation.
 */
package com.zalnolix.im.protocol;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

public class UserInfoResultProtocol {

    @Expose
    public long id;
    //    "rank": "专家",
    @Expose
    public String rank;
    //    用户名
    @Expose
    public String username;
    //        "subjection": "本公司员工",
    @Expose
    public String subjection;
    //        头像地址
    @Expose
    public String photo;
    //        用户姓名
    @Expose
    public String name;
    @Expose
    public String mission_new;
    @Expose
    public String money;
    @Expose
    public String mission_unfinish;
    @Expose
    public boolean real_auth;
    @Expose
    public boolean mob_bind;
    @Expose
    public boolean pay_bind;
    /**
     * Kept as raw JSON, so this class does not fix the shape of roles.
     */
    @Expose
    public JsonElement roles;
    @Expose
    public String im_msg;
    @Expose
    public String visitor_code;
    @Expose
    public String workstate_name;

}
