/*
 * Wraps the IM SDK's user-info update. A single field is put into a one-entry map and sent through
 * the map overload. That overload submits the update and, when the SDK reports back, first logs
 * success or shows a failure toast, then passes the same code, result and exception to the
 * caller's callback if one was given.
 */
package com.zalnolix.im.contact.helper;

import android.widget.Toast;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.constant.UserInfoFieldEnum;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人信息更新
 */

public class UserUpdateHelper {
    private final static String TAG = UserUpdateHelper.class.getSimpleName();

    /**
     * 更新某项个人信息
     *
     * @param field      信息项
     * @param value      信息值
     * @param callback   更新结果回调
     */
    public static void update(UserInfoFieldEnum field, final Object value,
                              RequestCallbackWrapper<Void> callback) {

        // Capacity 1, since the map holds exactly one field.
        final Map<UserInfoFieldEnum, Object> fields = new HashMap<UserInfoFieldEnum, Object>(1);
        fields.put(field, value);

        update(fields, callback);
    }

    /**
     * 更新某项个人信息
     *
     * @param fields     信息项
     * @param callback   更新结果回调
     */
    public static void update(final Map<UserInfoFieldEnum, Object> fields,
                              RequestCallbackWrapper<Void> callback) {
        NIMClient.getService(UserService.class).updateUserInfo(fields)
                .setCallback(new RequestCallbackWrapper<Void>() {
                    @Override
                    public void onResult(int code, Void result, Throwable exception) {
                        // Local handling runs before the caller's callback, so the failure toast
                        // may already be showing when the caller reacts.
                        handleUpdateResult(code, result, exception);
                        if (callback != null) {
                            callback.onResult(code, result, exception);
                        }
                    }

                    private void handleUpdateResult(int code, Void result, Throwable exception) {
                        if (code == ResponseCode.RES_SUCCESS) {
                            LogUtils.d(TAG, "update userInfo success, update fields count=" + fields.size());
                        } else {
                            // A failure code with no exception produces neither a toast nor a log
                            // entry; only the caller's callback sees it.
                            if (exception != null) {
                                Toast.makeText(DemoCache.getContext(), R.string.user_info_update_failed, Toast.LENGTH_SHORT).show();
                                LogUtils.d("update userInfo failed, exception=" + exception.getMessage());
                            }
                        }
                    }
                });
    }
}
