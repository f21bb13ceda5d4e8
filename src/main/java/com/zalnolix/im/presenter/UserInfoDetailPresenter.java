/*
 * Fetches the detail and identity information of one account by its accid. It posts to the
 * detail-info endpoint and reports to the attached IGetUserInfoView. Results go to tgtInvalid,
 * getFail or getSuccess, each only while mView is non-null.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IGetUserInfoView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

public class UserInfoDetailPresenter extends BasePresenter<IGetUserInfoView> {

    /**
     * 获取身份信息
     *
     * @param context
     * @param accid
     */
    public void getUserInfoIdentity(Context context, final String accid) {

        HashMap<String, String> map = new HashMap<>();
        // accid is sent as given; a null value is not rejected before the request.
        map.put("accid", accid);
        AppNetUtils.post(context, "https://app.messenger.example/api/v1/user/detail-info", map, new UchatCallBack() {
            @Override
            public void tgtInvalid(String message) {
                if (null != mView) {
                    mView.tgtInvalid(message);
                }

            }

            @Override
            public void failure(String status, String param) {
                LogUtils.d(status + param);
                if (null != mView) {
                    // Only param is forwarded; status is logged and then dropped.
                    mView.getFail(param);
                }
            }

            @Override
            public void success(String response) {
                if (null != mView) {
                    // The raw response string is handed over unparsed; the view does any JSON
                    // handling.
                    mView.getSuccess(response);
                }
            }
        });

    }

}
