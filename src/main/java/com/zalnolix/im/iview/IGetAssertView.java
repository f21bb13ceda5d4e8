/*
 * Callbacks that receive the raw response string or a failure message.
 */
package com.zalnolix.im.iview;

public interface IGetAssertView {

    void getAssertSuccess(String response);

    void getAssertFail(String message);
}
