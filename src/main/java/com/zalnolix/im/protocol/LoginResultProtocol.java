/*
 * Login reply holding a TGT and the user left as raw JSON.
 */
package com.zalnolix.im.protocol;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;

public class LoginResultProtocol {
    @Expose
    public String tgt;

    @Expose
    public JsonElement user;


}
