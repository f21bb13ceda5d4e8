/*
 * Looks up identity information for a list of account ids. It posts the ids to the user-identity
 * endpoint through AppNetUtils.post and passes the outcome to the attached IGetMemberIdentityView.
 * An expired session goes to tgtInvalid, a failure to getFail and a success to getSuccess with the
 * raw response string. Each callback checks mView for null first, so a view detached before the
 * reply arrives is simply skipped.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IGetMemberIdentityView;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;
import java.util.List;

public class MemberIdentityPresenter extends BasePresenter<IGetMemberIdentityView> {

    /**
     * 通过ID获取用户信息
     *
     * @param context
     * @param accids  用户ID
     */
    public void getinfo(Context context, List<String> accids) {

        HashMap<String, String> map = new HashMap<>();
        // The list goes to the server in its printed form, e.g. ids a1 and b2 in an ArrayList
        // become "[a1, b2]". A null list throws NullPointerException here, before any request is
        // made.
        map.put("accids", accids.toString());
        LogUtils.d("获取用户信息" + accids.toString());
        LogUtils.d("获取用户信息：---https://app.messenger.example/api/v1/user/users-identity");
        AppNetUtils.post(context, "https://app.messenger.example/api/v1/user/users-identity", map,
                new UchatCallBack() {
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
                            // Only param reaches the view; status is logged but dropped.
                            mView.getFail(param);
                        }
                    }

                    @Override
                    public void success(String response) {
                        LogUtils.d("获取到用户的信息200" + response);
                        if (null != mView) {
                            mView.getSuccess(response);
                        }
                    }
                });

    }


}
