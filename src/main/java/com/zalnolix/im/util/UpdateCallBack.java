/*
 * Callback that receives a file path when an update stops or runs.
 */
package com.zalnolix.im.util;

public interface UpdateCallBack {

    public void stopUpdate(String filePath);

    public void update(String filePath);
}
