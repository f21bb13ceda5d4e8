/*
 * Turns a scanned QR payload into navigation: handleScanResult parses the JSON text and either
 * opens a user profile (type "1") or resolves a team and hands it to handleGroupType. The team
 * comes from TeamDataCache first, falling back to an asynchronous NIM queryTeam call.
 * handleGroupType opens a chat or join screen for type "2" and defers type "3" to
 * getHasUnitTeamResult, which asks the server before choosing a join mode. The view, when
 * attached, shows a progress indicator around each network call and dismisses it in every
 * callback.
 */
package com.zalnolix.im.zxing.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.zalnolix.android.commons.presenter.protocol.BaseProtocol;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.contact.activity.NewUserProfileActivity;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.session.SessionHelper;
import com.zalnolix.im.team.TeamDataCache;
import com.zalnolix.im.team.activity.AdvancedTeamJoinActivity;
import com.zalnolix.im.team.activity.QRCodeJoinTeamActivity;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;
import com.zalnolix.im.zxing.view.CaptureView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CapturePresenter extends BasePresenter<CaptureView> {

    /**
     * 处理返回信息
     */

    public boolean handleScanResult(final Context context, String result) {
        // A null or empty result skips all parsing and navigation.
        if (!TextUtils.isEmpty(result)) {
            String type;
            String from;
            String identity;
            String centurion;
            LogUtils.d(result);
            try {
                // Text that is not a JSON object throws JSONException here and is reported through
                // CrashUtils below.
                JSONObject jsonObject = new JSONObject(result);
                // Only "type" is checked for presence; if "from", "identity" or "BFZ" is missing,
                // getString throws and control jumps to the catch block.
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                    from = jsonObject.getString("from");
                    identity = jsonObject.getString("identity");
                    // The "BFZ" key matches the one written by QRCodeStringUtils.getQRCodeString,
                    // so codes built there parse here.
                    centurion = jsonObject.getString("BFZ");
                    if (type != null && from != null) {
                        // Type "1" treats from as the user passed to the profile screen; any other
                        // type is handled as a team id.
                        if (type.equals("1")) {
                            NewUserProfileActivity.start(context, from);
                        } else {//2：普通群 3：单位群
                            // A cached team avoids the network round trip and the progress
                            // indicator.
                            Team team = TeamDataCache.getInstance().getTeamById(from);
                            if (team != null) {
                                handleGroupType(context, team, type, identity, centurion);
                            } else {
                                if (mView != null) {
                                    mView.progressShow();
                                }
                                // The lookup is asynchronous, so this method returns before the
                                // callback runs and navigation happens later.
                                NIMClient.getService(TeamService.class).queryTeam(from).setCallback(new RequestCallbackWrapper<Team>() {

                                    @Override
                                    public void onResult(int code, Team team, Throwable exception) {
                                        handleQueryResult(code, team, exception);
                                    }

                                    public void handleQueryResult(int code, Team team, Throwable exception) {
                                        if (mView != null) {
                                            mView.progressDismiss();
                                        }
                                        // Only code 200 with a non-null team proceeds; every other
                                        // outcome shows the same "not found" toast.
                                        if (code == 200) {
                                            if (team != null) {
                                                handleGroupType(context, team, type, identity, centurion);
                                            } else {
                                                ToolUtils.toast("未搜索到群信息");
                                            }
                                        } else {
                                            ToolUtils.toast("未搜索到群信息");
                                        }
                                    }
                                });
                            }
                        }
                    }
                } else {
                    LogUtils.d("type");
                }
            } catch (JSONException e) {
                CrashUtils.crash(e, "解析二维码图片异常！");
            }
        }
        // Every path ends here, so the return value does not reflect whether the scan was handled.
        return false;
    }

    /**
     * Type "2" opens the team chat for members or the join screen for non-members, type "3" defers
     * to the server check, and any other type does nothing.
     */
    public void handleGroupType(Context context, Team team,
                                String type,
                                String identity,
                                String centurion) {
        if (type.equals("2")) {
            if (team.isMyTeam()) {
                SessionHelper.startTeamSession(context, team.getId());
            } else {
                AdvancedTeamJoinActivity.start(context, team.getId());
            }
        } else if (type.equals("3")) {
            getHasUnitTeamResult(context, team, identity, centurion);
        }
    }


    /**
     * 获取返回结果
     */
    public void getHasUnitTeamResult(final Context context,
                                     final Team team,
                                     final String identity,
                                     final String centurion) {
        // With a null context no request is sent and no progress indicator is shown.
        if (context != null) {
            // The request is posted with an empty parameter map.
            HashMap<String, String> map = new HashMap<>();
            if (mView != null) {
                mView.progressShow();
            }
            String url = "http://api.nms.example/user/info";
            // Each callback dismisses the progress indicator shown above, but only while a view is
            // attached.
            AppNetUtils.postAll(context, url, map, new UchatCallBack() {
                @Override
                public void tgtInvalid(String statusMessage) {
                    if (mView != null) {
                        mView.progressDismiss();
                        // An invalid-ticket response is forwarded to the view along with its
                        // message.
                        mView.tgtInvalid(statusMessage);
                    }
                }

                @Override
                public void failure(String code, String message) {
                    LogUtils.d("获取请求失败" + message);
                    if (mView != null) {
                        mView.progressDismiss();
                    }
                }

                @Override
                public void success(String response) {
                    LogUtils.d(response);
                    if (mView != null) {
                        mView.progressDismiss();
                    }
                    // A null response or a Gson parse failure leaves baseProtocol null, so no
                    // preference is written and no screen opens.
                    BaseProtocol baseProtocol = null;
                    if (response != null) {
                        try {
                            baseProtocol = GsonUtils.gson.fromJson(response, BaseProtocol.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (baseProtocol != null) {
                        // Server code "2" stores join_team false and opens the join screen in mode
                        // 0; any other code stores true and either opens the chat for members or
                        // the join screen in mode 1.
                        if (baseProtocol.code.equals("2")) {
                            PreUtils.setBoolean("join_team", false);
                            QRCodeJoinTeamActivity.start(context, team.getId(), 0, identity, centurion);
                        } else {
                            PreUtils.setBoolean("join_team", true);
                            if (team.isMyTeam()) {
                                SessionHelper.startTeamSession(context, team.getId());
                            } else {
                                QRCodeJoinTeamActivity.start(context, team.getId(), 1, identity, centurion);
                            }
                        }
                    }
                }
            });
        }
    }
}
