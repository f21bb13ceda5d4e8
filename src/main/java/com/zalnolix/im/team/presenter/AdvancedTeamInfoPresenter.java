/*
 * Carries out settings actions for a team info view: reading and toggling whole-team mute and
 * changing the owner through HTTP posts, and inviting members, setting the join verification type
 * and switching message notifications through the team service. Each action sends one request and
 * reacts in an asynchronous callback, showing toasts and, where a view is involved, reporting the
 * outcome through mView. Instance callbacks check mView for null before touching it, so view
 * updates are skipped when no view is attached. The two static methods never touch mView and
 * report only through toasts.
 */
package com.zalnolix.im.team.presenter;

import android.content.Context;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.entity.BanParseProtocol;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.team.viewinterface.AdvancedTeamInfoViewInterface;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Presenter层
 * 群聊天信息
 */
public class AdvancedTeamInfoPresenter extends BasePresenter<AdvancedTeamInfoViewInterface> {

    /**
     * 获取群组禁言信息
     */
    public void getBanedInfo(Context context, String teamId) {
        // The request carries only the team id, under the key tid.
        HashMap<String, String> params = new HashMap<>();
        params.put("tid", teamId);

        AppNetUtils.post(context, "https://im.app.example/api/v1/ban/chat-state", params, new UchatCallBack() {
            @Override
            public void failure(String code, String content) {
                ToolUtils.toast(content);
            }

            @Override
            public void tgtInvalid(String msg) {

                // Forwarded to the view so it can react; nothing happens when no view is attached.
                if (mView != null)
                    mView.tgtInvalid(msg);

            }

            @Override
            public void success(String content) {
                // The whole success response, including the parse-failure toast, is ignored when
                // no view is attached.
                if (mView != null) {
                    try {
                        // A null parse result and a thrown exception are handled separately: null
                        // shows a toast, while an exception goes to CrashUtils with a message.
                        BanParseProtocol parseProtocol = GsonUtils.from(content, BanParseProtocol.class);
                        if (parseProtocol == null) {
                            ToolUtils.toast("数据解析失败");
                        } else {
                            // Only the group_ban field of the parsed protocol reaches the view.
                            mView.getBanInfoResult(parseProtocol.group_ban);
                        }

                    } catch (Exception e) {
                        CrashUtils.crash(e, "解析数据异常！");
                    }
                }
            }
        });
    }

    /**
     * 邀请成员
     */
    public static void inviteMembers(String tid, ArrayList<String> accounts) {

        // Static, so the outcome goes only to a toast built from the NimUIKit context, never to
        // the view.
        NIMClient.getService(TeamService.class).addMembers(tid, accounts).setCallback(new RequestCallbackWrapper<Void>() {

            @Override

            public void onResult(int code, Void results, Throwable exception) {

                handleResult(code, results, exception);

            }

            private void handleResult(int code, Void v, Throwable e) {

                // Any code other than RES_SUCCESS, including one that comes with an exception,
                // counts as failure.
                if (code == ResponseCode.RES_SUCCESS) {

                    Toast.makeText(NimUIKit.getContext(), R.string.team_invite_members_success, Toast.LENGTH_SHORT).show();

                } else {

                    Toast.makeText(NimUIKit.getContext(), R.string.team_invite_members_failed, Toast.LENGTH_SHORT).show();

                }

            }

        });

    }

    /**
     * 群主转让
     */
    private void changeTeamOwner(Context context, String tid, final String accid) {
        // The server expects the team id as tid and the new owner's account as member.
        HashMap<String, String> params = new HashMap<>();
        params.put("tid", tid);
        params.put("member", accid);

        AppNetUtils.post(context, "https://im.app.example/api/v1/group/change-owner", params, new UchatCallBack() {
            @Override
            public void failure(String code, String content) {
                // Falls back to the local failure string when the server message is null, empty or
                // only whitespace.
                if (content != null && content.trim().length() > 0)
                    ToolUtils.toast(content);
                else
                    ToolUtils.toast(R.string.team_transfer_failed);
            }

            @Override
            public void tgtInvalid(String msg) {

                if (mView != null)
                    mView.tgtInvalid(msg);

            }

            @Override
            public void success(String content) {
                // accid is final so this callback can pass it on; the view learns who the new
                // owner is, while the success toast shows even with no view attached.
                if (mView != null) {
                    mView.changeTeamOwnerResult(accid);

                }
                ToolUtils.toast(R.string.team_transfer_success);
            }
        });
    }

    /**
     * 群验证方式
     */
    public void setAuthentication(Context context, String tid, final VerifyTypeEnum type) {
        // The progress shown here is dismissed only in the callback, and only if a view is still
        // attached then.
        if (mView != null)
            mView.progressShow();
        NIMClient.getService(TeamService.class).updateTeam(tid, TeamFieldEnum.VerifyType, type)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        handleResult(code, result, exception);
                    }

                    private void handleResult(int code, Void v, Throwable e) {
                        if (mView != null) {
                            mView.progressDismiss();
                            // On success the requested type is echoed to the view, since the
                            // callback result carries no value.
                            if (code == ResponseCode.RES_SUCCESS) {
                                mView.setAuthenticationSuccess(type);
                                Toast.makeText(NimUIKit.getContext(), R.string.update_success, Toast.LENGTH_SHORT).show();

                            } else {
                                mView.setAuthenticationFail();
                                Toast.makeText(NimUIKit.getContext(), R.string.update_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
    }

    /**
     * 操作群全体禁言
     * 群禁言/解除禁言
     */
    public static void openForbidTeam(Context context, String tid, final boolean opened) {
        // Both directions send the same parameters; only the endpoint changes with the opened
        // flag.
        HashMap<String, String> params = new HashMap<>();
        params.put("tid", tid);

        String address = "";
        // opened true posts to the ban endpoint, false to the lift endpoint.
        if (opened) {
            address = "https://im.app.example/api/v1/ban/chat-group";
        } else {
            address = "https://im.app.example/api/v1/ban/lift-chat-group";
        }

        AppNetUtils.post(context, address, params, new UchatCallBack() {
            @Override
            public void failure(String code, String content) {
                ToolUtils.toast(content);
            }

            // The tgtInvalid callback is left empty here; a static method has no mView to forward
            // it to.
            @Override
            public void tgtInvalid(String msg) {

                //do none

            }

            @Override
            public void success(String content) {
                // The toast text follows the opened flag captured when the method was called.
                ToolUtils.toast(opened ? "群禁言成功" : "解除群禁言成功");
            }
        });
    }

    /**
     * 群消息开关
     */
    public void changeNotification(String teamId, final boolean on) {
        // The on flag goes unchanged to muteTeam and also picks the toast and the value reported
        // to the view.
        NIMClient.getService(TeamService.class).muteTeam(teamId, on)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        handleResult(code, result, exception);
                    }

                    private void handleResult(int code, Void v, Throwable e) {
                        // With no view attached, neither success nor failure shows a toast.
                        if (mView != null) {
                            if (code == ResponseCode.RES_SUCCESS) {
                                if (on) {
                                    ToolUtils.toast(R.string.lable_message_notify_open);
                                } else {
                                    ToolUtils.toast(R.string.label_team_message_notify_close);
                                }
                                mView.changeNotificationResult(on);
                            } else {
                                ToolUtils.toast(R.string.label_message_operate_fail);
                            }
                        }
                    }
                });
    }

}
