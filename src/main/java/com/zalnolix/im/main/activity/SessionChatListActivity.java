/*
 * Shows the text messages of one chat session, either a team or a one-to-one chat, that contain a
 * search keyword, grouped under one header in an expandable list, and opens that chat when a
 * result is tapped. start puts the account, message count, session type and keyword into the
 * Intent. onCreate builds the list, reads those extras, queries up to 1000 stored messages and
 * sets the title from cached team or user data. The query callback filters the messages, appends
 * one group to the searchResults list the adapter wraps, then refreshes and expands the list.
 */
package com.zalnolix.im.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contact.core.model.OverallSearchAdapter;
import com.zalnolix.im.entity.OverallSearchItem;
import com.zalnolix.im.entity.OverallSearchProtocol;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.util.EventBusUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.view.SearchExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @title:会话列表页面
 */
public class SessionChatListActivity extends BaseActivity {
    /**
     * 群类型
     */
    private static final int TYPE_TEAM = 1;
    /**
     * 个人类型
     */
    private static final int TYPE_P2P = 2;

    /**
     * 会话ID
     */
    private String sessionAccount;

    /**
     * 查询关键字
     */
    private String keyword;

    /**
     * 搜索结果列表
     */
    private SearchExpandableListView searchListView;
    /**
     * Built over searchResults, so results appear by appending to that list and then notifying
     * this adapter.
     */
    private OverallSearchAdapter searchAdapter;
    /**
     * Shared with the adapter; each successful query appends one group and nothing here ever
     * clears it.
     */
    private List<OverallSearchProtocol> searchResults = new ArrayList<>();
    /**
     * Holds TYPE_TEAM or TYPE_P2P; any other value, such as the default 0 when the extra is
     * missing, loads no messages and takes its title from the user cache.
     */
    private int sessionType;
    /**
     * Count supplied by the caller and shown only in the group header; it is not the number of
     * matches found here.
     */
    private int msgCount;

    /**
     * The extra keys must match those read in parseIntent; sessionTypeEnum is compared with
     * TYPE_TEAM (1) and TYPE_P2P (2), not with SessionTypeEnum values.
     */
    public static void start(Context context, String account, int msgCount, int sessionTypeEnum, String keyWorld) {
        Intent intent = new Intent(context, SessionChatListActivity.class);
        intent.putExtra("account", account);
        intent.putExtra("msg_count", msgCount);
        intent.putExtra("type", sessionTypeEnum);
        intent.putExtra("key_world", keyWorld);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.session_chat_list_activity);
        // The adapter must exist before loadRecentMessages, whose callback appends to
        // searchResults and notifies it.
        initSearchList();
        // Must run before loading and titling, since both read sessionAccount and sessionType.
        parseIntent();
        loadRecentMessages();
        updateTitle();
    }

    /**
     * Leaves the title unchanged when the team or user is not in its cache.
     */
    private void updateTitle() {
        if (sessionType == TYPE_TEAM) {
            Team team = TeamDataCache.getInstance().getTeamById(sessionAccount);
            if (team != null) {
                setTitle(team.getName());
            }
        } else {
            NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(sessionAccount);
            if (userInfo != null)
                setTitle(userInfo.getName());
        }
    }

    /**
     * Missing extras leave the string fields null and the int fields 0.
     */
    public void parseIntent() {
        if (getIntent() != null) {
            sessionAccount = getIntent().getStringExtra("account");
            keyword = getIntent().getStringExtra("key_world");
            msgCount = getIntent().getIntExtra("msg_count", 0);
            sessionType = getIntent().getIntExtra("type", 0);
        }
    }

    private void initSearchList() {
        this.searchListView = (SearchExpandableListView) findId(R.id.selv_overall_search_list);
        this.searchAdapter = new OverallSearchAdapter(this, searchResults);
        searchListView.setAdapter(searchAdapter);

        searchListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the group click keeps groups from collapsing, so they stay as
                // refreshAndExpand left them.
                return true;
            }
        });

        searchListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // A null item makes the tap do nothing, but it is still consumed.
                OverallSearchItem item = (OverallSearchItem) searchAdapter.getCustomChild(groupPosition, childPosition);
                if (item != null) {
                    if (item.sessionTypeEnum == SessionTypeEnum.P2P) {
                        SessionHelper.startP2PSession(SessionChatListActivity.this, item.contactId);
                        // Set before the message uuid is posted, in both branches, which differ
                        // only in the kind of session started.
                        NimUIKit.isSearchMsg = true;
                        EventBusUtils.sendEventBusTag(getHandler(), item.uuid);
                    } else {
                        SessionHelper.startTeamSession(SessionChatListActivity.this, item.contactId);
                        NimUIKit.isSearchMsg = true;
                        EventBusUtils.sendEventBusTag(getHandler(), item.uuid);
                    }
                }
                return true;
            }
        });
    }

    private void loadRecentMessages() {
        if (sessionType == TYPE_TEAM) {
            // An empty message for this session serves as the anchor the history query starts
            // from.
            IMMessage anchor = MessageBuilder.createEmptyMessage(sessionAccount, SessionTypeEnum.Team, 0);
            Team team = TeamDataCache.getInstance().getTeamById(sessionAccount);

            // With no cached team, no query is made and the list stays empty.
            if (team == null) return;
            // Captured once, so every result item in this session shares the team's image and
            // name.
            final Object avatar = TeamUtils.getTeamImageurl(team);
            final String name = team.getName();

            NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD,
                    1000, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int i, List<IMMessage> imMessages, Throwable throwable) {
                    onMessagesLoaded(i, imMessages, throwable);
                }

                public void onMessagesLoaded(int code, List<IMMessage> list, Throwable e) {
                    // Only code 200 fills the list; any other code adds no group and shows
                    // nothing.
                    if (code == 200) {
                        List<OverallSearchItem> items = new ArrayList<>();
                        for (IMMessage iMessage : list) {
                            if (iMessage != null) {
                                // Keeps only text messages whose content contains the keyword,
                                // case-sensitively; for keyword "hi", "hi there" matches but "Hi
                                // there" does not.
                                if (iMessage.getMsgType() == MsgTypeEnum.text && iMessage.getContent().contains(keyword)) {
                                    OverallSearchItem item = new OverallSearchItem(avatar, name, iMessage.getContent(), iMessage.getSessionId(), iMessage.getSessionType());
                                    // Storing the uuid lets a tap post it so the opened chat can
                                    // find this message.
                                    item.uuid = iMessage.getUuid();
                                    items.add(item);
                                }
                            }
                        }
                        StringBuilder builder = new StringBuilder();
                        // For msgCount 5 and keyword "hi" this gives 共5条与“hi”相关的聊天记录, whatever the
                        // number of items kept.
                        builder.append("共").append(msgCount).append("条与“").append(keyword).append("”相关的聊天记录");
                        // Adds exactly one group per completed load, even when items is empty.
                        searchResults.add(new OverallSearchProtocol(builder.toString(), items));
                        refreshAndExpand();
                    }
                }

            });
        } else if (sessionType == TYPE_P2P) {
            IMMessage anchor = MessageBuilder.createEmptyMessage(sessionAccount, SessionTypeEnum.P2P, 0);
            NimUserInfo userInfo = NimUserInfoCache.getInstance().getUserInfo(sessionAccount);
            // With no cached user, no query is made; otherwise this branch mirrors the team
            // branch, using the user's avatar and name.
            if (userInfo == null) return;
            final Object avatar = userInfo.getAvatar();
            final String name = userInfo.getName();
            NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD,
                    1000, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int i, List<IMMessage> imMessages, Throwable throwable) {
                    onMessagesLoaded(i, imMessages, throwable);
                }

                public void onMessagesLoaded(int code, List<IMMessage> list, Throwable e) {
                    if (code == 200) {
                        List<OverallSearchItem> items = new ArrayList<>();
                        for (IMMessage iMessage : list) {
                            if (iMessage != null) {
                                if (iMessage.getMsgType() == MsgTypeEnum.text && iMessage.getContent().contains(keyword)) {
                                    OverallSearchItem item = new OverallSearchItem(avatar, name, iMessage.getContent(), iMessage.getSessionId(), iMessage.getSessionType());
                                    item.uuid = iMessage.getUuid();
                                    items.add(item);
                                }
                            }
                        }
                        StringBuilder builder = new StringBuilder();
                        builder.append("共").append(msgCount).append("条与“").append(keyword).append("”相关的聊天记录");
                        searchResults.add(new OverallSearchProtocol(builder.toString(), items));
                        refreshAndExpand();
                    }
                }

            });
        }
    }

    /**
     * Expands every group, because group clicks are consumed and users could not open a collapsed
     * group themselves.
     */
    private void refreshAndExpand() {
        searchAdapter.notifyDataSetChanged();
        searchAdapter.setKeyword(keyword);
        // The group count is taken after notifyDataSetChanged, so it includes the group just added;
        // with one group this expands position 0.
        int count = searchAdapter.getGroupCount();
        for (int post = 0; post < count; post++) {
            searchListView.expandGroup(post);
        }
    }

}
