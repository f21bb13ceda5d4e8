/*
 * Two routes from the launcher, each on a fresh Host. On a new machine the app goes welcome →
 * guide → login, and the next launch after restart goes straight to login. A saved login goes from
 * welcome to MainActivity, whose four tab fragments are looked up by the tags main_tab_0 to
 * main_tab_3. Checking that host.stack holds one activity shows that the earlier screens were
 * finished along the way.
 */
package com.zalnolix.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.zalnolix.im.activity.GuideActivity;
import com.zalnolix.im.activity.MainActivity;
import com.zalnolix.im.fragment.CustomContacterFragment;
import com.zalnolix.im.fragment.CustomMainSearchFragment;
import com.zalnolix.im.fragment.CustomMainSettingsFragment;
import com.zalnolix.im.fragment.CustomSessionFragment;
import com.zalnolix.im.loginim.activity.LoginActivity;
import com.zalnolix.im.main.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The two routes from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newMachineShowsWelcomeThenGuideThenLoginAndLaterLoginAlone() {
        Host host = new Host();
        Activity welcome = host.launch();
        assertTrue(welcome instanceof WelcomeActivity);
        // The welcome image stays for a second before the guide.
        assertTrue(host.run(300) instanceof WelcomeActivity);
        GuideActivity guide = host.runUntil(GuideActivity.class, 3000);
        assertNotNull(guide);
        ViewPager pager = guide.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumps to the last page without animation instead of swiping, so iv_start on that page
        // can be clicked.
        pager.setCurrentItem(2, false);
        host.run(100);
        Host.click(guide, R.id.iv_start);
        assertNotNull(host.runUntil(LoginActivity.class, 3000));
        // Only login is left: the welcome and guide screens have finished.
        assertEquals(1, host.stack.size());

        // Once the guide has been seen, the next start goes from the welcome screen to login.
        host.restart();
        host.launch();
        assertNotNull(host.runUntil(LoginActivity.class, 3000));
        assertEquals(1, host.stack.size());
    }

    @Test
    public void savedLoginGoesFromWelcomeStraightToTheFourTabs() {
        Host host = new Host();
        // Logging in here and then restarting leaves a saved login for the next launch, as the
        // rest of the test relies on.
        host.loginToMain("13800000601", "abc12345");
        host.restart();

        assertTrue(host.launch() instanceof WelcomeActivity);
        MainActivity main = host.runUntil(MainActivity.class, 5000);
        assertNotNull(main);
        host.run(300);
        // The screen text gathered by Host.screen must contain each of the four tab labels.
        String screen = Host.screen(main);
        for (String tab : new String[]{"消息", "通讯录", "发现", "我的"}) {
            assertTrue(screen, screen.contains(tab));
        }
        // Only tab 0 is checked before any tab is tapped. Tabs 1 to 3 are checked by tag after
        // their clicks, so each click must have added its fragment.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_0") instanceof CustomSessionFragment);
        Host.click(main, R.id.main_tab_contact);
        Host.click(main, R.id.main_tab_discover);
        Host.click(main, R.id.main_tab_mine);
        host.run(300);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_1") instanceof CustomContacterFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_2") instanceof CustomMainSearchFragment);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("main_tab_3") instanceof CustomMainSettingsFragment);
        // Switching tabs stays inside MainActivity and starts no new activity.
        assertEquals(1, host.stack.size());
    }
}
