// Stand-in for the old Umeng share SDK (com.umeng.socialize): single sign-on result handler.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
