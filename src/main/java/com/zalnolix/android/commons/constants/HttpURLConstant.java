/*
 * Shared, reassignable URL set that starts out pointing at the development hosts.
 */
package com.zalnolix.android.commons.constants;

import android.support.annotation.NonNull;

public class HttpURLConstant {
    @NonNull
    public static BaseHttpURL baseHttpURL = DevHttpURL.getInstance();
}
