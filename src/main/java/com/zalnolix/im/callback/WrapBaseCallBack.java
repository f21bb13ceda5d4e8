/*
 * Funnels BaseRequestCallback outcomes into onResult with a CodeValue code: success gives SUCCESS
 * (3), failure gives FAIL (-1) and tgtInvalid gives TGT (0), with the message passed along.
 */
package com.zalnolix.im.callback;

public abstract class WrapBaseCallBack implements BaseRequestCallback {

    /**
     * All three outcomes arrive here.
     */
    public abstract void onResult(int result, String response);

    @Override
    public void failure(String strMsg) {
        onResult(CodeValue.FAIL, strMsg);
    }

    @Override
    public void success(String result) {
        onResult(CodeValue.SUCCESS, result);
    }

    @Override
    public void tgtInvalid(String strMsg) {
        onResult(CodeValue.TGT, strMsg);
    }
}
