// Stand-in for the Umeng share SDK (com.umeng.socialize): share configuration.
package com.umeng.socialize;

import android.app.Dialog;

public class Config {
    public static Dialog dialog;
}
