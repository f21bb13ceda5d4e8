package com.zalnolix.im;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command (see README): launches the app and prints each screen that comes to the front. */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() {
        Host host = new Host();
        Activity shown = host.launch();
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 20) * 1000;
        System.out.println("== " + shown.getClass().getSimpleName() + ": " + Host.screen(shown));
        while (System.currentTimeMillis() < end) {
            Activity top = host.run(200);
            if (top != null && top != shown) {
                shown = top;
                System.out.println("== " + shown.getClass().getSimpleName() + ": " + Host.screen(shown));
            }
        }
    }
}
