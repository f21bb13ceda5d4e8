/*
 * Shows one team's members as an expandable list of groups and, depending on the status extra,
 * either returns the tapped member to the caller or opens that member's details. onCreate reads
 * the extras, takes creator and type from TeamDataCache and builds the adapter over protocols
 * before the views are wired to it. Each onResume refills protocols: team type 0 loads the local
 * copy, then posts to the group-info endpoint and rebuilds owner, centurion and per-centurion
 * groups from the JSON; other types ask the IM SDK's TeamService and group by role. Both paths
 * save members locally, refresh the adapter and expand the groups.
 */
package com.zalnolix.im.team.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.reflect.TypeToken;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.SearchTeamMemberListActivity;
import com.zalnolix.im.adapter.NewTeamMemberAdapter;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.CustomTeamMember;
import com.zalnolix.im.entity.LeaderIdentity;
import com.zalnolix.im.entity.TeamMemberProtocol;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.uinfo.UserInfoObservable;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.IntentUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;
import com.zalnolix.im.view.XExpandableListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/* team member list */
public class NewAdvancedTeamMemberActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the member search screen; onActivityResult matches it to forward the search
     * screen's reply as this screen's own result.
     */
    private static final int REQUEST_CODE_SEARCH = 101;

    // constant
    private static final String EXTRA_ID_KEY = "EXTRA_ID";
    private static final String EXTRA_STATUS_KEY = "EXTRA_STATUS";
    /**
     * Result extra that onBackPressed sets to false.
     */
    public static final String EXTRA_DATA = "EXTRA_DATA";
    /**
     * Extra key for the already selected ids, read into selectedCids and handed to
     * IntentUtils.setCallFriendResult when a member is tapped in pick mode.
     */
    public static final String KEY_SELECTED = "selected";

    /**
     * Built in initAdapter over protocols; every rebuild of protocols is followed by
     * notifyDataSetChanged on it.
     */
    private NewTeamMemberAdapter adapter;
    private String teamId;
    /**
     * Set from the cached team in loadTeamInfo; stays null when the team is not in TeamDataCache.
     */
    private String creator;
    /**
     * Created empty in initAdapter; collectManager adds manager accounts and roleOf reads them.
     */
    private List<String> managerAccounts;
    /*
     * 1 表示选择成员并返回结果，其他值表示查看成员详情
     */
    private int status;
    /**
     * Stays -1 when the team is not cached, which sends onResume down the SDK path and
     * buildMemberGroups into its single-group branch with the official-group label.
     */
    private int teamType = -1;

    // adapter data
    private List<TeamMemberProtocol> protocols = new ArrayList<TeamMemberProtocol>();
    private String selectedCids;

    /**
     * Created on first enable and kept, so onDestroy unregisters the same instance that was
     * registered.
     */
    private UserInfoObservable.UserInfoObserver userInfoObserver;
    /**
     * Assigned in initViews; buildMemberGroups checks it for null before expanding groups.
     */
    private XExpandableListView listView;

    // start
    public static void startActivityForResult(Activity context, String tid, int status, String selectCids,
            int resCode) {
        // The caller receives the outcome in onActivityResult under resCode; status 1 makes a
        // child tap return the member instead of opening details.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_ID_KEY, tid);
        intent.putExtra(EXTRA_STATUS_KEY, status);
        intent.putExtra(KEY_SELECTED, selectCids);
        intent.setClass(context, NewAdvancedTeamMemberActivity.class);
        context.startActivityForResult(intent, resCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_custom_team_member_layout);
        readIntentExtras();
        setTitle(R.string.team_member);
        // Sets teamType before initAdapter and onResume, which both depend on it.
        loadTeamInfo();
        // initViews passes the adapter to the list view, so initAdapter has to run first.
        initAdapter();
        initViews();
        // Registered here and unregistered in onDestroy, so user-info changes redraw the rows
        // while the screen exists.
        setUserInfoObserverEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a member's detail page reloads the list.
        if (teamType == 0) {
            // 本地没有成员数据时显示加载框
            if (!markFragmentStateUnsaved()) {
                progressShow();
            }
            // The server reply replaces the local data just shown; on failure only the dialog is
            // dismissed and the server message toasted.
            requestGroupInfo();

        } else {
            // Every other type, including -1 for a team missing from the cache, is read from the
            // SDK instead.
            queryMemberList2();
        }
        showKeyboard(false);
    }

    // 刷新列表并展开所有分组
    private void checkDestroyed() {
        adapter.notifyDataSetChanged();
        // Expands every group after a refresh so members are visible without tapping headers.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
    }

    // 载入本地成员数据，返回是否有数据
    private boolean markFragmentStateUnsaved() {
        // 处理成员的数据
        TeamUtils.handleUnitTeamMember(protocols, teamId);
        checkDestroyed();

        // Non-empty means at least one group exists, even if its member list is empty; onResume
        // then skips the progress dialog.
        return !(protocols == null || protocols.size() == 0);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the adapter is no longer redrawn by user-info
        // updates.
        setUserInfoObserverEnabled(false);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // A back press still reports RESULT_OK, carrying false under EXTRA_DATA.
        intent.putExtra(EXTRA_DATA, false);
        this.setResult(Activity.RESULT_OK, intent);
        super.onBackPressed();
    }

    private void readIntentExtras() {
        if (getIntent() != null) {
            teamId = getIntent().getStringExtra(EXTRA_ID_KEY);
            status = getIntent().getIntExtra(EXTRA_STATUS_KEY, 0);// 默认为0
            selectedCids = getIntent().getStringExtra(KEY_SELECTED);
        }
    }

    private void loadTeamInfo() {
        // Without a cached team, creator stays null and teamType keeps -1.
        Team team = TeamDataCache.getInstance().getTeamById(teamId);
        if (team != null) {
            creator = team.getCreator();
            teamType = TeamUtils.getTeamType(team);
        }
    }

    // 设置布局
    private void initViews() {
        // 群成员列表页面右侧搜索按钮
        if (topRightText != null) {
            topRightText.setText(R.string.iconfontnew_search);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setTextSize(20);
            topRightText.setTextColor(getResources().getColor(R.color.color_grey_999999));
            // Taps arrive in onClick, which handles them by the id top_right_textview.
            topRightText.setOnClickListener(this);
        }

        listView = (XExpandableListView) findViewById(R.id.team_member_expandListview);
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);

        // 展开控制
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes the click, so groups with viewsStyle 0 (owner, centurion
                // and role groups) cannot be collapsed, while viewsStyle 1 groups toggle normally;
                // positions outside protocols fall back to default handling.
                return protocols != null && protocols.size() > 0 && groupPosition < protocols.size()
                        ? protocols.get(groupPosition).viewsStyle == 0
                        : false;
            }
        });

        // 选择成员或跳转到群成员详情页面
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                    long id) {

                // In pick mode (status 1) the tap hands the chosen member back through
                // IntentUtils; otherwise it opens the member's detail page.
                if (status == 1) {
                    IntentUtils.setCallFriendResult(NewAdvancedTeamMemberActivity.this, protocols, groupPosition,
                            childPosition, teamId, selectedCids);
                } else {
                    IntentUtils.startTeamMemberInfoActivity(NewAdvancedTeamMemberActivity.this, protocols,
                            groupPosition, childPosition, teamId);
                }
                return false;
            }

        });

        listView.setAdapter(adapter);
    }

    private void initAdapter() {
        managerAccounts = new ArrayList<>();
        adapter = new NewTeamMemberAdapter(this, protocols, teamId, teamType);
    }

    private void collectManager(TeamMember m) {
        if (m.getType() == TeamMemberType.Manager) {
            managerAccounts.add(m.getAccount());
        }
    }

    /**
     * Maps an account to "owner" when it equals creator, "admin" when it is in managerAccounts,
     * else null; it calls equals on creator, so creator must already be set.
     */
    private String roleOf(String account) {
        return creator.equals(account) ? "owner" : (managerAccounts.contains(account) ? "admin" : null);
    }

    /**
     * 网络请求
     */
    private void requestGroupInfo() {
        if (teamId != null) {
            HashMap<String, String> params = new HashMap<String, String>();
            // The server looks the group up by the tid form field.
            params.put("tid", teamId);
            AppNetUtils.post(this, "https://app.im.example/api/v1/group/group-info", params, new UchatCallBack() {

                @Override
                public void failure(String statusCode, String content) {
                    // Each callback dismisses the progress dialog first, since onResume may have
                    // shown it.
                    progressDismiss();
                    // Null or empty messages are not toasted.
                    if (content != null && !content.equals("")) {
                        ToolUtils.toast(content);
                    }
                }

                @Override
                public void success(String content) {
                    progressDismiss();
                    LogUtils.d("请求新的群成员信息内容-----" + content);
                    parseGroupInfo(content);
                }

                @Override
                public void tgtInvalid(String content) {
                    progressDismiss();
                    // Replies flagged by tgtInvalid go to showLoginOther with the server's
                    // content.
                    showLoginOther(content);
                }

            });
        }
    }

    private void queryMemberList2() {
        LogUtils.d("请求群成员信息开始");
        // The SDK reports through the callback; only code 200 rebuilds the groups.
        NIMClient.getService(TeamService.class).queryMemberList(teamId)
                .setCallback(new RequestCallbackWrapper<List<TeamMember>>() {

                    @Override
                    public void onResult(int code, List<TeamMember> members, Throwable exception) {
                        handleMemberList(code, members, exception);
                    }

                    public void handleMemberList(int code, List<TeamMember> members, Throwable exception) {
                        progressDismiss();
                        // Any other code leaves protocols as it was and shows a generic failure
                        // toast.
                        if (code == 200) {
                            buildMemberGroups(members);
                        } else {
                            ToolUtils.toast("数据请求失败");
                        }
                    }

                });
    }

    private void clearProtocols() {
        if (protocols != null) {
            // Empties each group's own member list as well as the group list itself.
            for (int i = 0; i < protocols.size(); i++) {
                if (protocols.get(i).list != null) {
                    protocols.get(i).list.clear();
                }
            }
            protocols.clear();
        }
    }

    /**
     * 1.将群成员信息print出来 2. gson转换后的bean存入自定义协议 3. gson转换后的bean存入数据库
     * 4.adapter刷新
     * 
     * @param result
     */
    private void parseGroupInfo(String result) {
        try {
            LogUtils.d(result + "----------------");
            JSONObject json = new JSONObject(result);
            // getString throws when a key is missing. The catch below then reloads the groups
            // from the local db.
            String userList = json.getString("users");
            String owners = json.getString("owners");
            String centurions = json.getString("centurions");

            // The TypeToken captures List<CustomTeamMember>, so Gson builds typed lists from each
            // JSON array string.
            Type typeToken = new TypeToken<List<CustomTeamMember>>() {
            }.getType();
            // 清空原有的数据
            clearProtocols();
            // 解析群主信息
            if (owners != null) {
                LogUtils.d("获取到的群主信息；" + owners);
                TeamMemberProtocol owner = new TeamMemberProtocol();
                // account is set to the group label; the grouping loop below compares members'
                // parentId against each group's account.
                owner.groupName = "知府";
                owner.viewsStyle = 0;
                owner.account = "知府";
                // The Gson result replaces the group's list, and the group is only shown and saved
                // when that list has entries.
                owner.list = GsonUtils.gson.fromJson(owners, typeToken);
                if (owner.list != null && owner.list.size() > 0) {
                    LogUtils.d("解析出来的群主数量" + owner.list.size());
                    protocols.add(owner);

                    // 将知府的群主群成员信息存入数据库
                    saveLeaderIdentities(owner.list, "知府");
                    // tid and type are set after saveLeaderIdentities, which only reads account
                    // from each member.
                    for (CustomTeamMember member : owner.list) {
                        if (member != null) {
                            member.tid = teamId;
                            member.type = 0;
                        }
                    }
                    DbManagerHelper.saveTeamMember(owner.list);
                }
            }

            // 解析百夫长信息
            List<CustomTeamMember> centurionsmembers = new ArrayList<>();
            // centurionsmembers stays an empty list when the array is empty, which later skips all
            // plain-member grouping.
            if (centurions != null) {
                LogUtils.d("获取到的百夫长信息---" + centurions);
                TeamMemberProtocol adminProtocol = new TeamMemberProtocol();
                adminProtocol.viewsStyle = 0;
                adminProtocol.groupName = "百夫长";
                centurionsmembers = GsonUtils.gson.fromJson(centurions, typeToken);
                // The group and centurionsmembers are the same list object, so the tid set below
                // is also on the displayed rows.
                adminProtocol.list = centurionsmembers;
                if (centurionsmembers != null && centurionsmembers.size() > 0) {
                    LogUtils.d("解析出来的百夫长数量" + centurionsmembers.size());
                    LogUtils.d(adminProtocol.list.size() + adminProtocol.list.get(0).toString());
                    protocols.add(adminProtocol);

                    // 将百夫长的群主群成员信息存入数据库
                    saveLeaderIdentities(adminProtocol.list, "百夫长");
                    for (CustomTeamMember member : centurionsmembers) {
                        if (member != null) {
                            member.tid = teamId;
                        }
                    }
                    DbManagerHelper.saveTeamMember(centurionsmembers);
                }
            }

            if (userList != null) {
                LogUtils.d("获取到的用户信息-----" + userList);
                List<CustomTeamMember> customTeamMembers = GsonUtils.gson.fromJson(userList, typeToken);
                if (customTeamMembers != null && customTeamMembers.size() > 0) {
                    LogUtils.d("解析出来的群成员数量" + customTeamMembers.size());

                    // Plain members are grouped only when at least one centurion was parsed;
                    // otherwise the users array is parsed but no group is added for it.
                    if (centurionsmembers != null && centurionsmembers.size() > 0) {
                        // 将布衣分成百夫长队内的群成员
                        int firstUserGroup = protocols.size();
                        // firstUserGroup marks where the per-centurion groups start, so the final
                        // save covers only those groups; the owner and centurion groups were saved
                        // above.
                        for (int i = 0; i < centurionsmembers.size(); i++) {
                            TeamMemberProtocol userProtocol = new TeamMemberProtocol();
                            userProtocol.viewsStyle = 1;
                            userProtocol.groupName = "布衣(" + centurionsmembers.get(i).getTeamNick() + ")";
                            // The centurion's account becomes the group key that each member's
                            // parentId is matched against.
                            userProtocol.account = centurionsmembers.get(i).account;
                            protocols.add(userProtocol);
                        }

                        // 不属于任何百夫长队的布衣放入默认分组
                        TeamMemberProtocol defaultBuyi = new TeamMemberProtocol();
                        // The default group is added last so the matching loop can stop one short
                        // of it and the fallback can reach it at size - 1.
                        defaultBuyi.viewsStyle = 1;
                        defaultBuyi.groupName = "布衣";
                        protocols.add(defaultBuyi);

                        boolean isadd = false;
                        for (int i = 0; i < customTeamMembers.size(); i++) {
                            CustomTeamMember member = customTeamMembers.get(i);
                            if (member != null) {
                                member.tid = teamId;
                                boolean add = false;
                                // Scans every group except the default one; with owner and
                                // centurion groups present and two centurions, protocols holds 5
                                // entries and j runs 0 to 3. It relies on a new TeamMemberProtocol
                                // having a non-null list.
                                for (int j = 0; j < protocols.size() - 1; j++) {
                                    // 解析成员的父id，判断属于那个百夫长队
                                    if (member.parentId != null && member.parentId.equals(protocols.get(j).account)) {
                                        protocols.get(j).list.add(member);
                                        member.tid = teamId;
                                        add = true;
                                        break;
                                    }
                                }
                                if (!add) {
                                    // 添加默认布衣
                                    protocols.get(protocols.size() - 1).list.add(member);
                                    // Records that the default group received at least one member.
                                    isadd = true;
                                }
                            }
                        }
                        // Drops the default group when every member matched a centurion, so no
                        // empty header is shown.
                        if (!isadd) {
                            // 删除默认布衣群组
                            protocols.remove(protocols.size() - 1);
                        }
                        for (int i = firstUserGroup; i < protocols.size(); i++) {
                            // 保存群内成员到本地db中
                            if (protocols.get(i) != null) {
                                DbManagerHelper.saveTeamMember(protocols.get(i).list);
                            }
                        }
                    }
                }
            }

            // Redraws and expands the rebuilt groups.
            checkDestroyed();
        } catch (Exception e) {
            LogUtils.d(e.toString());
            markFragmentStateUnsaved();
        }
    }

    /**
     * 群主群成员信息存入数据库
     * 
     * @param members
     * @param identity
     */
    private void saveLeaderIdentities(List<CustomTeamMember> members, String identity) {
        // Stores one LeaderIdentity per account with the given label; owners and centurions are
        // saved with different labels.
        if (members != null) {
            for (int i = 0; i < members.size(); i++) {
                LeaderIdentity leaderIdentity = new LeaderIdentity();
                leaderIdentity.account = members.get(i).account;
                leaderIdentity.identity = identity;
                DbManagerHelper.saveDb(leaderIdentity);
            }
        }
    }

    private void buildMemberGroups(List<TeamMember> members) {
        // Clears previous groups so repeated resumes don't stack duplicates.
        if (protocols != null && protocols.size() > 0) {
            protocols.clear();
        }
        // teamType 2 splits members by role into a leader group and a plain group; every other
        // value puts all members into one group.
        if (teamType == 2) {
            TeamMemberProtocol protocol = new TeamMemberProtocol();
            protocol.groupName = "管理者/群主";
            protocol.viewsStyle = 0;
            protocols.add(protocol);

            TeamMemberProtocol protocol1 = new TeamMemberProtocol();
            protocol1.viewsStyle = 1;
            protocol1.groupName = "群成员";
            protocols.add(protocol1);

            if (members != null && members.size() > 0) {
                int length = members.size();
                for (int i = 0; i < length; i++) {
                    // For members [Manager m1, Owner o, Normal n, Manager m2], group 0 ends as [o,
                    // m1, m2] and group 1 as [n]; the owner is inserted at the front wherever it
                    // appears in the list.
                    TeamMember member = members.get(i);
                    // 如果是管理员
                    if (member.getType() == TeamMemberType.Manager) {
                        protocols.get(0).list.add(CustomTeamMember.convertMember(teamId, member));
                        // 群主放在第一位
                    } else if (member.getType() == TeamMemberType.Owner) {
                        protocols.get(0).list.add(0, CustomTeamMember.convertMember(teamId, member));
                    } else if (member.getType() == TeamMemberType.Normal) {
                        protocols.get(1).list.add(CustomTeamMember.convertMember(teamId, member));
                    }
                }
                // 如果没有群成员就去除上面的协议实体
                if (protocols.get(1).list.size() == 0) {
                    // Removal only happens when members is non-empty; an empty result keeps both
                    // headers with no rows.
                    protocols.remove(1);
                }
            }
        } else { // 讨论组或官方群
            TeamMemberProtocol protocol = new TeamMemberProtocol();
            // teamType 3 gets the discussion-group label; any other value, including -1, gets the
            // official-group label.
            if (teamType == 3) {
                protocol.groupName = "讨论组";
            } else {
                protocol.groupName = "官方群";
            }

            protocol.viewsStyle = 0;
            protocols.add(protocol);
            if (members != null && members.size() > 0) {
                int length = members.size();
                for (int i = 0; i < length; i++) {
                    TeamMember member = members.get(i);
                    // Member types are ignored here, so owner and managers appear in the SDK's
                    // order.
                    protocols.get(0).list.add(CustomTeamMember.convertMember(teamId, member));
                }
            }
        }
        adapter.notifyDataSetChanged();

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (listView != null) {
                listView.expandGroup(i);
            } else {
                LogUtils.d("null---------------------");
            }
        }

        // 缓存数据到本地
        if (protocols != null) {
            // Saves each non-null group list to the local database after the list has been
            // redrawn.
            int length = protocols.size();
            for (int i = 0; i < length; i++) {
                if (protocols.get(i) != null && protocols.get(i).list != null) {
                    DbManagerHelper.saveTeamMember(protocols.get(i).list);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK replies are handled; a cancelled child screen changes nothing here.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 11:
                boolean admin = data.getBooleanExtra("EXTRA_ISADMIN", false);
                boolean remove = data.getBooleanExtra("EXTRA_ISREMOVE", false);
                String id = data.getStringExtra("EXTRA_ID");
                break;
            case REQUEST_CODE_SEARCH:
                // A search reply with a serializable "intent" extra is passed unchanged to this
                // screen's caller and the screen closes.
                if (data != null && data.getSerializableExtra("intent") != null) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            }
        }
    }

    private void setUserInfoObserverEnabled(boolean enabled) {
        if (enabled) {
            // The observer is created once and reused, so the instance unregistered later is the
            // one registered here.
            if (userInfoObserver == null) {
                userInfoObserver = new UserInfoObservable.UserInfoObserver() {

                    @Override
                    public void onUserInfoChanged(List<String> accounts) {
                        // Redraws all rows on any change, whatever accounts are listed.
                        adapter.notifyDataSetChanged();
                    }

                };
            }
            UserInfoHelper.registerObserver(userInfoObserver);
        } else {
            UserInfoHelper.unregisterObserver(userInfoObserver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 群成员列表页面右侧搜索按钮
        case R.id.top_right_textview:
            // In pick mode the search screen is opened for a result, so its reply comes back
            // through onActivityResult under REQUEST_CODE_SEARCH.
            if (status == 1) {
                // @联系人查找群成员
                SearchTeamMemberListActivity.startForActivity(this, teamId, 1, REQUEST_CODE_SEARCH);
            } else {
                // 查找群成员
                SearchTeamMemberListActivity.start(this, teamId);
            }
            break;

        default:
            break;
        }

    }
}
