/*
 * Sends a request to join a team, keyed by team id and bfz_accid, and reports the outcome to a QR
 * code join view. Failures toast the server message and pass it to the view; on the success path
 * the result depends on a boolean success field in the JSON body, and a positive result also posts
 * a tagged EventBus event.
 */
package com.zalnolix.im.team.presenter;

import android.content.Context;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.im.callback.UchatCallBack;
import com.zalnolix.im.presenter.BasePresenter;
import com.zalnolix.im.team.viewinterface.QRCodeJoinViewInterface;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.util.http.AppNetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * Presenter层
 * 申请加入群二维码
 */

public class QRCodeJoinPresenter extends BasePresenter<QRCodeJoinViewInterface> {
    /**
     * 申请加入群
     */
    public void getJoinTeamResult(Context context, String teamId, String bfz_accid){
        HashMap<String,String> map=new HashMap<String,String>();
        map.put("tid",teamId);
        map.put("bfz_accid",bfz_accid);
        AppNetUtils.post(context, "https://im.app.example/api/v1/team/join", map, new UchatCallBack() {
            @Override
            public void failure(String code, String content) {

                ToolUtils.toast(content);
                // The failure toast shows even without a view; only the view update is guarded.
                if(mView!=null){
                    mView.joinTeamResult(false,content);
                }

            }

            @Override
            public void tgtInvalid(String msg) {

                if (mView != null)
                    mView.tgtInvalid(msg);

            }

            @Override
            public void success(String content) {
                LogUtils.d(content);
                // A null body or a missing view skips parsing, so the view gets no result at all
                // in those cases.
                if(mView!=null&&content!=null) {
                    try {
                        JSONObject object = new JSONObject(content);
                        // A missing success field counts the same as false; the view then gets
                        // false with no message.
                        if (object.has("success") && object.getBoolean("success")) {
                            mView.joinTeamResult(true,null);
                            ToolUtils.toast("申请成功");
                            // Subscribers are picked by the tag string; the payload is just an
                            // empty string.
                            EventBus.getDefault().post("", "com.zalnolix.activity.mainactivity.showleader");
                        } else {
                            mView.joinTeamResult(false,null);
                        }
                    } catch (JSONException e) {
                        // A malformed body is only printed; neither the view nor the user hears of
                        // it.
                        e.printStackTrace();
                    }
                }

            }
        });

    }
}
