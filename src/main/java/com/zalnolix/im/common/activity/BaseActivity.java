/*
 * Base activity for the app's screens: it owns a loading dialog, a title bar wired to back
 * navigation, keyboard helpers and helpers that add or replace fragments. onCreate registers with
 * EventBus and builds the progress dialog; onResume and onPause attach and detach an online-status
 * observer; onDestroy cancels requests, unregisters and unsubscribes. Lost login arrives two ways,
 * a NIM kick status or an EventBus event on the tgt tag. Both clear login info and show a dialog
 * whose button opens LoginActivity and broadcasts "all" on the exit tag, which makes every
 * registered instance finish.
 */
package com.zalnolix.im.common.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apkfuns.logutils.LogUtils;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.tencent.stat.StatService;
import com.zalnolix.android.commons.http.ZalnolixHttpUtils;
import com.zalnolix.im.R;
import com.zalnolix.im.common.fragment.TFragment;
import com.zalnolix.im.common.ui.dialog.EasyAlertDialogHelper;
import com.zalnolix.im.common.util.sys.ReflectionUtil;
import com.zalnolix.im.loginim.activity.LoginActivity;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.widget.LoadingProgress;
import com.zalnolix.im.widget.LoginInvalidDialog;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

import rx.Subscription;

/**
 * Activity基类
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * ****************************** 生命周期 *******************************
     */
    protected LoadingProgress loadingProgress;
    /**
     * Set true in onCreate and not changed here; progressShow and progressDismiss do nothing until
     * then.
     */
    private boolean progressEnabled;
    /**
     * Rx subscription a subclass may store; unSubscribe releases it in onDestroy if it is still
     * active.
     */
    protected Subscription subscription;

    /**
     * Only dismisses a dialog that is showing; any exception from dismissing is reported through
     * CrashUtils instead of propagating.
     */
    public void progressDismiss() {
        try {
            if (progressEnabled && loadingProgress != null && loadingProgress.isShowing()) {
                loadingProgress.dismiss();
            }
        } catch (Exception e) {
            CrashUtils.crash(e, "进度加载异常！");
        }
    }

    public void progressShow() {
        if (progressEnabled && loadingProgress != null && !loadingProgress.isShowing()) {
            loadingProgress.show();
            // Clears any listener left by loadingProgressShowTimeOut, so dismissing after this
            // ordinary show does not run progressDismissListener.
            loadingProgress.setOnDismissListener(null);
        }
    }

    /**
     * Unlike progressShow, this ignores progressEnabled and attaches dismissListener, so
     * dismissing the dialog runs the progressDismissListener hook.
     */
    public void loadingProgressShowTimeOut() {
        if (loadingProgress != null && !loadingProgress.isShowing()) {
            loadingProgress.show(true);
            loadingProgress.setOnDismissListener(dismissListener);
        }
    }

    /**
     * Created in onCreate; forwards any dismiss of the timeout dialog to progressDismissListener.
     */
    private DialogInterface.OnDismissListener dismissListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy and lets the tgt and exit subscriber methods
        // receive events.
        EventBus.getDefault().register(this);
        loadingProgress = new LoadingProgress(BaseActivity.this);
        progressEnabled = true;
        dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                progressDismissListener();
            }
        };
    }

    /**
     * Empty hook for subclasses, reached only after loadingProgressShowTimeOut.
     */
    protected void progressDismissListener() {

    }

    /**
     * Removes CRLF pairs only: "a\r\nb" becomes "ab", but a lone \n is kept.
     */
    protected String removeString(String str) {
        String replace = str.replace("\r\n", "");
        return replace;
    }

    protected void clickBack() {

    }

    @Override
    public void onBackPressed() {
        // Done before super so that the back-stack pop performed there is not refused because the
        // fragment manager still believes state was saved.
        markFragmentStateUnsaved(); // 重置Fragment状态保存标记
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops event delivery and dismisses the dialog before super.onDestroy; the destroyed flag
        // feeds isDestroyedCompatible below API 17.
        ZalnolixHttpUtils.cancelRequests(this);
        EventBus.getDefault().unregister(this);
        progressDismiss();
        unSubscribe();
        destroyed = true; // 标记已销毁
        super.onDestroy();
    }

    /**
     * Checks isUnsubscribed first, so a second call does nothing.
     */
    protected void unSubscribe() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The online-status observer is added on resume and removed in onPause, so only the
        // foreground activity handles a kick.
        StatService.onResume(this);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the loading dialog whenever the screen leaves the foreground.
        progressDismiss();
        StatService.onPause(this);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(userStatusObserver, false);
    }

    /**
     * ****************************** UI操作 *******************************
     */
    protected LinearLayout topLayoutBack;
    protected TextView topLeftText; // 左
    protected TextView topCenterText;// 中
    /**
     * 左边提示语
     */
    protected TextView topLeftHint;
    // 右
    protected TextView topRightText;


    /**
     * Looks up the shared title-bar views; any view missing from the layout stays null and is
     * skipped. This back area also hides the keyboard before onBackPressed, which the findViewId
     * version does not.
     */
    protected void getTopLayoutViewId() {

        topCenterText = (TextView) findId(R.id.top_title_textview);
        topLeftText = (TextView) findId(R.id.top_left_textivew);
        topRightText = (TextView) findId(R.id.top_right_textview);
        topLeftHint = (TextView) findId(R.id.left_hint_textview);
        topLayoutBack = (LinearLayout) findId(R.id.top_layout_back);

        if (topLeftText != null) {
            topLeftText.setText(R.string.iconfont_back);
        }
        if (topLayoutBack != null) {
            topLayoutBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.d("baseactivity------");
                    showKeyboard(false);
                    onBackPressed();
                }
            });
        }

    }


    @Override
    public void setTitle(CharSequence title) {
        // Runs the lookup again on every call, so it works only after the layout is set, and it
        // attaches the back listener again each time.
        getTopLayoutViewId();
        if (topCenterText != null) {
            topCenterText.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        getTopLayoutViewId();
        if (topCenterText != null) {
            topCenterText.setText(titleId);
        }

    }

    /**
     * Each instance has its own observer; statuses for which wontAutoLogin is true go to
     * kickUserLogout, which then checks the current status again.
     */
    public Observer<StatusCode> userStatusObserver = new Observer<StatusCode>() {

        @Override
        public void onEvent(StatusCode code) {
            if (code.wontAutoLogin()) {
                kickUserLogout();
            }
        }
    };

    /**
     * 网易云账号被踢下线时提示，返回到登录页面并退出
     */
    protected void kickUserLogout() {
        StatusCode status = NIMClient.getStatus();
        // Only the two kick statuses act here; other statuses that stop auto-login do nothing.
        if (status == StatusCode.KICKOUT || status == StatusCode.KICK_BY_OTHER_CLIENT) {
            // Login info is cleared before the dialog appears, so it is gone even if the user
            // never presses the button.
            ToolUtils.clearLoginInfo();
            EasyAlertDialogHelper.showOneButtonDiolag(BaseActivity.this, getString(R.string.kickout_notify), getString(R.string.kickout_content), getString(R.string.ok), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.start(BaseActivity.this);
                    // Posting "all" on the exit tag makes exitApp finish every BaseActivity still
                    // registered, including this one.
                    EventBus.getDefault().post("all", "com.zalnolix.activity.exit");
                }
            });
        }
    }

    /**
     * tgt失效提示重新登录
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "com.zalnolix.activity.tgt")
    public void tgtInvalid(String dialog) {
        // Triggered by any EventBus post on the tgt tag; each registered instance receives it and
        // shows its own dialog.
        LogUtils.d("TGT失效------------------------------");
        ToolUtils.clearLoginInfo();
        EasyAlertDialogHelper.showOneButtonDiolag(BaseActivity.this, getString(R.string.kickout_notify), "身份令牌失效，请重新登录", getString(R.string.ok), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.start(BaseActivity.this);
                EventBus.getDefault().post("all", "com.zalnolix.activity.exit");
            }
        });

    }


    /**
     * Static, so one main-looper handler is shared by all activities and created lazily on first
     * use.
     */
    private static Handler mainHandler = null;

    /**
     * 获取主线程的handler
     */
    protected final Handler getHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(getMainLooper());
        }
        return mainHandler;
    }

    /**
     * 控制键盘是否显示
     *
     * @param show true->显示，false->隐藏
     */
    protected void showKeyboard(boolean show) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Showing with no focused view forces the keyboard through toggleSoftInput; hiding with no
        // focused view falls back to the decor view's window token.
        if (show) {
            if (getCurrentFocus() == null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(getCurrentFocus(), 0);
            }
        } else {
            if (getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            } else {
                LogUtils.d("getcurrentfocus is null");
                hideInputMethod(getWindow().getDecorView());
            }

        }
    }

    /**
     * Hides the keyboard for the window of the given view; the view must be non-null.
     */
    protected void hideInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * 延时弹出键盘
     *
     * @param focus 键盘的前置焦点，为null时焦点为当前窗口
     */
    protected void showKeyboardDelayed(final View focus) {
        // Focus is requested now; after 200 ms the keyboard is shown only if that view still holds
        // focus, or always when focus is null.
        if (focus != null) {
            focus.requestFocus();
        }
        // 延迟确保键盘能正常弹出
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (focus == null || focus.isFocused()) {
                    showKeyboard(true);
                }
            }
        }, 200);
    }


    /**
     * 标记Activity是否已销毁
     */
    private boolean destroyed = false;

    /**
     * 判断Activity是否已销毁
     */
    public boolean isDestroyedCompatible() {
        // From API 17 the platform's isDestroyed answers; earlier releases use the flag set in
        // onDestroy or isFinishing, so a finishing activity also counts as destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return checkDestroyed();
        } else {
            return destroyed || super.isFinishing();
        }
    }

    @TargetApi(17)
    private boolean checkDestroyed() {
        return super.isDestroyed();
    }


    /*************************
     ************* 界面跳转 ********************
     ************************
     */

    /**
     * 添加fragment，已存在于容器中的fragment直接复用
     */
    public List<TFragment> addFragments(List<TFragment> fragments) {
        // Returns a list parallel to the input: for [A, B], where A's container already holds X,
        // the result is [X, B] and only B is added.
        List<TFragment> fragmentList = new ArrayList<TFragment>(fragments.size());
        TFragment fragment;
        boolean commitNow = false;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            fragment = fragments.get(i);
            int viewId = fragment.getContainerId();
            TFragment existFragment = (TFragment) fragmentManager.findFragmentById(viewId);
            if (existFragment == null) {
                transaction.add(viewId, fragment);
                commitNow = true;
            } else {
                fragment = existFragment;
            }
            fragmentList.add(i, fragment);
        }
        // Commits only when something was added, allowing state loss; a commit exception is
        // swallowed and the list is still returned.
        if (commitNow) {
            try {
                transaction.commitAllowingStateLoss();

            } catch (Exception e) {
            }

        }
        return fragmentList;
    }

    /**
     * 切换fragment
     */
    public TFragment switchContent(TFragment currentFragment) {
        return switchContent(currentFragment, false);
    }

    /**
     * Replaces whatever occupies the fragment's container; with addToBackStack true, back
     * navigation restores the previous one. Commit failures are ignored and the argument is
     * returned unchanged.
     */
    protected TFragment switchContent(TFragment currentFragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(currentFragment.getContainerId(), currentFragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception e) {
            // 忽略提交异常
        }
        return currentFragment;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Only the menu key goes to onMenuKeyDown; its default of false reports the key as not
        // handled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                ret = onMenuKeyDown();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    protected boolean onMenuKeyDown() {
        return false;
    }

    private void markFragmentStateUnsaved() {
        // 通过反射调用FragmentManager.noteStateNotSaved()，重置状态保存标记
        ReflectionUtil.invokeMethod(getSupportFragmentManager(), "noteStateNotSaved", null);
    }

    /*************************
     ************* 系统模块 *******************
     ***********************
     */
    protected void findViewId() {
        // This, setTitle or getTopLayoutViewId must run before setRightText, which uses
        // topRightText without a null check.
        topCenterText = (TextView) findId(R.id.top_title_textview);
        topLeftText = (TextView) findId(R.id.top_left_textivew);
        topLeftHint = (TextView) findId(R.id.left_hint_textview);
        topLayoutBack = (LinearLayout) findId(R.id.top_layout_back);
        topRightText = (TextView) findId(R.id.top_right_textview);
        if (topLeftText != null) {
            topLeftText.setText(R.string.iconfont_back);
        }
        if (topLayoutBack != null) {
            topLayoutBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * 检查Android版本
     */
    protected boolean isCompatible(int versionCode) {
        // Example: on API 19, isCompatible(17) is true and isCompatible(21) is false.
        return Build.VERSION.SDK_INT >= versionCode;
    }

    /**
     * Unchecked cast: the caller's target type decides T, so a wrong type fails with
     * ClassCastException at the assignment.
     */
    protected <T extends View> T findId(int viewId) {
        return (T) findViewById(viewId);
    }

    protected <T extends View> T findId(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }

    @Subscriber(mode = ThreadMode.MAIN, tag = "com.zalnolix.activity.exit")
    public void exitApp(String msg) {
        // Only the "all" message finishes; any other payload on the exit tag is ignored.
        if (msg.equals("all")) {
            finish();
        }
    }

    protected void setHintText(String hint) {
        if (topLeftHint != null) {
            topLeftHint.setText(hint);
        }
    }

    /**
     * Needs a non-null listener; the wrapper logs the click and then forwards it.
     */
    protected void setRightText(String text, final View.OnClickListener listener) {
        topRightText.setText(text);
        topRightText.setVisibility(View.VISIBLE);
        topRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.d("right textonclick-----");
                listener.onClick(v);
            }
        });
    }

    protected void setRightImage(int resid, View.OnClickListener listener) {
        // Looked up on each call; when present it shows the image, hides the right text and takes
        // the listener; otherwise nothing changes.
        ImageView iv_share = (ImageView) findId(R.id.iv_share);
        if (iv_share != null) {
            iv_share.setImageResource(resid);
            iv_share.setVisibility(View.VISIBLE);
            if (topRightText != null) {
                topRightText.setVisibility(View.GONE);
            }
            iv_share.setOnClickListener(listener);
        }
    }

    // 登录失效对话框
    private AlertDialog loginInvalidDialog;

    /**
     * 显示登录失效对话框
     */
    protected void showLoginOther(String msg) {
        System.out.println("getClass -> " + getClass() + ", getMessage -> " + "");
        try {
            ToolUtils.clearLoginInfo();
            // The dialog is built once and reused; a later call while it is showing neither
            // updates the message nor shows it again.
            if (loginInvalidDialog == null) {
                loginInvalidDialog = new LoginInvalidDialog(this).create();
            }
            if (loginInvalidDialog != null && !loginInvalidDialog.isShowing()) {
                loginInvalidDialog.setMessage(msg);
                loginInvalidDialog.show();
            }

        } catch (Exception e) {
            System.out.println("getClass -> " + getClass() + ", getMessage -> " + e.getMessage());
            // Failures are reported through CrashUtils; login info may already be cleared by then.
            CrashUtils.crash(e, "显示tgt失效对话框异常！");
        }

    }


}
