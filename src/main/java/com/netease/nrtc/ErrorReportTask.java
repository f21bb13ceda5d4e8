/*
 * Runnable that carries an error type and code and, when run, passes them to the engine's
 * reportError, so an error can be posted to a Handler.
 */
package com.netease.nrtc;

final class ErrorReportTask implements Runnable {

    private int errorCode;
    private int errorSubCode;
    private NRtcEngineImpl owner;

    ErrorReportTask(NRtcEngineImpl owner, int code, int subCode) {
        this.owner = owner;
        this.errorCode = code;
        this.errorSubCode = subCode;
    }

    @Override
    public final void run() {
        owner.reportError(errorCode, errorSubCode);
    }
}
