/*
 * Presenter for the user's own profile screen. Each method starts one request, either through the
 * IM SDK (avatar upload and field updates via UserUpdateHelper) or as an AppNetUtils post to the
 * app server, and reports back to the attached view. Every callback re-checks mView and drops view
 * updates when it is null, while toasts are still shown. Some methods chain requests: updateHead
 * uploads the file and then saves the returned URL as the avatar field, and checkChangeNickName
 * calls changeNickName only after the server accepts the name.
 */
package com.zalnolix.im.contact.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.nos.NosService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.R;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.contact.helper.UserUpdateHelper;
import com.zalnolix.im.contact.viewinterface.MyProfileView;
import com.zalnolix.im.entity.IndustryProtocol;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.GsonUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料中间层
 */

public class MyProfilePresenter extends BasePresenter<MyProfileView> {


    /**
     * 修改头像
     */
    public void updateHead(final String headPath) {
        // A missing path, or a file that does not exist, returns silently with no toast and no
        // view callback.
        if (!TextUtils.isEmpty(headPath)) {
            final File file = new File(headPath);
            if (file.exists()) {
                // The upload always declares image/jpeg, and the callback receives the stored URL.
                AbortableFuture<String> uploadTask = NIMClient.getService(NosService.class).upload(file, "image/jpeg");
                uploadTask.setCallback(new RequestCallbackWrapper<String>() {
                    @Override
                    public void onResult(int code, String url, Throwable exception) {
                        handleUploadResult(code, url, exception);
                    }
                    private void handleUploadResult(int code, final String url, Throwable exception) {
                        // Only a success code with a non-empty URL moves on to saving the avatar
                        // field. Any other upload result shows the generic update-failed toast and
                        // never calls changeHeadResult.
                        if (code == ResponseCode.RES_SUCCESS && !TextUtils.isEmpty(url)) {
                            // 更新头像字段
                            UserUpdateHelper.update(UserInfoFieldEnum.AVATAR, url, new RequestCallbackWrapper<Void>() {
                                @Override
                                public void onResult(int code, Void result, Throwable exception) {
                                    handleUpdateResult(code, result, exception);
                                }

                                private void handleUpdateResult(int code, Void result, Throwable exception) {
                                    // Both outcomes toast and report to the view; with no view
                                    // attached, only UserUpdateHelper's own failure toast can
                                    // appear.
                                    if (mView != null) {
                                        if (code == ResponseCode.RES_SUCCESS) {
                                            ToolUtils.toast(NimUIKit.getContext().getString(R.string.head_update_success));
                                            mView.changeHeadResult(true);
                                        } else {
                                            ToolUtils.toast(NimUIKit.getContext().getString(R.string.head_update_failed));
                                            mView.changeHeadResult(false);
                                        }
                                    }
                                }
                            });
                        } else {
                            ToolUtils.toast(NimUIKit.getContext().getString(R.string.user_info_update_failed));
                        }
                    }
                });
            }

        }
    }

    /**
     * 修改生日
     */
    public void changeBirthday(final UserInfoFieldEnum infoFieldEnum, final String data) {
        // Sends whatever field is given, but only a BIRTHDAY success is passed to
        // changeBirthdayResult; other fields get just the success or failure toast.
        UserUpdateHelper.update(infoFieldEnum, data, new RequestCallbackWrapper<Void>() {
            @Override
            public void onResult(int code, Void result, Throwable exception) {
                handleBirthdayResult(code, result, exception);
            }

            public void handleBirthdayResult(int code, Void result, Throwable exception) {
                if (code == ResponseCode.RES_SUCCESS) {
                    ToolUtils.toast("修改成功");
                    if (mView != null && infoFieldEnum == UserInfoFieldEnum.BIRTHDAY) {
                        mView.changeBirthdayResult(data);
                    }
                } else {
                    ToolUtils.toast("修改失败");
                }
            }
        });
    }

    /**
     * 验证昵称是否可用
     */
    public void checkChangeNickName(final Context context, final String changeNickName) {
        // Asks the server whether the nickname is available before any change is made.
        HashMap<String, String> params = new HashMap<>();
        params.put("nickName", changeNickName);
        AppNetUtils.post(context, "https://app.im.example/api/v1/user/check-name", params, new UchatCallBack() {
            @Override
            public void failure(String s, String responseString) {
                ToolUtils.toast(responseString);
            }

            @Override
            public void tgtInvalid(String responseString) {
                if (mView != null) {
                    mView.tgtInvalid(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                if (mView != null) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        // The reply must carry success=true to continue. A missing or false flag
                        // toasts the server's msg, and a JSON error, including a missing msg, goes
                        // to CrashUtils.
                        if (object.has("success") && object.getBoolean("success")) {
                            // 昵称可用，开始修改昵称
                            changeNickName(context, changeNickName);
                        } else {
                            ToolUtils.toast(object.getString("msg"));
                        }
                    } catch (Exception e) {
                        CrashUtils.crash(e, "解析数据异常！");
                    }
                }
            }
        });
    }

    /**
     * 修改昵称
     */
    public void changeNickName(Context context, final String changeNickName) {
        // Reached from checkChangeNickName after a positive check. Success is reported without
        // parsing the body, so any successful response counts as a changed name.
        HashMap<String, String> params = new HashMap<>();
        params.put("nickName", changeNickName);
        AppNetUtils.post(context, "https://api.example/v2/user/update-nick-name", params, new UchatCallBack() {
            @Override
            public void failure(String s, String responseString) {
                ToolUtils.toast(responseString);
                if (mView != null) {
                    // Failure reports false together with the name that was attempted.
                    mView.changeNickNameResult(false, changeNickName);
                }
            }

            @Override
            public void tgtInvalid(String responseString) {
                if (mView != null) {
                    mView.tgtInvalid(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                LogUtils.d("昵称请求结果：" + responseString);
                if (mView != null) {
                    mView.changeNickNameResult(true, changeNickName);
                }
            }
        });
    }

    /**
     * 同时修改头像和昵称
     */
    public void changePhotoNickName(Context context, String changePhoto, final String changeNickName) {
        // Sends photo and name together. Only success reaches the view, so a failure gives a toast
        // but never calls changePhotoNickNameResult(false).
        HashMap<String, String> params = new HashMap<>();
        params.put("photo", changePhoto);
        params.put("name", changeNickName);
        AppNetUtils.post(context, "https://api.example/v1/user/update/photo-name", params, new UchatCallBack() {
            @Override
            public void failure(String s, String responseString) {
                ToolUtils.toast(responseString);
            }

            @Override
            public void tgtInvalid(String responseString) {
                if (mView != null) {
                    mView.tgtInvalid(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                if (mView != null) {
                    mView.changePhotoNickNameResult(true);
                }
            }
        });
    }

    /**
     * 修改头像
     */
    public void changePhoto(Context context, final String changePhoto) {
        HashMap<String, String> params = new HashMap<>();
        params.put("photo", changePhoto);
        AppNetUtils.post(context, "https://api.example/v1/user/photo/upload", params, new UchatCallBack() {
            @Override
            public void failure(String s, String responseString) {
                ToolUtils.toast(responseString);
            }

            @Override
            public void tgtInvalid(String responseString) {
                if (mView != null) {
                    mView.tgtInvalid(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                // A null body is ignored. The result is true with the URL only when the JSON has a
                // url key; otherwise it is false with null.
                if (mView != null && responseString != null) {
                    LogUtils.d("" + responseString);
                    try {
                        JSONObject object = new JSONObject(responseString);
                        if (object.has("url")) {
                            mView.changePhotoResult(true, object.getString("url"));
                        } else {
                            mView.changePhotoResult(false, null);
                        }
                    } catch (Exception e) {
                        CrashUtils.crash(e, "解析数据异常！");
                    }
                }
            }
        });
    }

    /**
     * 获取行业信息列表
     */
    public void requestIndustryList(Context context) {
        // Nothing is requested without an attached view, because the progress indicator has to be
        // shown first.
        if (mView != null) {
            mView.progressShow();
            AppNetUtils.post(context, "https://api.example/v2/user/get-all-trade", new HashMap<String, String>(), new UchatCallBack() {
                @Override
                public void failure(String s, String responseString) {
                    if (mView != null) {
                        mView.progressDismiss();
                        ToolUtils.toast(responseString);
                    }
                }

                @Override
                public void tgtInvalid(String responseString) {
                    // Unlike failure and success, this path leaves the progress indicator showing.
                    if (mView != null) {
                        mView.tgtInvalid(responseString);
                    }
                }

                @Override
                public void success(String responseString) {
                    if (mView != null) {
                        mView.progressDismiss();
                        if (responseString != null) {
                            try {
                                IndustryProtocol protocol = GsonUtils.from(responseString, IndustryProtocol.class);
                                // A null protocol or an empty trades list gives no view callback;
                                // a null trades list throws and ends up in the catch.
                                if (protocol != null && protocol.trades.size() > 0) {
                                    List<String> stringList = new ArrayList<>();
                                    // Keeps only the trade names, in response order.
                                    for (int i = 0; i < protocol.trades.size(); i++) {
                                        stringList.add(protocol.trades.get(i).trade_name);
                                    }
                                    mView.getIndustryListResult(stringList);
                                }
                            } catch (Exception e) {
                                CrashUtils.crash(e, "解析数据异常！");
                            }
                        } else {
                            ToolUtils.toast("获取行业信息失败");
                        }
                    }
                }
            });
        }
    }

    /**
     * 修改行业信息
     */
    public void changeIndustry(Context context, final String industry) {
        HashMap<String, String> params = new HashMap<>();
        // The industry value is sent under the key job.
        params.put("job", industry);
        AppNetUtils.post(context, "https://api.example/v2/user/trade-update", params, new UchatCallBack() {
            @Override
            public void failure(String s, String responseString) {
                ToolUtils.toast(responseString);
                if (mView != null) {
                    mView.changeIndustryResult(false, responseString);
                }
            }

            @Override
            public void tgtInvalid(String responseString) {
                if (mView != null) {
                    mView.tgtInvalid(responseString);
                }
            }

            @Override
            public void success(String responseString) {
                if (mView != null && responseString != null) {
                    try {
                        JSONObject object = new JSONObject(responseString);
                        // A reply without success=true leaves the view with no result at all; only
                        // the failure callback reports false.
                        if (object.has("success") && object.getBoolean("success")) {
                            mView.changeIndustryResult(true, industry);
                        }
                    } catch (JSONException e) {
                        CrashUtils.crash(e, "解析数据异常！");
                    }
                }
            }
        });
    }

    /**
     * 检查头像是否有变化
     */
    public void checkHeadIsChange(Context context) {
        // Progress is shown first and dismissed on every path, including tgtInvalid.
        if (mView != null) {
            mView.progressShow();
            AppNetUtils.post(context, "https://api.example/v1/user/photo/check", new HashMap<String, String>(), new UchatCallBack() {
                @Override
                public void tgtInvalid(String responseString) {
                    if (mView != null) {
                        mView.tgtInvalid(responseString);
                        mView.progressDismiss();
                    }
                }

                @Override
                public void failure(String s, String responseString) {
                    LogUtils.d(responseString);
                    if (mView != null) {
                        mView.progressDismiss();
                        mView.checkHeadIsChangeResult(false, responseString);
                    }
                }

                @Override
                public void success(String responseString) {
                    LogUtils.d(responseString);
                    if (mView != null) {
                        // Success carries no message, while failure passes the server's response
                        // text to the view.
                        mView.checkHeadIsChangeResult(true, null);
                        mView.progressDismiss();
                    }
                }
            });
        }
    }
}
