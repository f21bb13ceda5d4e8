package com.zalnolix.im.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.adapter.AnnounceAdapter;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.db.DbFileHelper;
import com.zalnolix.im.db.DbManagerHelper;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.team.helper.AnnouncementHelper;
import com.zalnolix.im.team.model.Announcement;
import com.zalnolix.im.util.TeamUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 群公告列表：群资料中的公告（最新在前），没有时用本地缓存
 */
public class AdvancedTeamAnnounceActivity extends BaseActivity {

    private static final int REQUEST_CREATE = 101;
    private static final int MAX_COUNT = 50;

    private String teamId;
    private final List<Announcement> announcements = new ArrayList<>();
    private AnnounceAdapter adapter;
    private View emptyView;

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
                Team team = TeamDataCache.getInstance().getTeamById(teamId);
                AdvancedTeamAnnounceDetailActivity.startDetail(AdvancedTeamAnnounceActivity.this, teamId,
                        team != null && team.isMyTeam(), announcements.get(position));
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
        announcements.clear();
        Team team = TeamDataCache.getInstance().getTeamById(teamId);
        if (team != null) {
            announcements.addAll(AnnouncementHelper.getAnnouncements(team.getAnnouncement(), MAX_COUNT));
        }
        if (announcements.isEmpty()) {
            List<Announcement> cached = DbManagerHelper.getAnnounceMents(teamId);
            if (cached != null) {
                announcements.addAll(cached);
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(announcements.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
