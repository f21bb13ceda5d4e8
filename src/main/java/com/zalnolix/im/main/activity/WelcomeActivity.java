/*
 * Decides where the app goes on launch: the guide, the login screen, profile setup or the main
 * screen. The first resume in the process runs a routing task, 1000 ms after resume when this is
 * the first creation, that checks stored preferences and local credentials. Later launches and new
 * intents go straight to markFragmentStateUnsaved, which reads the current account and the launch
 * intent. Logged-in paths pass through prepareAndEnter and loadUserInfoAndEnter, which send the
 * user to the main screen or to profile setup depending on how complete the user info is. Every
 * routing path ends with finish(), so this screen never stays on the back stack.
 */
package com.zalnolix.im.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.tencent.stat.StatService;
import com.zalnolix.im.DemoCache;
import com.zalnolix.im.NimUIKit;
import com.zalnolix.im.NimUserInfoCache;
import com.zalnolix.im.PrepareDataHelper;
import com.zalnolix.im.R;
import com.zalnolix.im.activity.GuideActivity;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.common.util.sys.SysInfoUtil;
import com.zalnolix.im.config.preference.Preferences;
import com.zalnolix.im.loginim.activity.LoginActivity;
import com.zalnolix.im.mine.activity.InitMyInfoActivity;
import com.zalnolix.im.util.PreUtils;
import com.zalnolix.im.util.UserInfoUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 欢迎界面
 * 如果已经登录，会自动到主界面，接收跳转Intent中的消息，发送给主界面(由MainActivity做统一分发)
 */
public class WelcomeActivity extends BaseActivity {
    private static final String TAG = "WelcomeActivity";


    /**
     * Static, so it is shared by every WelcomeActivity instance in the process; only the first
     * resume in the process runs the start-up routing, and later instances route from onCreate or
     * onNewIntent instead.
     */
    private static boolean isFirstResume = true;
    /**
     * Set only on the first creation in the process, so that first routing waits 1000 ms after
     * resume; in every other case it stays false.
     */
    private boolean useDelay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        //统计
        StatService.trackCustomEvent(this, "onCreate", "");
        findViewId();

        // onSaveInstanceState saves nothing, so a recreated activity swaps in an empty intent and
        // the old launch extras are not handled a second time.
        if (savedInstanceState != null) {
            setIntent(new Intent());
        }

        // A second or later creation in the same process skips the delayed task in onResume, so it
        // has to route right here.
        if (!isFirstResume) {
            //走到这里的情况 不会先执行resume
            // 当其他进程start这个activity向这个welcom传递信息的时候 resume不会先做
            markFragmentStateUnsaved();
        } else {
            enableDelay();
        }
    }

    private void checkDestroyed() {
        if (getIntent() != null) {
            String tgt = getIntent().getStringExtra("tgt");
            String phone = getIntent().getStringExtra("account");
            String type = getIntent().getStringExtra("type");
            if (type != null && type.equals("0")) {
                PreUtils.setBoolean("startLeader", true);
            }
            if (tgt == null || tgt.equals("") || phone == null || phone.equals("")) {
                LogUtils.d("tgt和phone都是null");
                LoginActivity.start(this);
                finish();
                return;
            }
            LogUtils.d("welcomeActivity接收到的信息" + tgt + ":-----tele----" + phone);
            //如果都不为空 交给登录界面处理
            Intent newIntent = getIntent();
            newIntent.setClass(this, LoginActivity.class);
            startActivity(newIntent);
            finish();
        }

    }


    /**
     * 读取屏幕尺寸
     */
    @Override
    protected void findViewId() {
        //长尺寸
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels; //获取屏幕高度
    }

    @Override
    protected void onResume() {
        super.onResume();
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, false);
        if (isFirstResume) {
            // Cleared before the task runs, so markFragmentStateUnsaved called from the task sees
            // false and enters only because the intent is non-null.
            isFirstResume = false;
            Runnable goToMainTask = new Runnable() {
                @Override
                public void run() {
                    boolean mIsFirst = Preferences.getBoolean("is_first");
                    String versionName = Preferences.getString("version");
                    // Guide is shown unless the is_first flag is set and the stored version is
                    // either absent or equal to the fixed version string.
                    if (mIsFirst && (versionName == null || versionName.equals("1.9.9.1914"))) {//如果不是第一次进入 page登陆 否则到引导页
                        //验证用户信息是否丢失
                        if (hasLocalCredentials()) {
                            // Credentials exist, so routing continues by account and intent; the
                            // account is read again from DemoCache there.
                            markFragmentStateUnsaved();
                        } else {
                            LogUtils.d("welcomeactivity中不是自动登录");
                            LoginActivity.start(WelcomeActivity.this);
                            finish();
                        }
                    } else {
                        Intent intentGuide = new Intent(WelcomeActivity.this, GuideActivity.class);
                        startActivity(intentGuide);
                        finish();
                    }

                }
            };

            // postDelayed on a Handler created on the main thread runs the task on the main thread
            // after the delay.
            if (useDelay)
                new Handler().postDelayed(goToMainTask, 1000);
            else
                goToMainTask.run();
        }
    }


    /**
     * 走到这里的情况 不会先执行resume
     * 当其他进程start这个activity向这个welcom传递信息的时候 resume不会先做
     * @param intent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without this, getIntent() inside markFragmentStateUnsaved would still return the old
        // launch intent and miss the new extras.
        setIntent(intent);  // 必须要调用这句
        markFragmentStateUnsaved();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the exit animation when this screen closes.
        overridePendingTransition(0, 0);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super is not called and the bundle is cleared, so no view or fragment state is restored;
        // onCreate relies on this.
        outState.clear();
    }

    /**
     * 根据当前账号和启动Intent决定进入的界面
     */
    private void markFragmentStateUnsaved() {
        // No account: a fresh launch goes to login, while an existing task simply finishes so that
        // the activity below shows again.
        String account = DemoCache.getAccount();
        if (TextUtils.isEmpty(account)) {
            if (!SysInfoUtil.stackResumed(this)) {
                LogUtils.d("判断当前app是否正在运行");
                LoginActivity.start(this);
            } else {
                //直接finish到下面的activity
                LogUtils.d("不是堆栈恢复");
            }
            finish();
        } else {
            //点击通知栏进来
            Intent intent = this.getIntent();
            if (intent != null) {
                // A notification launch carries the notification extra and takes priority over the
                // p2p and avchat extras.
                if (intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
                    parseNotifyIntent(intent);
                    LogUtils.d("parseNotifyIntent没有运行");
                    return;
                }
                if (intent.hasExtra("EXTRA_JUMP_P2P") || intent.hasExtra("INTENT_ACTION_AVCHAT")) {
                    parseNormalIntent(intent);
                    LogUtils.d("parseNormalIntent2没有运行");
                    return;
                }
            }

            // Reached with an intent that has none of the routing extras; a plain launch still
            // enters with an empty routed intent.
            if (isFirstResume || intent != null) {
                prepareAndEnter(null);
                return;
            }
            LogUtils.d("执行到了finish");
            finish(); // 避免因为内存回收重建造成的多次进入主界面/登录/欢迎
        }
    }

    private boolean hasLocalCredentials() {
        // Both values must be non-empty; an account without a token counts as not logged in.
        String account = Preferences.getUserAccount();
        String token = Preferences.getUserToken();
        Log.i(TAG, "get local sdk token =" + token);
        return !TextUtils.isEmpty(account) && !TextUtils.isEmpty(token);
    }

    @Override
    public void tgtInvalid(String reason) {

    }

    private void parseNotifyIntent(Intent intent) {
        ArrayList messages = (ArrayList) intent.getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
        // With exactly one message, that message is forwarded on its own in a new intent; a null
        // list or more than one message enters with no message extra.
        if (messages == null || messages.size() > 1) {
            prepareAndEnter(null);
        } else {
            prepareAndEnter(new Intent().putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", (Serializable) messages.get(0)));
        }
    }

    private void parseNormalIntent(Intent intent) {
        prepareAndEnter(intent);
    }

    private void enableDelay() {
        useDelay = true;
    }

    /**
     * 对未登录转登录时需要做的准备工作(初始化好SDK/数据库，获取好个人信息)
     */
    private void prepareAndEnter(final Intent intentFromRouter) {
        // Runs before any navigation so that the SDK and database are ready when the next screen
        // opens.
        PrepareDataHelper.prepare();//初始化好SDK/数据库
        Intent intent;
        // Both branches set isneedcheck to true; a routed intent is reused and changed in place
        // rather than copied.
        if (intentFromRouter == null) {
            intent = new Intent();
            intent.putExtra("isneedcheck", true);
        } else {
            intent = intentFromRouter;
            intent.putExtra("isneedcheck", true);
        }
        // The current account is used both as the remote lookup key and, inside the method, as the
        // local cache key.
        loadUserInfoAndEnter(NimUIKit.getAccount(), intent);
    }

    /**
     * 1.本地用户信息完整---->进入主界面
     * 2.本地用户信息不完整 --->服务器获取用户信息--->获取成功了-->判断信息是否完整
     * ||-完整了---->进入主界面
     * ||-不完整---->完善信息
     * ||-没获取到---->完善信息
     */
    private void loadUserInfoAndEnter(String newPhone, final Intent intent) {
        NimUserInfo nimUser = NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount());
        // A complete cached profile opens the main screen at once without any network request.
        if (nimUser != null && UserInfoUtils.isInfoIntact(nimUser)) {//本地用户信息完整 进行跳转动作
            MainActivity.start(this, intent);
            finish();
        } else {
            NimUserInfoCache.getInstance().getUserInfoFromRemote(newPhone, new RequestCallbackWrapper<NimUserInfo>() {
                @Override
                public void onResult(int code, NimUserInfo result, Throwable exception) {
                    handleUserInfoResult(code, result, exception);
                }

                public void handleUserInfoResult(int code, NimUserInfo nimUserInfo, Throwable exception) {
                    progressDismiss();
                    // Only code 200 counts as success; on any other code, profile setup opens
                    // without looking at the result.
                    if (code == 200) {
                        LogUtils.d("获取到服务器上的用户信息");
                        //从服务器获取到简单信息 不完整 初始化昵称和头像
                        if (nimUserInfo != null && !UserInfoUtils.isInfoIntact(nimUserInfo)) {
                            LogUtils.d("服务器上的用户信息不完整");
                            //跳转到完善信息页面(默认信息头像等)
                            InitMyInfoActivity.start(WelcomeActivity.this);
                            finish();
                        } else {
                            //进入主页
                            MainActivity.start(WelcomeActivity.this, intent);
                            finish();
                        }
                    } else {
                        InitMyInfoActivity.start(WelcomeActivity.this);
                        finish();
                    }
                }
            });
        }
    }

}
