/*
 * Hosts the password-recovery steps as fragments inside retrieve_password_content, starting with
 * FirstStepFragment. The top-bar back and the system back button both remove the current fragment
 * instead of running the default back behavior.
 */
package com.zalnolix.im.loginim.activity;

import android.os.Bundle;
import android.view.View;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.AppActivity;
import com.zalnolix.im.fragment.AppFragment;
import com.zalnolix.im.loginim.fragment.FirstStepFragment;

public class RetrievePasswordActivity extends AppActivity {

    @Override
    protected AppFragment getFirstFragment() {
        return FirstStepFragment.newInstance();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.layout_retrieve_password_activity;
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.retrieve_password_content;
    }

    @Override
    public void onCreate(Bundle saveInstance) {
        super.onCreate(saveInstance);
        setTopTitle();

    }

    @Override
    protected void clickBack() {
        super.clickBack();
        // Routes the top-bar back through the same fragment removal as the system back button.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Removes the current step instead of finishing the activity directly.
        removeFragment();
    }

    private void setTopTitle() {
        topCenterText.setText("找回密码");
    }

    @Override
    public void onClick(View v) {

    }
}
