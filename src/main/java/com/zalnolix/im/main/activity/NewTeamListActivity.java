/*
 * Shows the user's teams from the team service as an expandable list with up to two groups: "我的群"
 * (official, government-style and ordinary advanced teams) and "我的讨论组" (discussion groups). Each
 * onResume shows a progress dialog and queries the team list; the callback rebuilds the teamGroups
 * list, which the adapter shares, expands every group and puts the total count in the title. When
 * started with an IMMessage extra, tapping a team returns its id to the caller instead of opening
 * a chat, and the top-right menu is hidden. Otherwise that menu opens a popup whose create actions
 * go through contact selection, and the result comes back in onActivityResult to create the team.
 */
package com.zalnolix.im.main.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.google.gson.JsonSyntaxException;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.NewTeamAdapter;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.ui.popupmenu.NIMPopupMenu;
import com.zalnolix.im.common.ui.popupmenu.PopupMenuItem;
import com.zalnolix.im.contact.core.query.TextComparator;
import com.zalnolix.im.contact_selector.activity.ContactSelectActivity;
import com.zalnolix.im.dbentity.DbTeamEntity;
import com.zalnolix.im.entity.EXTServer;
import com.zalnolix.im.entity.TeamGroupProtocol;
import com.zalnolix.im.entity.TeamProtocol;
import com.zalnolix.im.main.helper.TeamCreateHelper;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.team.activity.AdvancedTeamSearchActivity;
import com.zalnolix.im.team.helper.TeamHelper;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.view.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class NewTeamListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the discussion-group contact selection. The menu passes it to
     * startContactSelect, and onActivityResult checks it to choose createNormalTeam.
     */
    private final static int REQUEST_CREATE_NORMAL_TEAM = 1000;
    /**
     * onActivityResult checks this code to create an advanced team from the selected accounts,
     * with a 500-member limit.
     */
    private final static int REQUEST_CREATE_ADVANCED_TEAM = 1001;

    /**
     * 顶部按钮
     */
    private static List<PopupMenuItem> popupMenuItems;
    private NIMPopupMenu popupMenu;

    /**
     * Static, so the value outlives a single instance. checkDestroyed sets it from the launch
     * intent, and initTopRightMenu reads it.
     */
    private static boolean isForwardMode = false; // 是否进入转发模式

    private String teamTitle; // 标题
    private DbManager dbManager;

    private ExpandableListView teamExpandListView;
    private NewTeamAdapter teamAdapter;
    /**
     * Reusable buffer of selected account ids. It is cleared before each contact selection is
     * started and refilled from the selection result before a team is created.
     */
    private ArrayList<String> selectedAccounts = new ArrayList<>();// 已选联系人

    private IMMessage forwardMessage;

    /**
     * The adapter gets this same list object, so buildTeamGroups must clear and refill it in place
     * and then call notifyDataSetChanged. Assigning a new list here would leave the adapter
     * showing stale data.
     */
    private List<TeamGroupProtocol> teamGroups = new ArrayList<>();

    /**
     * Normal mode: no message extra is set, so forwardMessage stays null and tapping a team opens
     * its session.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, NewTeamListActivity.class);
        context.startActivity(intent);
    }

    /**
     * Forward mode: the caller receives RESULT_OK with the chosen id in the "teamid" extra, under
     * the given requestCode.
     */
    public static void start(Activity context, IMMessage imMessage, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("im_message", imMessage);
        intent.setClass(context, NewTeamListActivity.class);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_group_list_activity);
        // Has to run before initTopRightMenu, because the menu's visibility depends on
        // isForwardMode, which is set here.
        checkDestroyed();
        teamTitle = "群组";
        setTitle(teamTitle);
        setHintText("通讯录");
        initTopRightMenu();
        // Creates the adapter over the still-empty teamGroups list. The list is filled later, when
        // the onResume query returns.
        markFragmentStateUnsaved();
    }

    // 检查转发相关状态
    private void checkDestroyed() {
        if (getIntent() != null) {
            // Null when the activity was opened through the no-message start, and that puts it in
            // normal mode.
            forwardMessage = (IMMessage) getIntent().getSerializableExtra("im_message");
            isForwardMode = forwardMessage != null;
            if (forwardMessage != null) {
                LogUtils.d("是消息转发---" + isForwardMode);
                isForwardMode = true;
            }
        }
    }

    // 初始化群组列表
    private void markFragmentStateUnsaved() {
        teamAdapter = new NewTeamAdapter(this, teamGroups);
        teamExpandListView = (ExpandableListView) findViewById(R.id.team_expand_listview);
        teamExpandListView.setAdapter(teamAdapter);
        teamExpandListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes every group click, so a tap cannot collapse a group.
                // Groups stay as buildTeamGroups left them, which is expanded.
                return true;
            }
        });

        teamExpandListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {

                TeamProtocol clickTeam = null;
                // Both indices are checked against the adapter's current data before use. A null
                // group, team list or team id turns the tap into a no-op.
                if (parent != null && groupPosition < parent.getExpandableListAdapter().getGroupCount()) {
                    TeamGroupProtocol teamGroupProtocol = (TeamGroupProtocol) parent.getExpandableListAdapter().getGroup(groupPosition);
                    if (teamGroupProtocol != null && teamGroupProtocol.teams != null && childPosition < teamGroupProtocol.teams.size()) {
                        clickTeam = teamGroupProtocol.teams.get(childPosition);
                        if (clickTeam != null && clickTeam.teamid != null) {
                            // The mode is chosen by whether forwardMessage is non-null, not by the
                            // static isForwardMode flag.
                            if (forwardMessage != null) {
                                // 转发模式
                                Intent intent = new Intent();
                                intent.putExtra("teamid", clickTeam.teamid);
                                // The result carries only the team id. The activity then finishes
                                // and returns to the caller.
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // 正常模式
                                SessionHelper.startTeamSession(NewTeamListActivity.this, clickTeam.teamid);
                            }
                        }
                    }
                }
                // Returns true on every path, including ignored taps, so the click is always
                // consumed.
                return true;
            }
        });
    }

    /**
     * Rebuilds the list synchronously from the local team cache rather than from the remote query.
     * It uses the same buildTeamGroups path, so the count and log line are the only extra work.
     */
    private void refreshTeamsFromCache() {
        List<Team> teams = TeamDataCache.getInstance().queryTeamList();
        if (teams != null && teams.size() > 0) {
            LogUtils.d("teams 数量" + teams.size());
        }
        buildTeamGroups(teams);
    }

    private void initTopRightMenu() {
        // topRightText comes from the base activity. If it is null, no menu is set up and the
        // popup cannot be opened.
        if (topRightText != null) {
            topRightText.setBackgroundResource(R.drawable.menu_background);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setOnClickListener(this);

            // The view is hidden after the listener is attached, so in forward mode the popup menu
            // can't be reached.
            if (isForwardMode) {
                // 隐藏menu
                topRightText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress dialog is shown on every resume, including a return from a child screen, so
        // the list is refreshed each time.
        progressShow();
        queryTeamsRemote();
    }

    // request remote teamRemoteData
    private void queryTeamsRemote() {
        // The query is asynchronous: the list is rebuilt in the callback on result, not when this
        // method returns.
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallbackWrapper<List<Team>>() {
            @Override
            public void onResult(int code, List<Team> teams, Throwable exception) {
                handleTeamList(code, teams, exception);
            }

            @Override
            public void onFailed(int code) {
                super.onFailed(code);
                progressDismiss();
            }

            @Override
            public void onException(Throwable exception) {
                super.onException(exception);
                progressDismiss();
            }

            // On a failed query the current list is kept and an error toast is shown.
            private void handleTeamList(int code, List<Team> teams, Throwable exception) {
                progressDismiss();
                // A non-success code or a null list counts as failure: a toast is shown and the
                // groups already on screen are left unchanged.
                if (code != ResponseCode.RES_SUCCESS || teams == null) {
                    Toast.makeText(NewTeamListActivity.this, "获取群组列表失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                buildTeamGroups(teams);
            }

        });
    }

    /**
     * 构建(官方-非官方-普通群)群分类列表
     *
     * @param teams
     */
    private void buildTeamGroups(List<Team> teams) {
        if (teamGroups != null) {
            // Cleared first so that groups from an earlier query do not pile up when onResume runs
            // again.
            teamGroups.clear();
            List<TeamProtocol> officialTeams = new ArrayList<>();//官方群组合并
            List<TeamProtocol> govTeams = new ArrayList<>();//非官方群
            List<TeamProtocol> normalTeams = new ArrayList<>();//讨论组
            List<TeamProtocol> advancedTeams = new ArrayList<>();//普通群

            if (teams != null && teams.size() > 0) {
                LogUtils.d("获取到群组列表" + teams.size());
                for (Team team : teams) {
                    // Normal teams become discussion groups with teamType 3. Every other team is
                    // classified by its server extension, which is parsed as JSON; a syntax error
                    // leaves extServer null.
                    if (team.getType() == TeamTypeEnum.Normal) {
                        TeamProtocol clickTeam = toTeamProtocol(team);
                        clickTeam.teamType = 3;
                        // 讨论组
                        normalTeams.add(clickTeam);
                    } else {
                        String extServerData = team.getExtServer();
                        EXTServer extServer = null;
                        try {
                            extServer = GsonUtils.from(extServerData, EXTServer.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                        /**
                         * 普通群
                         */
                        if (team.getType() == TeamTypeEnum.Advanced && (TextUtils.isEmpty(extServerData) || extServer == null || !extServer.sys)) {
                            // 普通高级群
                            TeamProtocol clickTeam = toTeamProtocol(team);
                            clickTeam.teamType = 2;
                            advancedTeams.add(clickTeam);
                        }

                        /**
                         * 官方群（百夫长群和门客群）
                         */
                        if (team.getType() == TeamTypeEnum.Advanced && !TextUtils.isEmpty(team.getExtServer()) && !TextUtils.isEmpty(extServerData) && extServer != null && extServer.sys == true) {
                            // This marks the Team object itself. saveTeamToDb reads the extension
                            // back and stores such teams with type 1.
                            team.setExtension("1");//设置官方群标志
                            if (extServer.official) {
                                // 官方群
                                TeamProtocol clickTeam = toTeamProtocol(team);
                                clickTeam.teamType = 1;
                                officialTeams.add(clickTeam);
                                LogUtils.d("官方群就是百夫长群和门客群等----------" + team.getName());
                            } else {
                                // 府群
                                TeamProtocol clickTeam = toTeamProtocol(team);
                                clickTeam.teamType = 0;
                                govTeams.add(clickTeam);
                                // The preference is set whenever at least one team of this kind is
                                // seen. Nothing here sets it back to false.
                                PreUtils.setBoolean("join_team", true);
                                LogUtils.d("府群-----------" + team.getName());
                            }
                        }
                    }
                }
            }
            // Each category is sorted on its own, so inside "我的群" the order stays official, then
            // government-style, then ordinary, each sorted by name.
            Collections.sort(officialTeams, teamProtocolComparator);
            Collections.sort(govTeams, teamProtocolComparator);
            Collections.sort(normalTeams, teamProtocolComparator);
            Collections.sort(advancedTeams, teamProtocolComparator);
            /*============= 我的群开始 ======================*/
            if (officialTeams.size() > 0 || advancedTeams.size() > 0 || govTeams.size() > 0) {
                TeamGroupProtocol teamGroupProtocol = new TeamGroupProtocol();
                teamGroupProtocol.groupName = "我的群";
                teamGroupProtocol.teams.addAll(officialTeams);
                teamGroupProtocol.teams.addAll(govTeams);
                teamGroupProtocol.teams.addAll(advancedTeams);
                teamGroups.add(teamGroupProtocol);
            }
            /*============= 我的群结束 ======================*/

            /*============= 讨论组开始 ======================*/
            if (normalTeams.size() > 0) {
                TeamGroupProtocol teamGroupProtocol = new TeamGroupProtocol();
                teamGroupProtocol.groupName = "我的讨论组";
                teamGroupProtocol.teams.addAll(normalTeams);
                teamGroups.add(teamGroupProtocol);
            } else {
                if (teamGroups.size() > 1) {
                    teamGroups.remove(1);
                }
            }
            /*============= 讨论组结束 ======================*/

            if (teamGroups != null && topCenterText != null) {
                // The title shows the total across all groups. For example, 2 teams in "我的群" and 4
                // discussion groups give "群组(6)".
                int teamCount = 0;
                for (int i = 0; i < teamGroups.size(); i++) {
                    teamCount += teamGroups.get(i).teams.size();
                }
                String title = teamTitle + "(" + teamCount + ")";
                topCenterText.setText(title);
            }

            // default expand parent views
            for (int position = 0; position < teamGroups.size(); position++) {
                teamExpandListView.expandGroup(position);
            }
            teamAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Display name fallback: a null or blank name is replaced by the id, and by "群" if the id is
     * also null. For example, a name of "  " with id "123" shows "123". teamType is left for the
     * caller to set.
     */
    private TeamProtocol toTeamProtocol(Team team) {
        TeamProtocol teamProtocol = new TeamProtocol();
        teamProtocol.teamid = team.getId();
        if (team.getName() != null && team.getName().trim().length() > 0) {
            teamProtocol.teamName = team.getName();
        } else if (team.getId() != null) {
            teamProtocol.teamName = team.getId();
        } else {
            teamProtocol.teamName = "群";
        }
        teamProtocol.imageUrl = TeamUtils.getTeamImageurl(team);
        return teamProtocol;
    }

    private Comparator<Team> teamNameComparator = new Comparator<Team>() {
        @Override
        public int compare(Team lhs, Team rhs) {
            if (lhs.getName() != null) {
                if (rhs.getName() != null) {
                    return TextComparator.compareIgnoreCase(lhs.getName(), rhs.getName());
                } else {
                    return TextComparator.compareIgnoreCase(lhs.getName(), rhs.getId());
                }
            } else {
                if (rhs.getName() != null) {
                    return TextComparator.compareIgnoreCase(lhs.getId(), rhs.getName());
                } else {
                    return TextComparator.compareIgnoreCase(lhs.getId(), rhs.getName());
                }
            }
        }
    };

    /**
     * Compares names case-insensitively through TextComparator, using the id on a side whose name
     * is null. toTeamProtocol always sets a non-null teamName, so lists built in this class only
     * reach the first branch.
     */
    private Comparator<TeamProtocol> teamProtocolComparator = new Comparator<TeamProtocol>() {

        @Override
        public int compare(TeamProtocol lhs, TeamProtocol rhs) {
            if (lhs.teamName != null) {
                if (rhs.teamName != null) {
                    return TextComparator.compareIgnoreCase(lhs.teamName, rhs.teamName);
                } else {
                    return TextComparator.compareIgnoreCase(lhs.teamName, rhs.teamid);
                }
            } else {
                if (rhs.teamName != null) {
                    return TextComparator.compareIgnoreCase(lhs.teamid, rhs.teamName);
                } else {
                    return TextComparator.compareIgnoreCase(lhs.teamid, rhs.teamName);
                }
            }
        }
    };

    /**
     * Inserts a row only when no row with this teamId exists; existing rows are not updated. The
     * stored codes (1 marked official, 2 discussion, 0 other) differ from the teamType codes used
     * for the display list. A DbException is printed and swallowed.
     */
    private void saveTeamToDb(Team team) {
        try {
            DbTeamEntity dbTeam = dbManager.selector(DbTeamEntity.class)
                    .where("teamId", "=", team.getId())
                    .findFirst();
            if (dbTeam == null) {
                DbTeamEntity newDbTeam = new DbTeamEntity();
                if (team.getName() != null) {
                    newDbTeam.name = team.getName();
                } else {
                    newDbTeam.name = team.getId();
                }
                newDbTeam.teamId = team.getId();
                // 0：普通群组  1：官方群组  2:----> 讨论组
                if (team.getExtension().equals("1")) {
                    newDbTeam.teamType = 1;
                } else if (team.getType() == TeamTypeEnum.Normal) {
                    newDbTeam.teamType = 2;
                } else {
                    newDbTeam.teamType = 0;
                }
                dbManager.save(newDbTeam);
                LogUtils.d("保存数据");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed selection is ignored entirely, whatever the request code.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_CREATE_NORMAL_TEAM) {
            ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            if (selected != null && !selected.isEmpty()) {
                selectedAccounts.clear();
                selectedAccounts.addAll(selected);
                // Creates a discussion group named from the selected accounts by
                // TeamUtils.getDiscussName, with the same limit of 50 that the selection option
                // was opened with.
                TeamCreateHelper.createNormalTeam(NewTeamListActivity.this, selectedAccounts, 50, TeamUtils.getDiscussName(selected), null);
            } else {
                // An empty or missing selection does not create anything; it only shows this
                // toast.
                Toast.makeText(this, "请选择至少一个联系人！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CREATE_ADVANCED_TEAM) {
            ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            if (selected != null && !selected.isEmpty()) {
                selectedAccounts.clear();
                selectedAccounts.addAll(selected);
                TeamCreateHelper.createAdvancedTeam(NewTeamListActivity.this, selectedAccounts, 500);
            } else {
                Toast.makeText(this, "请选择至少一个联系人！", Toast.LENGTH_SHORT).show();
            }
        }
    }

    static class ViewHolder {
        TextView titleText;
        RoundImageView avatarImage;
    }

    /*=========================== Popup Menu ===========================*/

    private void showPopupMenu(Context context, View targetView, String sessionId, SessionTypeEnum sessionType) {
        // popup menu
        if (popupMenu == null) {
            popupMenuItems = new ArrayList<>();
            popupMenu = new NIMPopupMenu(context, popupMenuItems, menuItemClickListener);
        }
        popupMenuItems.clear();
        popupMenuItems.addAll(buildPopupMenuItems(context, sessionId, sessionType));
        popupMenu.notifyData();
        popupMenu.show(targetView);
    }

    /**
     * The tags 0, 1 and 2 given here are the keys that menuItemClickListener switches on, so a tag
     * and its case have to change together.
     */
    private static List<PopupMenuItem> buildPopupMenuItems(Context context, String sessionId, SessionTypeEnum sessionType) {
        List<PopupMenuItem> popuMenus = new ArrayList<>();
        popuMenus.add(new PopupMenuItem(context, 0, sessionId, sessionType, "添加群", R.drawable.add_advance_team));
        popuMenus.add(new PopupMenuItem(context, 1, sessionId, sessionType, "创建群", R.drawable.create_advance_team));
        popuMenus.add(new PopupMenuItem(context, 2, sessionId, sessionType, "创建讨论组", R.drawable.create_normal_team));
        return popuMenus;
    }

    private NIMPopupMenu.MenuItemClickListener menuItemClickListener = new NIMPopupMenu.MenuItemClickListener() {
        @Override
        public void onItemClick(PopupMenuItem item) {
            switch (item.getTag()) {
                case 0: // 添加群
                    AdvancedTeamSearchActivity.start(NewTeamListActivity.this);
                    break;
                case 1: // 创建群
                    // Advanced team creation is gated by TeamUtils.isCanCreateAdvanceTeam. When
                    // that check fails, only a hint toast is shown and no selection screen opens.
                    if (TeamUtils.isCanCreateAdvanceTeam()) {
                        // create team
                        selectedAccounts.clear();
                        // The buffer is cleared first so that the selection option starts from an
                        // empty list, with a limit of 500.
                        ContactSelectActivity.Option option = TeamHelper.getCreateContactSelectOption(selectedAccounts, 500);
                        ContactSelectActivity.startActivity(NewTeamListActivity.this, option, true);
                    } else {
                        ToolUtils.toast(R.string.label_create_advace_team_size_over_hint);
                    }
                    break;
                case 2: // 创建讨论组
                    selectedAccounts.clear();
                    ContactSelectActivity.Option normalOption = TeamHelper.getCreateContactSelectOption(selectedAccounts, 50);
                    normalOption.title = "邀请组成员";
                    // Started with REQUEST_CREATE_NORMAL_TEAM, so the selection result returns to
                    // onActivityResult, which creates the discussion group.
                    NimUIKit.startContactSelect(NewTeamListActivity.this, normalOption, REQUEST_CREATE_NORMAL_TEAM);
                    break;
                default:
                    break;

            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the top-right view is handled. Clicks on any other view registered with this
        // listener do nothing.
        switch (v.getId()) {
            case R.id.top_right_textview:
                showPopupMenu(this, v, null, null);
                break;
        }
    }

    /*=========================== Popup Menu =========================== end */

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
