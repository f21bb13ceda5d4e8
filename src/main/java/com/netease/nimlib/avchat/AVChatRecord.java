/*
 * Converts a call record between its JSON attachment form and plain fields, and builds a tag-keyed
 * message from it. fromJson reads an outer object whose "id" chooses missed or success, and whose
 * "data" object holds the channel, time, call type, duration, multi-user flag, an optional local
 * state and the participant list. toJson writes the same layout back. toMessage embeds
 * toJson(false) as one of its tags. toJson(true) leaves out "state_local", so a later reader gets
 * only the missed-or-success split carried by "id".
 */
package com.netease.nimlib.avchat;

import com.netease.nimlib.net.packet.model.TagValueMap;
import com.netease.nimlib.sdk.avchat.constant.AVChatRecordState;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.util.JsonUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final
class AVChatRecord implements AVChatAttachment {
    public long startTime;
    public AVChatType type;
    public AVChatRecordState state;
    public int duration;
    public List<String> accounts;
    public long channelId;
    long chatId;
    /**
     * Set only from the JSON "multi_user" key and exposed through isMultiUser.
     */
    private boolean multiUser;

    /**
     * Whatever JsonUtil.parseObject returns goes straight to fromJson, which turns a null object
     * into a null record.
     */
    public static AVChatRecord parseJsonString(final String s) {
        return fromJson(JsonUtil.parseObject(s));
    }

    public static AVChatRecord fromJson(final JSONObject jsonObject) {
        AVChatRecord avChatRecord;
        if (jsonObject == null) {
            avChatRecord = null;
        }
        else {
            avChatRecord = new AVChatRecord();
            // Only id 101 marks a missed call; any other id gives Success. For example, id 102
            // gives Success unless "state_local" in data replaces it below.
            if (JsonUtil.getInt(jsonObject, "id") == 101) {
                avChatRecord.state = AVChatRecordState.Missed;
            }
            else {
                avChatRecord.state = AVChatRecordState.Success;
            }
            final JSONObject data = JsonUtil.getObject(jsonObject, "data");
            // Without a data object only state is set; type and accounts stay null, and toJson
            // needs both to be non-null.
            if (data != null) {
                avChatRecord.multiUser = JsonUtil.getBoolean(data, "multi_user");
                avChatRecord.channelId = JsonUtil.getLong(data, "channel");
                avChatRecord.startTime = JsonUtil.getLong(data, "time");
                avChatRecord.type = AVChatType.typeOfValue(JsonUtil.getInt(data, "calltype"));
                avChatRecord.duration = JsonUtil.getInt(data, "duration");
                // Checking has() first keeps the id-based state when the key is absent; when
                // present, "state_local" replaces it, so id 101 with a "state_local" value yields
                // the state_local state.
                if (data.has("state_local")) {
                    avChatRecord.state = AVChatRecordState.stateOfValue(JsonUtil.getInt(data, "state_local"));
                }
                final JSONArray ids = JsonUtil.getArray(data, "ids");
                if (ids != null) {
                    // Accounts keep the array's order; the list is presized to the array length.
                    final ArrayList<String> accounts = new ArrayList<String>(ids.length());
                    for (int i = 0; i < ids.length(); ++i) {
                        accounts.add(JsonUtil.getStringAt(ids, i));
                    }
                    avChatRecord.accounts = accounts;
                }
            }
        }
        return avChatRecord;
    }

    /**
     * Needs accounts with at least one entry, and a second one whenever the session account equals
     * the first, plus the non-null type that toJson reads.
     */
    public final TagValueMap toMessage() {
        final TagValueMap message = new TagValueMap();
        message.putString(2, this.accounts.get(0));
        message.putInt(0, 0);
        // the other party is whichever of the first two accounts is not the current user
        if (com.netease.nimlib.SessionCache.getAccount().equals(this.accounts.get(0))) {
            message.putString(1, this.accounts.get(1));
        }
        else {
            message.putString(1, com.netease.nimlib.SessionCache.getAccount());
        }
        // A channel of 0 gets a freshly generated id; any other value is written in decimal, e.g.
        // 42 becomes "42".
        message.putString(11, (this.channelId == 0L) ? com.netease.nimlib.util.IdUtil.newId() : String.valueOf(this.channelId));
        message.putInt(8, 7);
        message.putLong(7, this.startTime);
        message.putInt(13, 1);
        // toJson(false) is used here, so the embedded JSON includes "state_local".
        message.putString(10, this.toJson(false));
        return message;
    }

    /**
     * Builds {"id":...,"data":{...}}. A JSONException from put is caught and ignored, which leaves
     * that key out of the result.
     */
    @Override
    public final String toJson(final boolean excludeLocal) {
        final JSONObject jsonObject = new JSONObject();
        JsonUtil.putLong(jsonObject, "channel", this.channelId);
        JsonUtil.putLong(jsonObject, "time", this.startTime);
        JsonUtil.putInt(jsonObject, "calltype", this.type.getValue());
        JsonUtil.putInt(jsonObject, "duration", this.duration);
        final boolean multiUser = this.multiUser;
        try {
            jsonObject.put("multi_user", multiUser);
        }
        catch (JSONException ex) {}
        final JSONArray jsonArray = new JSONArray();
        final Iterator<String> iterator = this.accounts.iterator();
        while (iterator.hasNext()) {
            jsonArray.put(iterator.next());
        }
        try {
            jsonObject.put("ids", (Object)jsonArray);
        }
        catch (JSONException ex2) {}
        if (!excludeLocal) {
            // A null state is written as 0.
            JsonUtil.putInt(jsonObject, "state_local", (this.state == null) ? 0 : this.state.getValue());
        }
        final JSONObject jsonObject2 = new JSONObject();
        // Missed gives 101, and every other state, null included, gives 102, which matches the
        // single 101 test in fromJson.
        JsonUtil.putInt(jsonObject2, "id", (this.state == AVChatRecordState.Missed) ? 101 : 102);
        try {
            jsonObject2.put("data", (Object)jsonObject);
        }
        catch (JSONException ex3) {}
        return jsonObject2.toString();
    }

    @Override
    public final int getDuration() {
        return this.duration;
    }

    @Override
    public final AVChatRecordState getState() {
        return this.state;
    }

    @Override
    public final AVChatType getType() {
        return this.type;
    }

    @Override
    public final boolean isMultiUser() {
        return this.multiUser;
    }
}
