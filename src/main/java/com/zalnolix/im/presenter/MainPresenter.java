/*
 * Looks up the messaging account id and account type for a given user and hands them to the main
 * view. getLeaderAccount posts userId and type, then parses the JSON reply itself. A success flag
 * of true yields the accid and type from the reply, and anything else yields false with nulls.
 * Transport failures only produce a toast, while token-invalid messages go to the view.
 */
package com.zalnolix.im.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.iview.IMainView;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**主界面*/

public class MainPresenter extends BasePresenter<IMainView> {

    /***获取对应用户的帐号(accid)和类型*/
    public void getLeaderAccount(final Context context, final String userId, final String type){
        // A null userId turns the call into a no-op with no callback; type may still be null and
        // is put into the map as is.
        if(userId != null){
            HashMap<String,String> paramMap = new HashMap<String,String>();
            paramMap.put("userId", userId);
            paramMap.put("type", type);

            AppNetUtils.post(context, "http://backend.example/api/v1/user/get-accid", paramMap, new UchatCallBack() {
                @Override
                public void failure(String statusCode, String message) {
                    // The toast is shown even when no view is attached, and getLeaderAccountResult
                    // is not called on failure.
                    ToolUtils.toast(message);
                }

                @Override
                public void tgtInvalid(String message) {
                    if(mView != null){
                        mView.tgtInvalid(message);
                    }
                }

                @Override
                public void success(String content) {
                    LogUtils.d(content);
                    if(mView != null){
                        if (content != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(content);

                                // The type handed to the view comes from the reply, not from the
                                // type argument. A true flag without accid or type makes getString
                                // throw, so CrashUtils gets the error and the view gets no result.
                                if(jsonObject.has("success") && jsonObject.getBoolean("success")){
                                    mView.getLeaderAccountResult(true, jsonObject.getString("accid"),jsonObject.getString("type"));
                                }else {
                                    mView.getLeaderAccountResult(false, null,null);
                                }
                            } catch (Exception e) {
                                CrashUtils.crash(e,"解析数据异常！");
                            }
                        }
                    }
                }
            });
        }
    }


}
