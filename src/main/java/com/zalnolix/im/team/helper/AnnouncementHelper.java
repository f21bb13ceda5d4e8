/*
 * Builds the team's announcement field by reading the current field as a JSON array and appending
 * one new announcement object. The object carries a random UUID id, the team id, title, content,
 * the sender's display name and account, and the current time in milliseconds as a string. The
 * keys match the Announcement model's columns.
 */
package com.zalnolix.im.team.helper;

import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * 群资料中的公告字段：公告的JSON数组，新公告追加在末尾
 */
public class AnnouncementHelper {

    private static final String ID = "id";
    private static final String TEAM_ID = "teamid";
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String CREATOR = "creator";
    private static final String ACC_ID = "accId";
    private static final String TIME = "time";

    /**
     * Returns the whole array as a string; for example, a field holding one announcement comes
     * back holding two. If building the object fails, the array is returned without the new entry.
     */
    public static String makeAnnounceJson(String teamId, String announcement, String title, String content) {
        JSONArray array = parse(announcement);
        try {
            JSONObject json = new JSONObject();
            json.put(ID, UUID.randomUUID().toString());
            json.put(TEAM_ID, teamId);
            json.put(TITLE, title);
            json.put(CONTENT, content);
            json.put(CREATOR, NimUserInfoCache.getInstance().getUserDisplayName(NimUIKit.getAccount()));
            json.put(ACC_ID, NimUIKit.getAccount());
            json.put(TIME, String.valueOf(System.currentTimeMillis()));
            array.put(json);
        } catch (JSONException e) {
            LogUtils.d("make announcement json failed: " + e);
        }
        return array.toString();
    }

    /**
     * Empty or unparsable input yields an empty array, so earlier announcements are not carried
     * over.
     */
    private static JSONArray parse(String announcement) {
        if (!TextUtils.isEmpty(announcement)) {
            try {
                return new JSONArray(announcement);
            } catch (JSONException e) {
                LogUtils.d("announcement is not a json array: " + announcement);
            }
        }
        return new JSONArray();
    }
}
