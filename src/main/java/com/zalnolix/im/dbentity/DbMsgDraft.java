/*
 * Stores a session's unsent draft in an xUtils table keyed by session id, so each session has at
 * most one row.
 */
package com.zalnolix.im.dbentity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 类描述：消息草稿
 */
@Table(name = "DbMsgDraft")
public class DbMsgDraft {

    @Column(name = "sessionId", isId = true)
    public String sessionId;    //群组ID、P2P者用户名
    @Column(name = "text")
    public String text;         //@文字内容
    @Column(name = "status")
    public int status;          //提醒消息状态
    @Column(name = "var1")
    public String var1;
    @Column(name = "var2")
    public String var2;

    @Column(name = "msgType")
    public int msgType;         //消息类型
    /**
     * The chosen @ contact ids are held as one string, and nameStr holds their names alongside.
     */
    @Column(name = "selectedCids")
    public String selectedCids;//选定的@联系人cid
    @Column(name = "nameStr")
    public String nameStr;      //选定的@联系人姓名

}
