/*
 * Base text-response handler that adds an abstract onTgtInvalid hook for subclasses.
 */
package com.zalnolix.android.commons.http;

public abstract class CheckLoginResponseListener  extends  BaseResponseListener {

    public abstract void onTgtInvalid(String msg);


}
