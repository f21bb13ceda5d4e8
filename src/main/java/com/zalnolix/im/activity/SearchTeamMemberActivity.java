/*
 * Searches one team's members by a typed keyword and shows the matches in an expandable list
 * grouped by role. Each edit of the search box runs searchByKeyword. For a non-blank keyword, the
 * keyword is lowercased and matched as a substring against team nickname or user name. The members
 * come from the local database when TeamUtils reports team type 0, and from TeamDataCache
 * otherwise. Matches are regrouped into mProtocols, which backs NewTeamMemberAdapter, and then the
 * groups are expanded and the adapter refreshed. Tapping a member opens its info screen, and
 * leaving by back reports RESULT_OK to a caller that used startForActivity.
 */
package com.zalnolix.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.NewTeamMemberAdapter;
import com.zalnolix.im.common.activity.TActionActivity;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.entity.CustomTeamMember;
import com.zalnolix.im.entity.TeamMemberProtocol;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.util.IntentUtils;
import com.zalnolix.im.util.TLog;
import com.zalnolix.im.util.TeamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群成员搜索页面
 */
public class SearchTeamMemberActivity extends TActionActivity implements View.OnClickListener {
    /**
     * Extra key under which start and startForActivity pass the team id that handleIntent reads
     * back.
     */
    private static final String INTENT_EXTRA_TEAM_ID = "intent_extra_team_id";
    /**
     * Display groups fed to the adapter; cleared and refilled in place on each search and never
     * reassigned, so notifyDataSetChanged is enough to refresh the list.
     */
    private List<TeamMemberProtocol> mProtocols = new ArrayList<>();
    private static final int SEARCH_COUNT = 20;
    private String teamid;
    private List<CustomTeamMember> memberlist = new ArrayList<>();
    /**
     * Stays -1 until handleIntent finds the team; the value 0 routes searches to the
     * database-backed list in filterSysteam.
     */
    private int teamType = -1;
    private EditText searchKey;
    private ExpandableListView mListView;
    private NewTeamMemberAdapter mAdapter;
    private String pendingText;
    
    private List<TeamMember> searchResultList = new ArrayList<>();
    private List<CustomTeamMember> searchCustomResultList = new ArrayList<>();

    private SessionTypeEnum sessionType;
    /**
     * Cached TeamDataCache members for filterUids; handleIntent sets it to null so that a new team
     * id forces a fresh fetch.
     */
    private List<TeamMember> members;

    /**
     * Opens the search for one team id, which handleIntent later reads from the intent.
     */
    public static final void start(Context context,String teamid) {
        Intent intent = new Intent();
        intent.setClass(context, SearchTeamMemberActivity.class);
        intent.putExtra(INTENT_EXTRA_TEAM_ID, teamid);
        context.startActivity(intent);
    }
    
    /**
     * Same as start but launched for a result; onBackPressed sets RESULT_OK, while the cancel
     * button finishes without a result, so the caller gets RESULT_CANCELED.
     */
    public static void startForActivity(Activity context,String teamid,int reqestcode){
    	 Intent intent = new Intent();
         intent.setClass(context, SearchTeamMemberActivity.class);
         intent.putExtra(INTENT_EXTRA_TEAM_ID, teamid);
         context.startActivityForResult(intent,reqestcode);
    }
    /**
     * 视图加载
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_member_search_activity);
        // The list and adapter must exist before handleIntent, because handleIntent ends in
        // reset(), which calls mAdapter.notifyDataSetChanged.
        initSearchListView();
        handleIntent();
        showKeyboard(true);
        initView();
    }
    private void initView() {
    	findViewById(R.id.clear_edit).setOnClickListener(this);
    	searchKey=(EditText)findViewById(R.id.et_search_member);
        if (searchKey != null) {
        	// Every keystroke triggers a full search; afterTextChanged then hides the list
        	// whenever the box becomes empty.
        	searchKey.addTextChangedListener(new TextWatcher() {
    			public void onTextChanged(CharSequence s, int start,
    					int before, int count) {
    				searchByKeyword(searchKey.getText().toString());
    				TLog.log("变化了关键字");
    			}

    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count,
    					int after) {

    			}

    			@Override
    			public void afterTextChanged(Editable s) {
    				if (s.toString().length() == 0) {
    					mListView.setVisibility(View.GONE);
    				}else{
    					mListView.setVisibility(View.VISIBLE);
    				}
    			}

    		});
		}
		
	}
	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes handleIntent read the new team id rather than the one the activity was
        // first created with.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        teamid = getIntent().getStringExtra(INTENT_EXTRA_TEAM_ID);
        members = null;
        if (teamid != null) {
            Team team = TeamDataCache.getInstance().getTeamById(teamid);
            if (team != null) {
                teamType = TeamUtils.getTeamType(team);
                if (teamType == 0) {
                    // Type-0 searches use this database snapshot, loaded once per intent; other
                    // team types fetch members lazily in filterUids.
                    memberlist = DbManagerHelper.getAllCustomTeammember(teamid);
                    if(memberlist!=null){
                        TLog.log("从数据库查询府群成员数量"+memberlist.size());
                    }
                }
            }
        }
        reset();
    }

    private void initSearchListView() {
        findViewById(R.id.tv_cancle_search).setOnClickListener(this);
        mListView = (ExpandableListView) findViewById(R.id.elv_search_result);
        mListView.setVisibility(View.GONE);
        mListView.setEmptyView(LayoutInflater.from(this).inflate(R.layout.message_search_empty_view, null));
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                TLog.log("group点击");
                // Both role headers are built with viewsStyle 0, so tapping a header is consumed
                // here and never collapses its group.
                if (mProtocols != null && mProtocols.size() > 0 && groupPosition < mProtocols.size()) {
                    if (mProtocols.get(groupPosition).viewsStyle == 0) {
                        return true;
                    }
                }
                return false;
            }
        });



        mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // 跳转到联系人详情
                showKeyboard(false);
                IntentUtils.startTeamMemberInfoActivity(SearchTeamMemberActivity.this,mProtocols,groupPosition,childPosition,teamid);
                return true;
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change, including the start of a drag, hides the soft keyboard.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mAdapter = new NewTeamMemberAdapter(this, mProtocols,teamid,teamType);
        mListView.setAdapter(mAdapter);
    }
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so a caller started
        // through startForActivity receives RESULT_OK.
        setResult(RESULT_OK);
        super.onBackPressed();
        showKeyboard(false);
        finish();
    }
    /**
     * There are three cases. An empty keyword hides the list and resets. A whitespace-only keyword
     * such as "  " clears the groups and shows the list, so its empty view appears. Anything else
     * is searched as typed, without trimming.
     */
    private void searchByKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            mListView.setVisibility(View.GONE);
            reset();
        } else {
            if (TextUtils.isEmpty(keyword.trim())) {
                searchResultList.clear();
                mProtocols.clear();
                mAdapter.notifyDataSetChanged();
                mListView.setVisibility(View.VISIBLE);
            } else {
                doSearch(keyword, false);
            }
        }

    }
    public void doSearch(final String keyword, final boolean isAutoFirstItem) {
        // Lowercasing here pairs with match lowercasing each name, which makes the search
        // case-insensitive; for example, "LI" becomes "li" and matches "Alice". A trailing space
        // in the keyword is kept, so "li " only matches names that contain that space.
        final String query = keyword.toLowerCase();
        if(teamType==0){
            TLog.log("执行府群成员搜索---");
           filterSysteam(query);
        }else{
            TLog.log("执行其他非府群成员搜索---");
            filterUids(query);
        }

    }
    public void onDestroy() {
        super.onDestroy();
        showKeyboard(false);
    }
    /**
     * Replays a deferred keyword: an empty one resets and returns true, a non-empty one is
     * searched and returns false, and null does nothing.
     */
    private boolean onPend() {
        if (pendingText != null) {
            if (pendingText.length() == 0) {
                reset();
                pendingText = null;
                return true;
            }
            doSearch(pendingText, false);
            pendingText = null;
        }
        return false;
    }
    private ArrayList<CustomTeamMember> filterSysteam(String query) {
        if(searchCustomResultList!=null&&searchCustomResultList.size()>0){
            searchCustomResultList.clear();
        }
        // A member is added at most once, because the user name is checked only when the team
        // nickname fails to match.
        for (int i = 0; memberlist != null && i <memberlist.size(); i++) {
            CustomTeamMember cu = memberlist.get(i);
            if(cu!=null){
                if(match(cu.getTeamNick(),query)){
                    searchCustomResultList.add(cu);
                }else if(match(UserInfoHelper.getUserName(cu.getAccount()),query)){
                    searchCustomResultList.add(cu);
                }
            }
        }
        TLog.log("府群搜索数量结果>>>>"+searchCustomResultList.size());
        // TeamUtils regroups the matches into mProtocols; after the refresh, every group is
        // expanded so results show without tapping headers.
        TeamUtils.handleMemberList(mProtocols,searchCustomResultList);
        mAdapter.notifyDataSetChanged();
        //默认全部展开
        for(int i = 0; i < mAdapter.getGroupCount(); i++){
            mListView.expandGroup(i);
        }
        return null;
    }
    private ArrayList<CustomTeamMember> filterUids(String query) {
        if(searchResultList!=null&&searchResultList.size()>0){
            searchResultList.clear();
        }
        // Members are fetched once per team and reused for later queries. With none available, this
        // returns before handleMemberList, so mProtocols keeps its previous content.
        if (members == null) {
            members = TeamDataCache.getInstance().getTeamMemberListById(teamid);
        }
        if (members == null) {
            return null;
        }
        for (TeamMember item : members) {
            if(item!=null){
                // Same rule as filterSysteam: the team nickname is tried first and the user name
                // only as a fallback, so each member appears at most once.
                if(match(item.getTeamNick(),query)){
                    searchResultList.add(item);
                }else if(match(UserInfoHelper.getUserName(item.getAccount()),query)){
                    searchResultList.add(item);
                }
            }
        }
        TLog.log("搜索出的成员数量"+searchResultList.size());
        handleMemberList(searchResultList);

        return null;
    }
    private void handleMemberList(List<TeamMember> list) {
        // Without a cached team nothing is rebuilt, and the previous groups stay on screen.
        Team team = TeamDataCache.getInstance().getTeamById(teamid);
        if (team != null ) {
            if (mProtocols != null && mProtocols.size() > 0) {
                mProtocols.clear();
            }
            // Two headers are rebuilt in a fixed order: index 0 for owner and managers, index 1
            // for normal members, and members of any other type are left out. For example, owner
            // A, normal B and manager C give group 0 = [A, C] and group 1 = [B].
            TeamMemberProtocol proto1 = new TeamMemberProtocol();
            proto1.groupName = "管理者群主";
            proto1.viewsStyle = 0;
            mProtocols.add(proto1);
            TeamMemberProtocol proto2 = new TeamMemberProtocol();
            proto2.viewsStyle = 0;
            proto2.groupName = "群成员";
            mProtocols.add(proto2);
            // With no matches, both headers still exist but hold no members.
            if (list != null && list.size() > 0) {
                int size = list.size();
               for(int i=0;i<size;i++){
                   TeamMember t = list.get(i);
                   if (t.getType() == TeamMemberType.Manager || t.getType() == TeamMemberType.Owner) {
                       mProtocols.get(0).list.add(CustomTeamMember.convertMember(teamid,t));
                   } else if (t.getType() == TeamMemberType.Normal) {
                       mProtocols.get(1).list.add(CustomTeamMember.convertMember(teamid,t));
                   }
               }
            }
            for (int i = 0; i < mAdapter.getGroupCount(); i++) {
                mListView.expandGroup(i);
            }
            mAdapter.notifyDataSetChanged();

        }
    }
    /**
     * Case-insensitive substring test; the token arrives already lowercased from doSearch, and a
     * null or empty name never matches.
     */
    private boolean match(String value, String token) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        value = value.toLowerCase();
        return value.contains(token);
    }
    /**
     * Clears the uid-search matches and asks the adapter to redraw.
     */
    private void reset() {
        searchResultList.clear();
        mAdapter.notifyDataSetChanged();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_edit:
			// Setting empty text fires the watcher, so searchByKeyword("") hides the list and
			// resets; focus then returns to the box for a new query.
			searchKey.setText("");
			searchKey.requestFocus();
			break;
		case R.id.tv_cancle_search:
			finish();
			break;
		}
		
	}
}
