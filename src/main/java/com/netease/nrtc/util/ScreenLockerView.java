/*
 * Full-size overlay that locks the screen. It consumes every touch delivered to it, and when shown
 * it also switches the host activity's window to fullscreen. delayedLock starts a Timer whose
 * LockTask, running on the timer thread, posts SHOW_LOCKER to a handler, so show() runs on the
 * thread whose looper created the handler. show, hide and tearDown cancel any pending timer.
 * setActivity must be called for the window flags to change.
 */
package com.netease.nrtc.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A layer on screen for locking & unlocking screen
 */
public abstract class ScreenLockerView extends RelativeLayout implements View.OnTouchListener {

    private static final int SHOW_LOCKER = 0;
    private static final int HIDE_LOCKER = 1;

    /**
     * Delays in milliseconds, the unit Timer.schedule uses in delayedLock.
     */
    public static final int WAIT_BEFORE_LOCK_START = 5 * 1000;
    public static final int WAIT_BEFORE_LOCK_SHORT = 500;
    public static final int WAIT_BEFORE_LOCK_LONG = 10 * 1000;

    private Handler mHandler;
    private Timer mLockTimer;
    private Activity mActivity;

    static final class ViewHandler extends Handler {
        /**
         * A weak reference lets the view be collected while messages are queued; messages arriving
         * after that are dropped.
         */
        private WeakReference<ScreenLockerView> viewRef;

        ViewHandler(ScreenLockerView view) {
            super();
            viewRef = new WeakReference<>(view);
        }

        @Override
        public final void handleMessage(Message message) {
            ScreenLockerView view = viewRef.get();
            if (view != null) {
                switch (message.what) {
                    case SHOW_LOCKER:
                        view.show();
                        break;
                    case HIDE_LOCKER:
                        view.hide();
                        break;
                    default:
                        super.handleMessage(message);
                        break;
                }
            }
        }
    }

    final class LockTask extends TimerTask {

        private ScreenLockerView owner;

        private LockTask() {
            super();
            owner = ScreenLockerView.this;
        }

        @Override
        public final void run() {
            owner.mHandler.sendMessage(owner.mHandler.obtainMessage(SHOW_LOCKER));
        }
    }

    public ScreenLockerView(Context context) {
        super(context);
        // Handler() binds to the looper of the constructing thread, so the view must be built on a
        // thread that has one, normally the UI thread.
        mHandler = new ViewHandler(this);
        setOnTouchListener(this);
    }

    public ScreenLockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new ViewHandler(this);
        setOnTouchListener(this);
    }

    public ScreenLockerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new ViewHandler(this);
        setOnTouchListener(this);
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public void show() {
        setVisibility(VISIBLE);
        // Without an activity only visibility changes.
        if (mActivity != null) {
            Window win = mActivity.getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            win.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        clearLockTasks();
    }

    public void hide() {
        setVisibility(GONE);
        if (mActivity != null) {
            Window win = mActivity.getWindow();
            win.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        clearLockTasks();
    }

    private void clearLockTasks() {
        if (mLockTimer != null) {
            mLockTimer.cancel();
            mLockTimer.purge();
            mLockTimer = null;
        }
    }

    public void delayedLock(int longWait) {
        // Cancelling the previous timer means only the most recent call's delay can fire; each
        // call starts a fresh timer thread.
        if (mLockTimer != null) {
            mLockTimer.cancel();
            mLockTimer.purge();
            mLockTimer = null;
        }
        mLockTimer = new Timer("ScreenLock-timer");
        mLockTimer.schedule(new LockTask(), longWait);
    }

    /**
     * Cancels any pending lock; visibility and window flags stay as they are.
     */
    public void tearDown() {
        clearLockTasks();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch event this view receives.
        return true;
    }
}
