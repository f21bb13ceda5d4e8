package com.zalnolix.im.callback;

public abstract class WrapBaseCallBack implements BaseRequestCallback {

    /**
     * All three outcomes arrive here. Failure drops errorNo and passes only the message.
     */
    public abstract void onResult(int result, String response);

    @Override
    public void failure(String errorNo, String strMsg) {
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
