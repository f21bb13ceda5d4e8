/*
 * Gives the base handler the stored ticket-granting ticket, a validation URL built from it, and a
 * preference slot to save the returned service ticket.
 */
package com.zalnolix.im.util.http;

import android.content.Context;

import com.zalnolix.common.http.BaseHttpResponseHandler;
import com.zalnolix.im.contants.HttpRequestURL;
import com.zalnolix.im.contants.ZalnolixPreference;
import com.zalnolix.im.util.PreferenceUtils;

/**
 * Abstract. Renews the ST from the TGT kept under basic_tgt; subclasses handle the result and onTgtInvalid.
 */
public abstract class ZalnolixHttpResponse extends BaseHttpResponseHandler {

    @Override
    public String getTGT(Context context) {
        return PreferenceUtils.getPrefString(context, ZalnolixPreference.KEY_BASIC_TGT, "");
    }

    @Override
    public String getStUrl(Context context) {
        // getTGT is read again on every call, so the URL always uses whichever ticket was saved
        // last.
        return HttpRequestURL.ACCOUNT_VALIDATE_URL + "/" + getTGT(context);
    }

    @Override
    public void setST(Context context, String st) {
        PreferenceUtils.setPrefString(context, ZalnolixPreference.KEY_BASIC_ST, st);
    }
}
