/*
 * Lists a team's announcements by showing the locally stored copy at once. It then posts the team
 * id to the announcement endpoint, replaces the stored rows with the server's list and shows that
 * list. Owners and managers get a publish button that opens the create screen. Others open details
 * in read-only mode. Loading runs in onResume, so the list refreshes each time the screen returns
 * to the foreground, including after publishing.
 */
package com.zalnolix.im.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.AnnounceAdapter;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.contants.HttpRequestURL;
import com.zalnolix.im.db.DbFileHelper;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.team.model.Announcement;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.TeamUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 群公告列表：先显示本地缓存，再从服务器取（最新在前）并缓存
 */
public class AdvancedTeamAnnounceActivity extends BaseActivity {

    /**
     * Request code for the create screen; the refresh after publishing comes from onResume.
     */
    private static final int REQUEST_CREATE = 101;

    private String teamId;
    private final List<Announcement> announcements = new ArrayList<>();
    private AnnounceAdapter adapter;
    private View emptyView;

    /**
     * The team id travels under the extra key "teamid", which onCreate reads back.
     */
    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, AdvancedTeamAnnounceActivity.class);
        intent.putExtra("teamid", teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_advanced_team_announce_activity);
        teamId = getIntent().getStringExtra("teamid");
        setTitle("群公告");
        // The publish button is added only for the team owner or a manager.
        if (TeamUtils.isTeamOwnerOrManager(teamId, NimUIKit.getAccount())) {
            setRightText("发布", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdvancedTeamCreateAnnounceActivity.startActivityForResult(AdvancedTeamAnnounceActivity.this, teamId, REQUEST_CREATE);
                }
            });
        }
        emptyView = findViewById(R.id.ll_no_announce_layout);
        ListView listView = (ListView) findViewById(R.id.team_announce_listview);
        adapter = new AnnounceAdapter(this, announcements);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 普通成员只能查看
                AdvancedTeamAnnounceDetailActivity.startDetail(AdvancedTeamAnnounceActivity.this, teamId,
                        !TeamUtils.isTeamOwnerOrManager(teamId, NimUIKit.getAccount()), announcements.get(position));
            }
        });
        // 已查看公告，清除新公告标记
        DbFileHelper.saveAnnounceEntity(teamId, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private void load() {
        // A null result from the local store is shown as an empty list, which keeps the empty view
        // visible until the server answers.
        List<Announcement> cached = DbManagerHelper.getAnnounceMents(teamId);
        show(cached != null ? cached : new ArrayList<Announcement>());
        HashMap<String, String> params = new HashMap<>();
        params.put("tid", teamId);
        // The server list is read from the "notices" field of the JSON response. Stored rows for
        // the team are deleted first, so notices the server no longer returns do not come back
        // from the local copy. Any parse or store error only shows a toast and leaves the cached
        // list on screen.
        AppNetUtils.post(this, HttpRequestURL.ANNOUNCE_URL, params, new UchatCallBack() {
            @Override
            public void success(String content) {
                try {
                    List<Announcement> list = GsonUtils.gson.fromJson(new JSONObject(content).getString("notices"),
                            new TypeToken<List<Announcement>>() {
                            }.getType());
                    DbManagerHelper.deleteAnnounceMents(teamId, null);
                    for (Announcement announcement : list) {
                        DbManagerHelper.saveAnnouncements(announcement);
                    }
                    show(list);
                } catch (Exception e) {
                    ToolUtils.toast("数据解析失败");
                }
            }

            @Override
            public void failure(String code, String content) {
                ToolUtils.toast(content);
            }

            @Override
            public void tgtInvalid(String content) {
                showLoginOther(content);
            }
        });
    }

    /**
     * Refills the same list the adapter was built on instead of replacing it, so
     * notifyDataSetChanged is enough; the empty view shows only when the list ends up empty.
     */
    private void show(List<Announcement> list) {
        announcements.clear();
        announcements.addAll(list);
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(announcements.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
