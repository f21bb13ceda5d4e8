/*
 * Opens the MyProfileActivity screen from settings and passes the account id in the "account"
 * extra.
 */
package com.zalnolix.im.contact.activity;

import android.content.Context;
import android.content.Intent;

/**
 * 设置页进入的个人信息设置，与"我的资料"相同
 */
public class UserProfileSettingActivity extends MyProfileActivity {

    public static void start(Context context, String account) {
        Intent intent = new Intent(context, UserProfileSettingActivity.class);
        intent.putExtra("account", account);
        context.startActivity(intent);
    }
}
