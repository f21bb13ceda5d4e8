/*
 * Shows the user's chat teams in two lists, advanced teams on top and normal (discussion) teams
 * below, and opens a team session when a row is tapped. On creation the lists are filled from
 * TeamDataCache, and on every resume TeamService is queried again. Both paths empty the four
 * shared lists and pass the teams through handleTeamData, which sorts them into groups, orders
 * them and refreshes the adapters, section labels and title count. A popup menu on the top-right
 * view opens team search or a contact selector, and onActivityResult turns the chosen accounts
 * into a new normal or advanced team.
 */
package com.zalnolix.im.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonSyntaxException;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.common.ui.popupmenu.NIMPopupMenu;
import com.zalnolix.im.common.ui.popupmenu.PopupMenuItem;
import com.zalnolix.im.contact.core.query.TextComparator;
import com.zalnolix.im.contact_selector.activity.ContactSelectActivity;
import com.zalnolix.im.dbentity.DbTeamEntity;
import com.zalnolix.im.main.helper.TeamCreateHelper;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.team.activity.AdvancedTeamSearchActivity;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.team.helper.TeamHelper;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.view.CustomListView;
import com.zalnolix.im.view.RoundImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

public class TeamListActivity extends TActionActivity implements View.OnClickListener{

    //群列表，分为高级群和普通群

    private final static String EXTRA_DATA_ITEM_TYPES = "EXTRA_DATA_ITEM_TYPES";

    private CustomListView advanceTeamListView;
    private CustomListView discussTeamListview;
    private MyAdapter listAdapter;
    private MyAdapter discussListAdapter;
    /**
     * Rows of the upper list. After handleTeamData it holds official teams, then system teams,
     * then ordinary advanced teams. The adapters keep references to these list objects, so they
     * are only cleared and refilled, never reassigned.
     */
    List<Team> result = new ArrayList<>();
    /**
     * Non-official system teams, sorted by myComparator, with the official teams then inserted in
     * front; it only serves to build the head of result.
     */
    List<Team> systemTeams = new ArrayList<>();
    /**
     * Normal-type teams, shown in the lower list.
     */
    List<Team> discussResult = new ArrayList<>();
    /**
     * Official system teams, kept in the order the team source returned them.
     */
    List<Team> officialResult = new ArrayList<>();
    private int itemType;
    private String title;
    private TextView myAdvanceTeamText;
    private TextView myDiscussTeamText;
    private DbManager dbManager;


    /**
     * Callers pass the team-type value under EXTRA_DATA_ITEM_TYPES; onCreate reads it back into
     * itemType.
     */
    public static final void start(Context context,int teamTypes){
        Intent intent = new Intent();
        intent.setClass(context, TeamListActivity.class);
        intent.putExtra(EXTRA_DATA_ITEM_TYPES, teamTypes);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent carries no type extra, the fixed default value is used.
        itemType = getIntent().getIntExtra(EXTRA_DATA_ITEM_TYPES, 131074);
        setContentView(R.layout.group_list_activity);
        // Kept in a field because handleTeamData rebuilds the title from it with the team count
        // appended.
        title = "悠客群组";
        setTitle(title);
        findTopViews();
        listAdapter = new MyAdapter(this,result);
        discussListAdapter = new MyAdapter(this,discussResult);
        advanceTeamListView.setAdapter(listAdapter);
        discussTeamListview.setAdapter(discussListAdapter);
        // Fills the lists from the local team cache first; onResume then reloads from TeamService
        // and a successful result replaces them.
        getDataCache();
        advanceTeamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are Team objects taken from the adapter list, so the tapped team's id opens
                // its team session.
                Team team = (Team) parent.getItemAtPosition(position);
                SessionHelper.startTeamSession(TeamListActivity.this, team.getId());
            }
        });
        discussTeamListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Team team = (Team) parent.getItemAtPosition(position);
                SessionHelper.startTeamSession(TeamListActivity.this, team.getId());
            }
        });
    }

    /**
     * Clears every list before filling, since handleTeamData only appends and would otherwise
     * duplicate rows.
     */
    private void getDataCache(){
        clearList();
        List<Team> teams = TeamDataCache.getInstance().queryTeamList();
        if(teams != null && teams.size() > 0){
            TLog.log("teams 数量"+teams.size());
        }
        handleTeamData(teams);
    }


    private void findTopViews(){
        // topRightText comes from the base activity and is only wired up when it exists; its click
        // opens the popup menu through onClick.
        if (topRightText!=null) {
            topRightText.setBackgroundResource(R.drawable.menu_background);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setOnClickListener(this);
        }
        //高级群
        advanceTeamListView = (CustomListView) findViewById(R.id.group_list);
        //讨论组
        discussTeamListview = (CustomListView) findViewById(R.id.discuss_group_list);

        myAdvanceTeamText = (TextView) findViewById(R.id.tv_my_team);
        myDiscussTeamText = (TextView) findViewById(R.id.tv_my_discuss_team);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen shows the progress indicator and queries the team list again,
        // so teams created or left elsewhere appear here.
        loadingProgressShow();
        getTeamList();
    }

    private void clearList(){
        result.clear();
        discussResult.clear();
        systemTeams.clear();
        officialResult.clear();
    }

    /**
     * Every callback path dismisses the progress indicator. When the query fails, throws or yields
     * null, the lists keep whatever they already held, such as the cached data from onCreate.
     */
    private void getTeamList(){
        NIMClient.getService(TeamService.class).queryTeamList().
                setCallback(new RequestCallbackWrapper<List<Team>>() {
                    @Override
                    public void onFailed(int i) {
                        super.onFailed(i);
                        loadingProgressDismiss();
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        super.onException(throwable);
                        loadingProgressDismiss();
                    }

                    @Override
                    public void onResult(int code, List<Team> teams, Throwable throwable) {
                        loadingProgressDismiss();
                        if (teams != null) {
                            // Emptied here so the service result replaces the cached data instead of adding to it.
                            clearList();
                            handleTeamData(teams);
                        }
                    }
                });
    }

    /**
     * Normal teams go to discussResult. Advanced teams are split by the JSON in their server
     * extension: without sys set they go to result, and with sys set they go to officialResult or
     * systemTeams depending on official. Teams of any other type are not added to any list. A null
     * or empty input skips the grouping but still refreshes the adapters, labels and title.
     */
    private void handleTeamData(List<Team> teams){
        if(teams != null && teams.size() > 0){
            TLog.log("获取到群组列表"+teams.size());
            for(Team t:teams){
                if(t.getType() == TeamTypeEnum.Normal) { // 普通群
                    discussResult.add(t);
                }else {
                    String extServer = t.getExtServer();
                    EXTServer exServer = null;
                    try {
                        // A malformed extension is only logged. exServer then stays null, and the
                        // team is treated as an ordinary advanced team.
                        exServer = GsonUtils.from(extServer, EXTServer.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // An empty extension, a failed parse or sys == false all count as an ordinary
                    // advanced team.
                    if(t.getType() == TeamTypeEnum.Advanced
                            && (TextUtils.isEmpty(extServer) || exServer == null || !exServer.sys)){
                        result.add(t);
                    }else if(t.getType() == TeamTypeEnum.Advanced && !TextUtils.isEmpty(t.getExtServer())
                            && !TextUtils.isEmpty(extServer) && exServer!=null && exServer.sys){
                        // Stores "1" in the team object's extension, the value getView compares
                        // against when choosing a default icon.
                        t.setExtension("1");
                        if (exServer.official) {
                            officialResult.add(t);
                            TLog.log("官方群"+t.getName());
                        } else {
                            systemTeams.add(t);
                            TLog.log("系统群"+t.getName());
                        }
                    }
                }
            }
        }
        // Example: official [O1], system [Sb, Sa] and ordinary [Cy, Cx] give systemTeams = [O1,
        // Sa, Sb] here and then result = [O1, Sa, Sb, Cx, Cy].
        if(systemTeams!=null) {
            Collections.sort(systemTeams, myComparator);
            systemTeams.addAll(0, officialResult);
        }
        if(listAdapter != null){
            Collections.sort(result, myComparator);
            // Inserting the same objects that systemTeams holds is why clearList must empty result
            // and systemTeams together before the next fill.
            result.addAll(0,systemTeams);
            listAdapter.notifyDataSetChanged();
        }
        if(discussListAdapter != null){
            Collections.sort(discussResult, myComparator);
            discussListAdapter.notifyDataSetChanged();
        }
        // Each section label is hidden while its list is empty.
        if(result !=null && result.size() == 0){
            myAdvanceTeamText.setVisibility(View.GONE);
        }else {
            myAdvanceTeamText.setVisibility(View.VISIBLE);
        }

        if(discussResult!=null && discussResult.size() ==0){
            myDiscussTeamText.setVisibility(View.GONE);
        }else {
            myDiscussTeamText.setVisibility(View.VISIBLE);
        }
        if(topCenterText!=null && listAdapter !=null && discussListAdapter!=null){
            // The title shows the total of both lists, e.g. 5 advanced and 3 normal teams give the
            // title followed by "(8)".
            int count = listAdapter.getCount()+discussListAdapter.getCount();
            String big = title +"("+count+")";
            topCenterText.setText(big);
        }
    }

    /**
     * 保存群组数据到本地数据库
     */
    private void saveTeamToDb(Team team){
        try {
            DbTeamEntity db =(DbTeamEntity) dbManager.selector(DbTeamEntity.class).where("teamId","=",team.getId()).findFirst();
            if(db==null){
                db = new DbTeamEntity();
                if(team.getName() != null){
                    db.name = team.getName();
                }else {
                    db.name = team.getId();
                }
                db.teamId = team.getId();
                if(team.getExtension().equals("1")){
                    db.teamType = 1;
                }else {
                    if(team.getType() == TeamTypeEnum.Normal){
                        db.teamType = 2;
                    }else {
                        db.teamType = 0;
                    }
                }
                dbManager.save(db);
                TLog.log("保存数据");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Request codes that tell onActivityResult which contact selection has returned.
     */
    private final static int REQUEST_CODE_NORMAL = 1000;
    private final static int REQUEST_CODE_ADVANCED = 1001;
    /**
     * The stub, failure and empty-URI cases all show the same default system-team drawable, and
     * loaded icons are cached in memory and on disk.
     */
    private DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.system_team_default_img)
            .showImageOnFail(R.drawable.system_team_default_img)
            .imageScaleType(ImageScaleType.EXACTLY).
            showImageForEmptyUri(R.drawable.system_team_default_img)
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .build();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled selections return early, so data is only read when the selector reported
        // RESULT_OK.
        if (resultCode != RESULT_OK)
            return;

        if (requestCode == REQUEST_CODE_NORMAL) {
            // The selector returns the chosen accounts under "RESULT_DATA". They are copied into
            // memberAccounts before the helper is called.
            final ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            if (selected != null && !selected.isEmpty()) {
                memberAccounts.clear();
                memberAccounts.addAll(selected);
                // Normal teams are created with a 50-member limit and advanced teams below with
                // 500, the same limits passed to the selector in the menu listener.
                TeamCreateHelper.createNormalTeam(TeamListActivity.this, memberAccounts, 50, null);
            } else {
                Toast.makeText(TeamListActivity.this, "请选择至少一个联系人！", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_CODE_ADVANCED) {
            final ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            if (selected != null && !selected.isEmpty()) {
                memberAccounts.clear();
                memberAccounts.addAll(selected);
                TeamCreateHelper.createAdvancedTeam(TeamListActivity.this,memberAccounts,500);
            } else {
                Toast.makeText(TeamListActivity.this, "请选择至少一个联系人！", Toast.LENGTH_SHORT).show();
            }
        }
    }


    private ArrayList<String> memberAccounts = new ArrayList<>();

    private NIMPopupMenu popupMenu;
    /**
     * Static and created together with popupMenu on first use; initPopuptWindow refills it in
     * place before each show, because the menu was built around this list object.
     */
    private static List<PopupMenuItem> menuItemList;
    private NIMPopupMenu.MenuItemClickListener listener = new NIMPopupMenu.MenuItemClickListener() {
        @Override
        public void onItemClick(PopupMenuItem item) {
            // The tags 0, 1 and 2 here must match the tags given to the items in getMoreMenuItems.
            switch (item.getTag()) {
                case 0:
                    //搜索
                    AdvancedTeamSearchActivity.start(TeamListActivity.this);
                    break;
                case 1:
                    // Opens the selector only when TeamUtils allows another advanced team;
                    // otherwise a hint toast is shown.
                    if(TeamUtils.isCanCreateAdvanceTeam()){
                        memberAccounts.clear();
                        ContactSelectActivity.Option advancedOption = TeamHelper.getCreateContactSelectOption(memberAccounts, 500);
                        NimUIKit.startContactSelect(TeamListActivity.this, advancedOption, REQUEST_CODE_ADVANCED);
                    }else {
                        ToastUtils.showShortToast(TeamListActivity.this, R.string.label_create_advace_team_size_over_hint);
                    }
                    break;
                case 2:
                    // memberAccounts is emptied before it is handed to the selector option, so no
                    // accounts from an earlier selection are carried in.
                    memberAccounts.clear();
                    ContactSelectActivity.Option option = TeamHelper.getCreateContactSelectOption(memberAccounts, 50);
                    option.title = "邀请组成员";
                    NimUIKit.startContactSelect(TeamListActivity.this, option, REQUEST_CODE_NORMAL);
                    break;

            }
        }
    };

    /**
     * Builds the menu once, then refreshes its items and calls notifyData on every open before
     * showing it anchored to the clicked view.
     */
    private void initPopuptWindow(Context mContext, View v, String sessionId, SessionTypeEnum sessionType) {
        if (popupMenu == null) {
            menuItemList = new ArrayList<>();
            popupMenu = new NIMPopupMenu(mContext, menuItemList, listener);
        }
        menuItemList.clear();
        menuItemList.addAll(getMoreMenuItems(mContext,sessionId, sessionType));
        popupMenu.notifyData();
        popupMenu.show(v);
    }

    /**
     * A fresh list of the three items (search, create advanced team, create discussion group) is
     * built on each call.
     */
    private static List<PopupMenuItem> getMoreMenuItems(Context context,String sessionId, SessionTypeEnum sessionType) {
        List<PopupMenuItem> moreMeunItems = new ArrayList<>();
        moreMeunItems.add(new PopupMenuItem(context,0, sessionId, sessionType, "搜索悠客群"));
        moreMeunItems.add(new PopupMenuItem(context,1, sessionId, sessionType, "创建悠客群"));
        moreMeunItems.add(new PopupMenuItem(context,2, sessionId, sessionType, "创建讨论组"));
        return moreMeunItems;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.top_right_textview:
                initPopuptWindow(this, v, null, null);
                break;
            default:
                break;
        }
    }

    /**
     * Adapter over one of the activity's shared lists. It reads the list on each call and never
     * copies it, so notifyDataSetChanged after the list is changed in place is enough to refresh.
     */
    class MyAdapter extends BaseAdapter{

        private final List<Team> list;
        private final LayoutInflater inflater;

        public MyAdapter(Context context,List<Team> list){
            this.inflater = LayoutInflater.from(context);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Holder holder;
            if(convertView == null){
                holder = new Holder();
                convertView = inflater.inflate(R.layout.item_team_list,null);
                holder.imgView = (RoundImageView) convertView.findViewById(R.id.img);
                holder.teamNameTv = (TextView) convertView.findViewById(R.id.team_name);
                convertView.setTag(holder);
            }else {
                holder = (Holder) convertView.getTag();
            }

            // The extension JSON is parsed again per row to find the icon URL. A parse error only
            // logs and falls back to the default drawable.
            Team t =(Team) getItem(position);
            if(t != null) {
                String extserver = t.getExtServer();
                EXTServer exServer = null;
                try {
                     exServer = GsonUtils.from(extserver, EXTServer.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    TLog.log("群列表解析数据错误");
                }
                // Blank or whitespace-only names fall back to the team id.
                if (t.getName() != null && !t.getName().trim().equals("")) {
                    if(t.getName()!=null) {
                        holder.teamNameTv.setText(t.getName());
                    }
                } else {
                    holder.teamNameTv.setText(t.getId());
                }
                if(t.getType() == TeamTypeEnum.Normal){// 普通群
                    holder.imgView.setImageResource(R.drawable.ic_secretary_team);
                }else if(t.getType() == TeamTypeEnum.Advanced){
                    if (exServer != null && !TextUtils.isEmpty(exServer.icon)) {
                        // The default drawable is set before loading, so a recycled row does not
                        // keep another team's icon while the URL loads.
                        holder.imgView.setImageResource(R.drawable.ic_advanced_team);
                        ImageLoader.getInstance().displayImage(exServer.icon, holder.imgView, displayImageOptions);
                    } else {
                        holder.imgView.setImageResource(R.drawable.ic_advanced_team);
                    }
                }else {
                    if(t.getExtension().equals("1")){
                        if (exServer != null && !TextUtils.isEmpty(exServer.icon)) {
                            holder.imgView.setImageResource(R.drawable.system_team_default_img);
                            ImageLoader.getInstance().displayImage(exServer.icon, holder.imgView, displayImageOptions);
                        }else {
                            holder.imgView.setImageResource(R.drawable.system_team_default_img);
                        }
                    }
                }
            }
            return convertView;
        }
    }

    static class Holder{
        /**
         * Views looked up once per inflated row and reused on recycling.
         */
        TextView teamNameTv;
        RoundImageView imgView;
    }

    /**
     * 扩展字段，官方群、系统群标识
     */
    class EXTServer{
        /**
         * Gson fills these fields from the team's server extension JSON: sys marks a system team,
         * official marks a system team as official, and icon is an image URL for the row.
         */
        public boolean official;
        public boolean sys;
        public String icon;
    }

    /**
     * Orders teams case-insensitively by name through TextComparator, using the team id in place
     * of a null name on either side.
     */
    private Comparator<Team>myComparator = new Comparator<Team>() {
        @Override
        public int compare(Team lhs, Team rhs) {
            int result;
            if (lhs.getName() != null) {
                if (rhs.getName() != null) {
                    result = TextComparator.compareIgnoreCase(lhs.getName(), rhs.getName());
                } else {
                    result = TextComparator.compareIgnoreCase(lhs.getName(), rhs.getId());
                }
            } else {
                // Example: lhs has no name and id "1024", rhs is named "abc", so "1024" is
                // compared with "abc".
                if (rhs.getName() != null) {
                    result = TextComparator.compareIgnoreCase(lhs.getId(), rhs.getName());
                } else {
                    result = TextComparator.compareIgnoreCase(lhs.getId(), rhs.getId());
                }
            }
            return result;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
