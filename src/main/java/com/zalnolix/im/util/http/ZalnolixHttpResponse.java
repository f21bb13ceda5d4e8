package com.zalnolix.im.util.http;

import com.zalnolix.android.commons.http.CheckLoginCallback;

/**
 * Abstract. The CheckLoginCallback methods are left for subclasses to implement.
 */
public abstract class ZalnolixHttpResponse implements CheckLoginCallback {



}
