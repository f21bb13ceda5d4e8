/*
 * Searches for a team by the number typed into a text field and opens the join screen when the
 * team is found. A tap on the title-bar action validates the input, shows progress, and asks an
 * app HTTP endpoint whether the team id exists. Only a response whose "success" flag is true leads
 * on to the NIM TeamService search. That SDK callback compares the returned team id with the
 * field's current text and starts AdvancedTeamJoinActivity only on a match. The EditText, bound in
 * onCreate before any click can happen, is the state each step reads.
 */
package com.zalnolix.im.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 高级群搜索页面
 */
public class AdvancedTeamSearchActivity extends BaseActivity {
    /**
     * Bound once in onCreate; every later step rereads its text rather than a stored copy, so
     * edits made while a request is pending change what gets compared.
     */
    private EditText searchEditText;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, AdvancedTeamSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be inflated before markFragmentStateUnsaved looks up the field, or
        // findId would find nothing.
        setContentView(R.layout.nim_advanced_team_search_activity);
        setTitle(R.string.search_join_youke_team);
        markFragmentStateUnsaved();
        // topRightText comes from BaseActivity; if it is null, no search trigger is wired up on
        // this screen.
        if (topRightText != null) {
            topRightText.setText(R.string.label_search);
            topRightText.setVisibility(View.VISIBLE);
            topRightText.setTextSize(16);
            topRightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // checkDestroyed returns true only for acceptable input, so the progress
                    // dialog and the request start only then.
                    if (checkDestroyed()) {
                        progressShow();
                        checkTeamExists();
                    }
                }
            });
        }
    }

    /**
     * Returns false with a toast for empty text or text shorter than six characters, e.g. "12345"
     * is rejected and "123456" passes; the characters themselves are not checked.
     */
    private boolean checkDestroyed() {
        String id = searchEditText.getText().toString();
        if (id.equals("")) {
            ToolUtils.toast("请输入搜索的群号");
            return false;
        }
        if (id.length() < 6) {
            ToolUtils.toast("请输入正确的群号");
            return false;
        }
        return true;
    }

    private void markFragmentStateUnsaved() {
        searchEditText = (EditText) findId(R.id.team_search_edittext);
    }

    private void checkTeamExists() {

        final String keyword = searchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, R.string.not_allow_empty, Toast.LENGTH_SHORT).show();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("tid", keyword);
            // The typed text is sent unchanged as the "tid" parameter.
            String VERIFY_GROUP = "http://app.im.example/api/v1/team/check";
            AppNetUtils.loadAllData(this, VERIFY_GROUP, params, new UchatCallBack() {

                @Override
                public void success(String response) {
                    // Progress is dismissed on every callback path, so the later SDK search below
                    // runs with no indicator shown.
                    progressDismiss();
                    try {
                        LogUtils.d(response);
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getBoolean("success")) {
                            searchTeamById(keyword);
                        } else {
                            // On a server-reported failure, a "msg" containing "not found" is
                            // replaced by a local message; a missing or empty "msg" falls back to
                            // the generic failure toast.
                            String msg = null;
                            if (jsonObject.has("msg")) {
                                msg = jsonObject.getString("msg");
                                LogUtils.d("显示not found" + msg);
                                if (msg.contains("not found")) {
                                    msg = "无搜索群信息";
                                }
                            }
                            ToolUtils.toast(TextUtils.isEmpty(msg) ? "查询群组失败..." : msg);
                        }
                    } catch (JSONException e) {
                        // Malformed JSON, or a response without a boolean "success" key, ends here
                        // with the generic failure toast.
                        ToolUtils.toast("查询群组失败...");
                    }
                }

                @Override
                public void failure(String type, String failure) {
                    progressDismiss();
                    ToolUtils.toast("查询群组失败...");
                }

                @Override
                public void tgtInvalid(String failure) {
                    progressDismiss();
                    // An invalid-ticket response passes the server's text to BaseActivity's
                    // showLoginOther.
                    showLoginOther(failure);
                }
            });
        }
    }

    private void searchTeamById(String tId) {
        NIMClient.getService(TeamService.class).searchTeam(tId)
                .setCallback(new RequestCallback<Team>() {

                    @Override
                    public void onSuccess(Team t) {
                        handleTeam(t);
                    }

                    public void handleTeam(Team t) {
                        joinIfIdMatches(t);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 803 shows the localized not-exist string; any other code is shown
                        // raw in the toast.
                        if (code == 803) {
                            Toast.makeText(AdvancedTeamSearchActivity.this, R.string.team_number_not_exist, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AdvancedTeamSearchActivity.this, "search team failed: " + code, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Toast.makeText(AdvancedTeamSearchActivity.this, "search team exception：" + exception.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void joinIfIdMatches(Team team) {
        // If the field was edited after the search started, the ids differ and nothing happens,
        // with no message to the user.
        if (team.getId().equals(searchEditText.getText().toString())) {
            AdvancedTeamJoinActivity.start(AdvancedTeamSearchActivity.this, team.getId());
        }
    }
}
