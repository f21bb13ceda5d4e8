/*
 * CheckLoginCallback base that logs every outcome through LogUtils; the one-argument failure also
 * forwards to the two-argument form with code "-1000", so overriding that form catches both kinds
 * of failure.
 */
package com.zalnolix.im.callback;

import com.apkfuns.logutils.LogUtils;
import com.zalnolix.android.commons.http.CheckLoginCallback;

/**
 * uchat服务器回调方法
 *
 */
public abstract class UchatCallBack implements CheckLoginCallback {


    @Override
    public void tgtInvalid(String strMsg) {
        LogUtils.d("tgtInvalid:::::----" + strMsg);
    }

    @Override
    public void success(String result) {
        LogUtils.d("success:::::----" + result);
    }

    @Override
    public void failure(String errorNo) {
        LogUtils.d("failture:::::----" + errorNo);
        failure("-1000", errorNo);
    }

    @Override
    public void failure(String errorNo, String strMsg) {
        LogUtils.d("failture:::::----" + strMsg);
    }
}
