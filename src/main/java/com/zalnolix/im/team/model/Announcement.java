/*
 * Maps one team announcement from the server JSON through Gson and to the local announcement table
 * through xUtils annotations. The JSON built by AnnouncementHelper uses the same field names.
 */
package com.zalnolix.im.team.model;

import com.google.gson.annotations.SerializedName;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * 群公告（服务器返回的notice，也存本地数据库）
 */
@Table(name = "announcement")
public class Announcement implements Serializable {

    /**
     * Primary key taken from the data rather than generated by the database.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    /**
     * Gson reads this field from either "teamid" or "tid".
     */
    @SerializedName(value = "teamid", alternate = {"tid"})
    @Column(name = "teamid")
    private String teamid;
    @Column(name = "title")
    private String title;
    @Column(name = "content")
    private String content;
    @Column(name = "creator")
    private String creator;
    @Column(name = "accId")
    private String accId;
    @Column(name = "time")
    private String time;

    /**
     * Gives Gson and xUtils a no-argument constructor to create instances with.
     */
    public Announcement() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreator() {
        return creator;
    }

    public String getAccId() {
        return accId;
    }

    public String getTime() {
        return time;
    }

    @Override
    public String toString() {
        return "Announcement{id='" + id + "', teamid='" + teamid + "', title='" + title + "', content='" + content
                + "', creator='" + creator + "', accId='" + accId + "', time='" + time + "'}";
    }
}
