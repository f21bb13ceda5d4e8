/*
 * Activity that takes the WeChat callback, with all behaviour inherited.
 */
package com.zalnolix.im.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
