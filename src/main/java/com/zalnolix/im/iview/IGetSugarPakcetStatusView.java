/*
 * Callbacks that receive a status request's raw response or its failure message.
 */
package com.zalnolix.im.iview;

public interface IGetSugarPakcetStatusView {

    void getStatusSuccess(String response);

    void getStatusFail(String message);
}
