/*
 * Handles the moderation actions on a user profile screen. A member's chat ban is read and changed
 * through HTTP posts. Team manager role, team membership and the blacklist are changed through the
 * NIM SDK's TeamService and FriendService. Each action shows progress on the view, sends its
 * request, then dismisses progress in the async callback and reports the outcome to the view or as
 * a toast. Callbacks skip view updates when the mView field inherited from BasePresenter is null.
 * The ban-state query is the only action that shows no progress.
 */
package com.zalnolix.im.contact.presenter;

import android.content.Context;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.contact.viewinterface.NewUserProfileViewInterface;
import com.zalnolix.im.entity.BanParseProtocol;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewUserProfilePresenter extends BasePresenter<NewUserProfileViewInterface> {

    /**
     * 请求群中被禁言状态信息
     */
    public void getBanedInfo(Context context, String tid, final String accid) {
        // A null or empty team id ends the call silently, with no request and nothing sent to the
        // view.
        if (null == tid || tid.equals("")) {
            return;
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("tid", tid);
        // Only the team id is posted; the response lists the team's banned accounts, and whether
        // accid is banned is decided locally.
        AppNetUtils.post(context, "http://app.im.example/api/v1/ban/chat-state", data, new UchatCallBack() {
            @Override
            public void failure(String code, String msg) {
                // This toast is shown whether or not a view is attached.
                ToolUtils.toast("获取禁言信息失败");
            }

            @Override
            public void tgtInvalid(String msg) {
                if (mView != null) {
                    mView.tgtInvalid(msg);
                }
            }

            @Override
            public void success(String data) {
                if (mView != null) {
                    try {
                        BanParseProtocol protocol = GsonUtils.from(data, BanParseProtocol.class);
                        // A null parse result toasts and leaves the view's ban state untouched.
                        if (null == protocol) {
                            ToolUtils.toast("数据解析失败");
                            return;
                        }
                        List<String> ban_accids = protocol.ban_accids;
                        // A missing list counts as not banned; for example, ban_accids ["a1"] with
                        // accid "a2" reports false.
                        if (ban_accids != null && ban_accids.contains(accid)) {
                            // 已被禁言
                            mView.getBanInfo(true);
                        } else {
                            mView.getBanInfo(false);
                            // 未被禁言
                        }
                    } catch (Exception e) {
                        // Exceptions from parsing or from the view's handler end here, and the
                        // view gets no ban state.
                        CrashUtils.crash(e, "解析数据异常！");
                    }
                }
            }
        });
    }

    /**
     * 设置团队成员的禁言
     */
    public void setTeamMemberBan(Context context, String tid, final String accid, final String time) {
        if (mView != null) {
            mView.progressShow();
        }
        HashMap<String, String> data = new HashMap<>();
        data.put("tid", tid);
        data.put("accid", accid);
        // A null time both omits the time field and switches the endpoint to the lift URL below,
        // so null means unban.
        if (time != null) {
            data.put("time", time);
        }
        String url = "http://app.im.example/api/v1/ban/chat-user";
        if (time == null) {
            // 解除禁言
            url = "http://app.im.example/api/v1/ban/lift-chat-user";
        }
        AppNetUtils.post(context, url, data, new UchatCallBack() {
            @Override
            public void failure(String code, String msg) {
                if (mView != null) {
                    mView.progressDismiss();
                    // The server's message is toasted only while a view is attached.
                    ToolUtils.toast(msg);
                }
            }

            @Override
            public void tgtInvalid(String msg) {
                if (mView != null) {
                    mView.tgtInvalid(msg);
                }
            }

            @Override
            public void success(String data) {
                if (mView != null) {
                    mView.progressDismiss();
                    // The new ban state comes from the request, not the response: a non-null time
                    // reports banned, and null reports lifted.
                    mView.getBanInfo(time != null);
                    ToolUtils.toast(time != null ? "禁言成功" : "解除禁言成功");
                }
            }
        });
    }

    /**
     * 群主设置管理员
     */
    public void setTeamManager(String tid, String accid) {
        // Null ids return before progress is shown, so no progress indicator is left open.
        if (tid == null || accid == null) {
            return;
        }
        if (mView != null) {
            mView.progressShow();
        }
        ArrayList<String> accounts = new ArrayList<>();
        accounts.add(accid);
        // The single account is wrapped in a list because addManagers takes a collection.
        NIMClient.getService(TeamService.class).addManagers(tid, accounts).setCallback(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                handleSetManagerResult(code, (List<TeamMember>) result, exception);
            }

            private void handleSetManagerResult(int code, List<TeamMember> members, Throwable exception) {
                if (mView != null) {
                    mView.progressDismiss();
                    // Only code 200 counts as success; the returned members and exception are not
                    // read.
                    if (code == 200) {
                        // True tells the view the account is now a manager; cancelTeamManager
                        // calls the same view method with false.
                        mView.setTeamManagerResult(true);
                        ToolUtils.toast("设置管理员成功");
                    } else {
                        // The failure text comes from a string resource, shown with the context
                        // from NimUIKit rather than a view context.
                        Toast.makeText(NimUIKit.getContext(), R.string.update_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * 取消管理员
     */
    public void cancelTeamManager(String tid, String accid) {
        if (tid == null || accid == null) {
            return;
        }
        if (mView != null) {
            mView.progressShow();
        }
        ArrayList<String> accounts = new ArrayList<>();
        accounts.add(accid);
        NIMClient.getService(TeamService.class).removeManagers(tid, accounts).setCallback(new RequestCallbackWrapper() {
            @Override
            public void onResult(int code, Object result, Throwable exception) {
                handleCancelManagerResult(code, (List<TeamMember>) result, exception);
            }

            private void handleCancelManagerResult(int code, List<TeamMember> members, Throwable exception) {
                if (mView != null) {
                    mView.progressDismiss();
                    if (code == 200) {
                        // False tells the view the account is no longer a manager.
                        mView.setTeamManagerResult(false);
                        ToolUtils.toast("取消成功");
                    } else {
                        Toast.makeText(NimUIKit.getContext(), R.string.update_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * 移除群成员
     */
    public void removeMember(String tid, final String accid) {
        // Only the team id is checked; accid goes to the SDK as given.
        if (tid == null || tid.equals("")) {
            return;
        }
        if (mView != null) {
            mView.progressShow();
        }
        NIMClient.getService(TeamService.class).removeMember(tid, accid).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                handleRemoveMemberResult(code, result, exception);
            }

            private void handleRemoveMemberResult(int code, Void result, Throwable exception) {
                if (mView != null) {
                    mView.progressDismiss();
                    if (code == 200) {
                        mView.removeMemberResult();
                        ToolUtils.toast("移除成功");
                    } else {
                        ToolUtils.toast(NimUIKit.getContext().getString(R.string.update_failed));
                    }
                }
            }
        });
    }

    /**
     * 加入黑名单
     */
    public void addToBlackList(String accid) {
        // No id check is made; accid goes to the SDK as given, and progress is shown first.
        if (mView != null) {
            mView.progressShow();
        }
        NIMClient.getService(FriendService.class).addToBlackList(accid).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void aVoid, Throwable throwable) {
                handleAddToBlackListResult(code, aVoid, throwable);
            }

            private void handleAddToBlackListResult(int code, Void aVoid, Throwable throwable) {
                if (mView != null) {
                    mView.progressDismiss();
                    if (code == 200) {
                        // Success shows no toast here; the view reacts through
                        // addToBlackListResult, and only failure gets a fixed message.
                        mView.addToBlackListResult();
                    } else {
                        ToolUtils.toast("加入黑名单失败");
                    }
                }
            }
        });
    }

    /**
     * 取消黑名单
     */
    public void removeFromBlackList(String accid) {
        if (mView != null) {
            mView.progressShow();
        }
        NIMClient.getService(FriendService.class).removeFromBlackList(accid).setCallback(new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void aVoid, Throwable throwable) {
                handleRemoveFromBlackListResult(code, aVoid, throwable);
            }

            private void handleRemoveFromBlackListResult(int code, Void aVoid, Throwable exception) {
                if (mView != null) {
                    mView.progressDismiss();
                    if (code == 200) {
                        // Same shape as the add path: no toast on success, a fixed failure message
                        // otherwise.
                        mView.removeFromBlackListResult();
                    } else {
                        ToolUtils.toast("取消失败");
                    }
                }
            }
        });
    }
}
