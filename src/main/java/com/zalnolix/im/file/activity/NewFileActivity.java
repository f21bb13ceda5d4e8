/*
 * Hosts either a session's file list or one file's detail inside a fragment container.
 * handleIntent reads the session id, session type, display type and message from the extras that
 * start writes. getFirstFragment then builds FileDetailFragment when a message was passed and
 * TeamFileListFragment otherwise, using the fields handleIntent fills. Back presses go to
 * removeFragment instead of the default handling.
 */
package com.zalnolix.im.file.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.AppActivity;
import com.zalnolix.im.file.fragment.FileDetailFragment;
import com.zalnolix.im.file.fragment.TeamFileListFragment;
import com.zalnolix.im.fragment.AppFragment;

public class NewFileActivity extends AppActivity {


    private IMMessage imMessage;
    private String sessionId;
    private SessionTypeEnum sessionType;
    private int showFragmentType = 0;


    /**
     * Writes four extras whose keys handleIntent must read back exactly; pass a null message to
     * get the file list.
     */
    public static void start(Context context, String sessionId, SessionTypeEnum sessionType, IMMessage imMessage, int showFragmentType) {


        Intent intent = new Intent(context, NewFileActivity.class);
        intent.putExtra("session_id", sessionId);
        intent.putExtra("im_message", imMessage);
        intent.putExtra("session_type", sessionType);
        intent.putExtra("show_fragment_type", showFragmentType);
        context.startActivity(intent);
    }


    @Override
    protected AppFragment getFirstFragment() {
        // A null message, e.g. from start called with null, yields the file list for sessionId and
        // sessionType; both fragments get null as the second argument.
        return imMessage == null ? TeamFileListFragment.newInstance(sessionId,sessionType,null) :FileDetailFragment.newInstance(imMessage,null);
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // Keys here must match those written in start, or the fields stay null or 0.
        if (getIntent() != null) {
            sessionId = getIntent().getStringExtra("session_id");
            sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("session_type");
            showFragmentType = getIntent().getIntExtra("show_fragment_type", 0);
            imMessage = (IMMessage)getIntent().getSerializableExtra("im_message");
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.new_file_activity_layout;
    }

    @Override
    protected int getFragmentContentId() {
        return R.id.fl_new_file;
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onBackPressed() {
        // Does not call super, so back navigation is whatever removeFragment does.
        removeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
