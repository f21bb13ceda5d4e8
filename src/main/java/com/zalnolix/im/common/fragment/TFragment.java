/*
 * Base fragment with helpers for view lookup, soft-keyboard control, progress display and login
 * expiry. Progress and token-expiry calls go to the host activity when it is a BaseActivity. For
 * expiry, the fragment otherwise clears saved login data and shows its own dialog. A main-thread
 * Handler is created lazily and shared by all instances, and the title-bar back layout is looked
 * up once the view exists.
 */
package com.zalnolix.im.common.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnolix.im.R;
import com.zalnolix.im.common.activity.BaseActivity;
import com.zalnolix.im.util.CrashUtils;
import com.zalnolix.im.util.ToolUtils;
import com.zalnolix.im.widget.LoginInvalidDialog;

/**
 * Fragment基类
 */
public abstract class TFragment extends Fragment implements View.OnTouchListener {

    /**
     * Static: one handler is shared by every TFragment and lives for the process, so work posted
     * through it is not tied to any fragment's lifecycle.
     */
    private static Handler handler;

    private int containerId;

    protected LinearLayout topLayoutBack;

    private AlertDialog loginInvalidDialog;

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    protected final Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }

    protected <T extends View> T findView(int resId) {
        // getView() is null before onCreateView and after onDestroyView, so this method and findId
        // throw outside that span.
        return (T) getView().findViewById(resId);
    }

    protected <T extends View> T findId(int viewId) {
        return (T) getView().findViewById(viewId);
    }

    protected <T extends View> T findId(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A back layout already set by a subclass is kept; a view with that id that is not a
        // LinearLayout is ignored.
        if (getView() != null && topLayoutBack == null) {
            View back = getView().findViewById(R.id.top_layout_back);
            if (back instanceof LinearLayout) {
                topLayoutBack = (LinearLayout) back;
            }
        }
    }

    /**
     * 根视图消费空白处的触摸，不传给下层的视图
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * 控制键盘是否显示
     */
    protected void showKeyboard(boolean show) {
        if (getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getActivity().getCurrentFocus();
        if (show) {
            if (focus == null) {
                // With no focused view, showSoftInput has no target, so the keyboard is toggled in
                // forced mode instead.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            } else {
                imm.showSoftInput(focus, 0);
            }
        } else if (focus != null) {
            // With HIDE_NOT_ALWAYS the keyboard stays up if it was opened with SHOW_FORCED, as in
            // the branch above.
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void hideKeyboard(View view) {
        if (view == null || getActivity() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void progressShow() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).progressShow();
        }
    }

    public void progressDismiss() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).progressDismiss();
        }
    }

    /**
     * tgt失效，交给宿主Activity提示重新登录
     */
    public void tgtInvalid(String message) {
        // Also taken when detached; showLoginOther then returns at once because getActivity() is
        // null.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).tgtInvalid(message);
        } else {
            showLoginOther(message);
        }
    }

    protected void setHintText(String hint) {
        View view = getView() == null ? null : getView().findViewById(R.id.left_hint_textview);
        if (view instanceof TextView) {
            ((TextView) view).setText(hint);
        }
    }

    /**
     * 显示登录失效对话框
     */
    protected void showLoginOther(String msg) {
        if (getActivity() == null) {
            return;
        }
        try {
            // Login data is cleared before the dialog is built, so it is gone even if showing the
            // dialog fails.
            ToolUtils.clearLoginInfo();
            // One dialog is cached per fragment; while it is showing, a later call neither shows
            // it again nor changes its message.
            if (loginInvalidDialog == null) {
                loginInvalidDialog = new LoginInvalidDialog(getActivity()).create();
            }
            if (loginInvalidDialog != null && !loginInvalidDialog.isShowing()) {
                loginInvalidDialog.setMessage(msg);
                loginInvalidDialog.show();
            }
        } catch (Exception e) {
            CrashUtils.crash(e, "显示tgt失效对话框异常！");
        }
    }
}
