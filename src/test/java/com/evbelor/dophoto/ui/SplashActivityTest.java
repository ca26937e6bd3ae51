/*
 * Starts SplashActivity from the app's launch intent and checks the timed hand-off: after 1900 ms
 * nothing has started, after 100 ms more MT53MainActivity is started and the splash is finishing,
 * and the main screen built from that intent shows four named options.
 */
package com.evbelor.dophoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evbelor.modulemt53.ui.MT53MainActivity;

import java.time.Duration;
import java.util.Arrays;

import launcher.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void splashOpensMt53MainAfterTwoSecondsShowingFourOptions() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Idling in two steps brackets the delay: 1900 ms is not yet enough, while 2000 ms in
        // total is.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MT53MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself once it has started the main screen.
        assertTrue(splash.isFinishing());
        Activity main = Robolectric.buildActivity(MT53MainActivity.class, next).setup().get();
        assertTrue(AppLauncher.texts(main).containsAll(Arrays.asList("Pictures", "LOMO", "Videos", "ID cards")));
    }
}
