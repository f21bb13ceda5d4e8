/*
 * Inflates the user-info layout and sets a localized title in onCreate, adding no behavior of its
 * own beyond what TActionActivity provides.
 */
package com.zalnolix.im.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.TActionActivity;

public class PersonalDataActivity extends TActionActivity{
	private LinearLayout headLaout;
	private LinearLayout changePasswordLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_info);
		setTitle(getString(R.string.label_gerenziliao));
	}
	
}
