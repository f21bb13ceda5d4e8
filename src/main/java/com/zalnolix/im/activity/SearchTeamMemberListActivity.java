/*
 * Lets the user search one team's members by keyword and pick one. A team whose type resolves to 0
 * is searched from members read out of the local database when the team loads. Any other team is
 * searched from the member list held by TeamDataCache, which is fetched on the first search. Each
 * text change feeds the whole input into onKeywordChanged, which either clears the shared
 * searchResults list or rebuilds it and refreshes the adapter. A tapped result is either handed
 * back to the caller as an @-mention or opened as a user profile, depending on the from_state
 * extra.
 */
package com.zalnolix.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.common.utils.ToastUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.SearchTeamMemberAdapter;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contact.activity.NewUserProfileActivity;
import com.zalnolix.im.db.DbTeamMemberHelper;
import com.zalnolix.im.entity.CustomTeamMember;
import com.zalnolix.im.entity.IntentProtocol;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.uinfo.UserInfoHelper;
import com.zalnolix.im.util.TeamUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchTeamMemberListActivity extends BaseActivity implements View.OnClickListener {
    private final static int PAGE_SIZE = 20;
    private final static String EXTRA_TEAM_ID = "intent_extra_team_id";

    /**
     * teamId is read again from the intent on every loadTeam. pendingKeyword is only consumed and
     * reset by flushPendingKeyword.
     */
    private String teamId, pendingKeyword;
    private EditText searchEditText;
    private SearchTeamMemberAdapter searchAdapter;
    private ListView searchResultList;
    private SessionTypeEnum sessionType;
    /**
     * Member list from TeamDataCache. loadTeam resets it to null, so the next search of a
     * non-local team fetches it again.
     */
    private List<TeamMember> teamMembers;
    /**
     * 1 means the caller wants an @-mention result. 0, the default when the extra is absent (as
     * with start), opens a profile instead.
     */
    private int fromState;
    private TextView emptyText;
    private RelativeLayout searchLayout;
    /**
     * Members read from the database. The list is replaced only when the team type is 0.
     */
    private List<CustomTeamMember> teamMemberCache = new ArrayList<CustomTeamMember>();
    /**
     * Stays -1 until loadTeam finds the team in TeamDataCache. Only 0 selects the local-database
     * search.
     */
    private int teamType = -1;

    private List<CustomTeamMember> searchResults = new ArrayList<>();//根据关键字过滤出的群成员数据

    public static void start(Context context, String teamid) {
        Intent intent = new Intent();
        intent.setClass(context, SearchTeamMemberListActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamid);
        context.startActivity(intent);
    }

    /**
     * Unlike start, this passes from_state, so when status is 1 the caller receives the picked
     * member through onActivityResult.
     */
    public static void startForActivity(Activity context, String teamid, int status, int reqestcode) {
        Intent intent = new Intent();
        intent.setClass(context, SearchTeamMemberListActivity.class);
        intent.putExtra(EXTRA_TEAM_ID, teamid);
        intent.putExtra("from_state", status);
        context.startActivityForResult(intent, reqestcode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.team_member_search_list_activity);
        // initResultList must run before loadTeam, because loadTeam ends in clearResults, which
        // uses the adapter created there.
        readFromState();
        initResultList();
        loadTeam();
        initSearchInput();
    }

    private void readFromState() {
        final Intent intent = getIntent();
        if (intent != null) {
            fromState = getIntent().getIntExtra("from_state", 0);
        }
    }

    private void initSearchInput() {
        findViewById(R.id.clear_edit).setOnClickListener(this);
        searchEditText = (EditText) findId(R.id.et_search_member);
        if (searchEditText != null) {
            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every change, deletions included, re-runs the search on the full current
                    // text rather than on the changed span.
                    onKeywordChanged(searchEditText.getText().toString());
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Hides the list once the box is empty, so its empty view doesn't appear when
                    // there is no keyword.
                    if (s.toString().length() == 0) {
                        searchResultList.setVisibility(View.GONE);
                    } else {
                        searchResultList.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets loadTeam read the new team id instead of reloading the
        // old team.
        setIntent(intent);
        loadTeam();
    }

    private void loadTeam() {
        teamId = getIntent().getStringExtra(EXTRA_TEAM_ID);
        teamMembers = null;
        if (teamId != null) {
            Team mTeam = TeamDataCache.getInstance().getTeamById(teamId);
            if (mTeam != null) {
                teamType = TeamUtils.getTeamType(mTeam);
                if (teamType == 0) {
                    teamMemberCache = DbTeamMemberHelper.getAllCustomTeamMember(teamId);
                    if (teamMemberCache != null) {
                        LogUtils.d("从数据库查询府群成员数量" + teamMemberCache.size());
                    }
                }
            }
        }
        clearResults();
    }

    private void initResultList() {
        findViewById(R.id.tv_cancel_search).setOnClickListener(this);
        searchResultList = (ListView) findViewById(R.id.elv_search_result);
        searchResultList.setVisibility(View.GONE);
        // The list shows this view when the adapter has no rows, such as after a whitespace-only
        // keyword or a search with no match.
        searchResultList.setEmptyView(LayoutInflater.from(this).inflate(R.layout.message_search_empty_view, null));
        searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {//点击了某一个查询结果数据
                showKeyboard(false);
                CustomTeamMember customTeamMember = (CustomTeamMember) parent.getAdapter().getItem(position);
                // Rows without an account are ignored and the screen stays open.
                if (customTeamMember == null || customTeamMember.account == null)
                    return;
                if (fromState == 1) {//from_state=1来自群组@某人的标记
                    Intent intent = new Intent();
                    IntentProtocol intentProtocol = new IntentProtocol();
                    // For team nick Ann, the caller receives hintText "@Ann " and the account with
                    // one space appended, so both end in a space.
                    intentProtocol.account = customTeamMember.account + " ";
                    intentProtocol.hintText = "@" + customTeamMember.getTeamNick() + " ";
                    intent.putExtra("intent", intentProtocol);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    NewUserProfileActivity.start(SearchTeamMemberListActivity.this, customTeamMember.account);
                    finish();
                }
            }
        });
        searchAdapter = new SearchTeamMemberAdapter(this, searchResults, "");
        searchResultList.setAdapter(searchAdapter);
    }

    @Override
    public void onBackPressed() {
        showKeyboard(false);
        // A back press still reports RESULT_OK, but without a data intent carrying the "intent"
        // extra.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
        finish();
    }

    private void onKeywordChanged(String newText) {
        if (TextUtils.isEmpty(newText)) {
            searchResultList.setVisibility(View.GONE);
            clearResults();
            return;
        }
        if (TextUtils.isEmpty(newText.trim())) {//关键字只有空格时,不查询
            searchResults.clear();
            searchAdapter.notifyDataSetChanged();
            // The list stays visible so its empty view appears, unlike the fully empty case, which
            // hides the list.
            searchResultList.setVisibility(View.VISIBLE);
        } else {
            doSearch(newText, false);
        }
    }

    public void doSearch(String query, boolean immediately) {
        // This lowercasing pairs with matchesKeyword lowercasing the name, so matching ignores
        // case. For example, query "AN" becomes "an", nick "Ann" becomes "ann", and the nick
        // matches.
        query = query.toLowerCase();
        if (teamType == 0) {//府群:查询数据库缓存的成员列表
            LogUtils.d("执行府群成员搜索---");
            searchLocalMembers(query);
        } else {
            searchTeamMembers(query);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true only when a pending empty keyword cleared the results. A non-empty keyword is
     * searched instead. Either way the pending value is dropped, so it runs once.
     */
    private boolean flushPendingKeyword() {
        boolean emptyKeyword = false;
        if (pendingKeyword != null) {
            if (pendingKeyword.length() == 0) {
                clearResults();
                emptyKeyword = true;
            } else {
                doSearch(pendingKeyword, false);
            }
            pendingKeyword = null;
        }

        return emptyKeyword;
    }

    private ArrayList<CustomTeamMember> searchLocalMembers(String query) {
        // Each search rebuilds searchResults from scratch, so earlier matches never carry over.
        if (searchResults != null && searchResults.size() > 0) {
            searchResults.clear();
        }
        if (teamMemberCache != null && teamMemberCache.size() > 0) {
            for (int i = 0; i < teamMemberCache.size(); i++) {
                CustomTeamMember customTeamMember = teamMemberCache.get(i);
                if (customTeamMember == null)
                    continue;
                // The else-if adds a member at most once, even when both the team nick and the
                // user name match.
                if (matchesKeyword(customTeamMember.getTeamNick(), query)) {
                    searchResults.add(customTeamMember);
                } else if (matchesKeyword(UserInfoHelper.getUserName(customTeamMember.getAccount()), query)) {
                    searchResults.add(customTeamMember);
                }
            }
        }
        LogUtils.d("府群搜索数量结果>>>>" + searchResults.size());
        Log.i("search===", "searchCustomResultList.size():" + searchResults.size());
        // Each search that finds nothing shows this toast, so it can repeat on successive
        // keystrokes.
        if (searchResults.size() == 0) {
            ToastUtils.showLongToast(this, "很抱歉，没有搜索到好友" + query);
        }
        searchAdapter.setList(searchResults);
        searchAdapter.notifyDataSetChanged();
        return null;
    }

    private ArrayList<CustomTeamMember> searchTeamMembers(String query) {
        if (searchResults != null && searchResults.size() > 0) {
            searchResults.clear();
        }
        // Fetched on the first search and reused for every later search of the same team.
        if (teamMembers == null) {
            teamMembers = TeamDataCache.getInstance().getTeamMemberListById(teamId);
        }
        if (teamMembers != null) {
            for (TeamMember teamMember : teamMembers) {
                if (teamMember == null) {
                    continue;
                }
                if (matchesKeyword(teamMember.getTeamNick(), query)) {//匹配群昵称
                    // TeamMember rows are converted to CustomTeamMember, so both search paths give
                    // the adapter the same element type.
                    searchResults.add(CustomTeamMember.convertMember(teamId, teamMember));
                } else if (matchesKeyword(UserInfoHelper.getUserName(teamMember.getAccount()), query)) {//匹配用户名
                    searchResults.add(CustomTeamMember.convertMember(teamId, teamMember));
                }
            }
            LogUtils.d("搜索出的成员数量" + searchResults.size());
            if (searchResults.size() == 0) {
                ToastUtils.showLongToast(this, "很抱歉，没有搜索到好友" + query);
            }
            searchAdapter.setList(searchResults);
            searchAdapter.notifyDataSetChanged();
        }
        return null;
    }

    private boolean matchesKeyword(String name, String keyword) {
        // Null or empty names never match, so a member without a team nick falls through to the
        // user-name check.
        if (TextUtils.isEmpty(name))
            return false;
        return name.toLowerCase().contains(keyword);
    }

    /**
     * loadTeam also calls this, so switching teams through onNewIntent drops the previous team's
     * results.
     */
    private void clearResults() {
        searchResults.clear();
        searchAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_edit://清除输入框
                // Setting empty text fires the watcher, which hides the list and clears the
                // results through onKeywordChanged.
                searchEditText.setText("");
                searchEditText.requestFocus();
                break;
            case R.id.tv_cancel_search:
                // Finishes without calling setResult, unlike onBackPressed.
                searchEditText.clearFocus();
                showKeyboard(false);
                finish();
                break;
        }
    }
}
