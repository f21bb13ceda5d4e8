/*
 * Adds a tgtInvalid outcome to BaseCallback's success and failure methods.
 */
package com.zalnolix.android.commons.http;

public interface CheckLoginCallback extends BaseCallback {

    void tgtInvalid(String msg);
}
