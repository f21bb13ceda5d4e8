/*
 * Hosts a one-to-one chat. start builds an intent with the peer account and a
 * SessionCustomization. showFragment turns those extras plus getSessionType into arguments for a
 * new fragment from createFragment, placed in the message container. Subclasses change the kind of
 * chat by overriding getSessionType and createFragment and by calling the protected start with
 * their own class. Activity results and back presses go to the current fragment first, and a
 * person-info result also creates a normal team from the selected accounts.
 */
package com.zalnolix.im.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.zalnolix.im.R;
import com.zalnolix.im.main.helper.TeamCreateHelper;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.session.SessionCustomization;
import com.zalnolix.im.session.fragment.MessageFragment;
import com.zalnolix.im.util.TeamUtils;

import java.util.ArrayList;

/**
 * 单聊界面，承载 MessageFragment
 */
public class P2PMessageActivity extends BaseActivity {

    protected static final String EXTRA_ACCOUNT = "account";
    protected static final String EXTRA_CUSTOMIZATION = "customization";
    // MessageFragment 打开资料页的请求码
    private static final int REQUEST_CODE_PERSON_INFO = 0X03;

    protected MessageFragment messageFragment;

    public static void start(Context context, String account, SessionCustomization customization) {
        start(context, P2PMessageActivity.class, account, customization);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing instance of the target screen and delivers
     * the intent to onNewIntent, instead of stacking a second copy. NEW_TASK is added only when
     * the caller is not an Activity, such as an application context, because starting an activity
     * from such a context requires it.
     */
    protected static void start(Context context, Class<? extends Activity> clazz, String account, SessionCustomization customization) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(EXTRA_ACCOUNT, account);
        intent.putExtra(EXTRA_CUSTOMIZATION, customization);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_message_activity);
        showFragment();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before showFragment, which reads the account and customization
        // through getIntent(); without it the previous chat would be rebuilt.
        setIntent(intent);
        showFragment();
    }

    protected SessionTypeEnum getSessionType() {
        return SessionTypeEnum.P2P;
    }

    protected MessageFragment createFragment() {
        return new MessageFragment();
    }

    /**
     * Each call builds a new fragment and replaces the one shown, so messageFragment always refers
     * to the visible fragment. commitAllowingStateLoss lets the replace go through even after the
     * activity state has been saved, for example when a new intent arrives while the screen is
     * stopped.
     */
    private void showFragment() {
        Bundle arguments = new Bundle();
        arguments.putString("account", getIntent().getStringExtra(EXTRA_ACCOUNT));
        arguments.putSerializable("type", getSessionType());
        arguments.putSerializable("customization", getIntent().getSerializableExtra(EXTRA_CUSTOMIZATION));
        messageFragment = createFragment();
        messageFragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.message_fragment_container, messageFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "+"面板、@成员和资料页都从界面发起，结果交给会话
        if (messageFragment != null) {
            messageFragment.onActivityResult(requestCode, resultCode, data);
        }
        // 资料页“创建讨论组”选好的成员（含对方）
        if (requestCode == REQUEST_CODE_PERSON_INFO && resultCode == RESULT_OK && data != null) {
            ArrayList<String> selected = data.getStringArrayListExtra("RESULT_DATA");
            TeamCreateHelper.createNormalTeam(this, selected, 50, TeamUtils.getDiscussName(selected), null);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment decides first; the activity finishes only when there is no fragment or the
        // fragment returns false.
        if (messageFragment == null || !messageFragment.onBackPressed()) {
            finish();
        }
    }
}
