package com.zalnolix.android.commons.http;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * 基类监听
 */

 public  abstract class  BaseResponseListener extends TextHttpResponseHandler{
    }
