/*
 * Walks from the guide through login to the main tabs, the 我的 rows, Settings, two contact rows and
 * a chat, moving only by synthetic touches at view centres. check is called each time a screen
 * comes to the front, and it scans that screen's visible view tree. It adds one line to the shared
 * faults list for each control or text that has zero size, whose centre lies outside its visible
 * rectangle, or (for controls) where a touch at its centre ends on some other view. The final
 * assert needs the list to be empty, so every problem found along the route is reported in one
 * failure. tap, back and swipeLeft each end by running host, so the screen they return or leave is
 * the one in front afterwards.
 */
package com.zalnolix.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.loginim.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The screens near the start on a 360 x 740 dp phone, each reached by touch: every control and text has room, lies on the screen and takes a touch. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreensTest {
    /**
     * Filled by every check call across the whole walk, one readable line per problem. It is only
     * read by the final assert.
     */
    private final List<String> faults = new ArrayList<>();
    /**
     * Assigned at the start of the test. tap, back, swipeLeft and check all use it, so none of
     * them can run before that assignment.
     */
    private Host host;

    @Test
    public void screensNearTheStartAreUsableByTouch() {
        host = new Host();
        Host.user("13812700001", "abc12345");
        host.launch();
        Activity guide = host.runUntil(com.zalnolix.im.activity.GuideActivity.class, 3000);
        // Two swipes move the guide from page 0 to page 2, the last of the three pages StartTest
        // counts in its adapter, where iv_start is tapped.
        for (int page = 0; page < 2; page++) {
            swipeLeft(guide);
        }
        // The cast assumes the start button leads straight to login; if another screen comes up,
        // the test stops here with a ClassCastException.
        LoginActivity login = (LoginActivity) tap(guide, R.id.iv_start);
        check(login);
        check(tap(login, R.id.telephone_config));
        // The back arrow on the register screen must return to the same LoginActivity instance,
        // not start a new one.
        assertEquals(login, tap(host.top(), R.id.top_layout_back));
        check(tap(login, R.id.retrieve_password));
        tap(host.top(), R.id.top_layout_back);
        Host.type(login, R.id.mobile, "13812700001");
        Host.type(login, R.id.pass, "abc12345");
        MainActivity main = (MainActivity) tap(login, R.id.login);
        for (int tab : new int[]{R.id.main_tab_session, R.id.main_tab_contact, R.id.main_tab_discover, R.id.main_tab_mine}) {
            check(tap(main, tab));
        }
        // Each of these rows opens its own screen; back() returns to main so the next row can be
        // tapped.
        for (int row : new int[]{R.id.setting_head_layout, R.id.my_sugar_layout, R.id.my_sign_layout, R.id.my_assert_layout}) {
            check(tap(main, row));
            back();
        }
        Activity settings = tap(main, R.id.my_setting_layout);
        check(settings);
        tap(settings, R.id.settings_button_logout);
        // Logout shows a dialog, not an activity, so the dialog window's decor view is scanned
        // directly. It is then dismissed without confirming, so the session stays.
        check("logout dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView());
        ShadowDialog.getLatestDialog().dismiss();
        back();
        tap(main, R.id.main_tab_contact);
        // These contact rows are found by their shown text in main's decor view rather than by id.
        for (String row : new String[]{"系统消息", "悠客群组"}) {
            check(tap(Host.find(main.getWindow().getDecorView(), row)));
            back();
        }
        Activity chat = tap(Host.find(main.getWindow().getDecorView(), "我的电脑"));
        check(chat);
        check(tap(chat, R.id.buttonMoreFuntionInText));
        // The joined faults form the failure message, so one run lists every problem at once.
        assertEquals(String.join("\n", faults), 0, faults.size());
    }

    /** Touches the view's centre as a finger does and runs the app; returns the screen in front. */
    private Activity tap(Activity activity, int id) {
        return tap(activity.findViewById(id));
    }

    /**
     * getLocationInWindow gives the top-left corner, so a view at (20, 100) that is 80 x 40 is
     * touched at (60, 120). The events go to the root, so normal hit testing decides which view
     * gets them, unlike performClick. DOWN and UP share the down time t and come 50 ms apart.
     */
    private Activity tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return host.run(1500);
    }

    /** Leaves the screen in front by its title bar's back arrow, or by the back key where it has none. */
    private void back() {
        Activity top = host.top();
        View arrow = top.findViewById(R.id.top_layout_back);
        // isShown also needs every ancestor to be visible, so a hidden title bar falls back to the
        // back key.
        if (arrow != null && arrow.isShown()) {
            tap(arrow);
        } else {
            top.onBackPressed();
            host.run(1000);
        }
    }

    /** Drags a finger from right to left across the screen (a page of the guide). */
    private void swipeLeft(Activity activity) {
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // The values are raw pixels in the decor view, not dp. The finger starts at x = 340 and
        // moves 32 px every 10 ms for ten steps, reaching x = 20 (340 − 320), then lifts at 110
        // ms.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 340, 370, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 340 - i * 32, 370, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, 20, 370, 0));
        host.run(800);
    }

    /** Notes each control or text on the screen that is 0 px, off the screen, or that a touch on its centre misses. */
    private void check(Activity activity) {
        check(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
    }

    private void check(String screen, View root) {
        // Lets the screen settle before it is measured.
        host.run(500);
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            // Buttons are TextViews, so a labelled button counts as both a control and a text.
            boolean control = v.hasOnClickListeners() || v instanceof EditText;
            boolean text = v instanceof TextView && ((TextView) v).getText().length() > 0;
            if (!control && !text) {
                continue;
            }
            // Views with an id are named by their resource entry name. Views without one get their
            // class name, plus their quoted text when they are texts, e.g. LoginActivity TextView
            // "abc".
            String name = screen + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName()
                    + (text ? " \"" + ((TextView) v).getText() + "\"" : ""));
            if (inside(v, ScrollView.class)) {
                // With immediate set to true, the enclosing ScrollView scrolls the view into sight
                // first, so content below the fold is not reported as off the screen.
                v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
                host.run(50);
            }
            Rect seen = new Rect();
            int[] at = new int[2];
            v.getLocationInWindow(at);
            int x = at[0] + v.getWidth() / 2;
            int y = at[1] + v.getHeight() / 2;
            // Rows of lists and pages of pagers may lawfully be out of sight. They are skipped
            // only when their centre is not visible, and are otherwise checked like any view.
            boolean inPager = inside(v, AbsListView.class) || inside(v, ViewPager.class);
            // The first branch that matches wins, so each view adds at most one fault.
            if (inPager && !(v.getGlobalVisibleRect(seen) && seen.contains(x, y))) {
                continue; // a row or page scrolled away
            } else if (v.getWidth() == 0 || v.getHeight() == 0) {
                faults.add(name + " is 0 px");
            } else if (!v.getGlobalVisibleRect(seen) || !seen.contains(x, y)) {
                faults.add(name + " is off the screen");
            } else if (control && !reaches(root, v, x, y)) {
                faults.add(name + " is covered: a touch misses it");
            }
        }
    }

    /**
     * Pre-order walk that includes the root. An INVISIBLE or GONE view is left out together with
     * its whole subtree.
     */
    private static void collect(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Tests only the ancestors, never v itself. The walk stops at the first parent that is not a
     * ViewGroup, which is the top of the view tree.
     */
    private static boolean inside(View v, Class<? extends ViewGroup> type) {
        for (Object p = v.getParent(); p instanceof ViewGroup; p = ((ViewGroup) p).getParent()) {
            if (type.isInstance(p)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a finger put down at (x, y) lands on the view or one of its children. */
    private static boolean reaches(View root, View v, int x, int y) {
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        View target = root;
        try {
            Field first = ViewGroup.class.getDeclaredField("mFirstTouchTarget");
            first.setAccessible(true);
            while (target instanceof ViewGroup && first.get(target) != null) {
                Object touchTarget = first.get(target);
                Field child = touchTarget.getClass().getDeclaredField("child");
                child.setAccessible(true);
                target = (View) child.get(touchTarget);
            }
        } catch (ReflectiveOperationException e) {
            // If the framework's private fields cannot be read, the test fails with this error
            // instead of giving a wrong answer.
            throw new IllegalStateException(e);
        } finally {
            // The CANCEL in finally ends the gesture, so the probe leaves no finger down and fires
            // no click.
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_CANCEL, x, y, 0));
        }
        for (View p = target; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) {
            if (p == v) {
                return true;
            }
        }
        return false;
    }
}
