package com.zalnolix.android.commons.ui;

import android.app.Activity;

/**
 * commons 界面基类
 */
public class BaseActivity extends Activity {
}
