/*
 * Hosts the message-forwarding screen. start packs an IMMessage into the launching Intent,
 * handleIntent reads it back, and getFirstFragment hands it to MsgTransmitFragment. Tapping the
 * right top text swaps in MsgTransmitSelectFragment and hides that text. Back press or the back
 * button shows the text again and removes a fragment. Results from started activities that return
 * RESULT_OK are passed on to every attached fragment.
 */
package com.zalnolix.im.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.AppActivity;
import com.zalnolix.im.fragment.AppFragment;
import com.zalnolix.im.session.fragment.MsgTransmitFragment;
import com.zalnolix.im.session.fragment.MsgTransmitSelectFragment;

public class MsgTransmitActivity extends AppActivity {
    //编辑模式转发消息
    private static final int REQUEST_CODE = 1;
    /**
     * Key shared by start, which writes the message, and handleIntent, which reads it.
     */
    private static final String EXTRA_MESSAGE = "message";


    private IMMessage message;

    public static void start(Context context, IMMessage message) {
        Intent intent = new Intent(context, MsgTransmitActivity.class);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.startActivity(intent);
    }


    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Reads from getIntent() rather than the intent parameter, casting back the Serializable
        // extra stored by start.
        message = (IMMessage) getIntent().getSerializableExtra(EXTRA_MESSAGE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("发送到");
        setRightText("多选", this);
        // Routes the top back button into onClick, so it behaves like onBackPressed.
        topLayoutBack.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.base_fragment_activity;
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.retrieve_password_content;
    }


    @Override
    protected AppFragment getFirstFragment() {
        return MsgTransmitFragment.newInstance(message);
    }


    @Override
    public void onBackPressed() {
        // Undoes the hiding done when the multi-select fragment was shown.
        topRightText.setVisibility(View.VISIBLE);
        removeFragment();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_layout_back:
                topRightText.setVisibility(View.VISIBLE);
                removeFragment();
                break;
            case R.id.top_right_textview:
                LogUtils.d("msg 点击");
                topRightText.setVisibility(View.GONE);
                setFragmentNoAnim(MsgTransmitSelectFragment.newInstance(message));
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //转发多选之后返回的页面
        if (resultCode == Activity.RESULT_OK) {
            //将结果转发给各fragment
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                // Entries in the fragment list can be null, so they are skipped before forwarding.
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

    }
}
