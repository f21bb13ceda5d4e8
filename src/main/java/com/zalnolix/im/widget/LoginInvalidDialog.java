/*
 * Builds a login-expired alert that setCancelable(false) keeps from closing by the back key or an
 * outside touch, leaving OK as the way out. OK dismisses it, starts the login screen from the
 * given activity, then posts "all" under the exit tag on the default EventBus.
 */
package com.zalnolix.im.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalnolix.im.R;
import com.zalnolix.im.loginim.activity.LoginActivity;

import org.simple.eventbus.EventBus;

/**
 * 登录失效对话框: 确定后回到登录页并关闭其它界面
 */
public class LoginInvalidDialog extends AlertDialog.Builder {

    public LoginInvalidDialog(final Activity activity) {
        super(activity);
        setTitle(R.string.kickout_notify);
        setMessage("");
        setCancelable(false);
        setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LoginActivity.start(activity);
                EventBus.getDefault().post("all", "com.zalnolix.activity.exit");
            }
        });
    }
}
