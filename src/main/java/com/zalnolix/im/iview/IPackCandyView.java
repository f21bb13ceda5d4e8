/*
 * Success and failure callbacks: one gets the raw response, the other a message.
 */
package com.zalnolix.im.iview;

public interface IPackCandyView {

    void packSuccess(String response);

    void PackFail(String message);

}
