/*
 * Tests the MT53 main screen: the first-run guide, where its two buttons lead, and exit by
 * pressing back twice. pixels() draws the window into a bitmap and samples the centre of given
 * views plus one pixel near the bottom-left corner, which tells whether the guide still covers the
 * screen. The exit test shadows ActivityManager with KillStop so the process kill throws, letting
 * the test check the steps that ran before it. Looper time is advanced to put the second press of
 * back either outside or inside the exit window.
 */
package com.evbelor.modulemt53.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evbelor.base.util.ActivityCollection;
import com.evbelor.lib_colorprt.service.ReceiveCmdService;
import com.evbelor.lib_colorprt.ui.ar.ColorPrtARScanActivity;
import com.evbelor.modulemt53.R;
import com.evbelor.modulemt53.ui.setting.MT53SettingActivity;

import java.time.Duration;

import launcher.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MT53MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Stops killApp at its process kill, so the run goes on: the steps before it have run by then. */
    @Implements(ActivityManager.class)
    public static class KillStop extends ShadowActivityManager {
        /**
         * Throws instead of killing, carrying the package name so the test can tell this stop from
         * any other.
         */
        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            throw new IllegalStateException("kill " + packageName);
        }
    }

    /**
     * Builds the activity from the intent that its ARouter route starts.
     */
    private Activity open() {
        ARouter.getInstance().build("/mt53/MT53MainActivity").navigation();
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(MT53MainActivity.class, intent).setup().get();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString();
    }

    private static int[] pixels(Activity a, View... at) {
        View root = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        int[] out = new int[at.length + 1];
        for (int i = 0; i < at.length; i++) {
            int[] xy = new int[2];
            at[i].getLocationInWindow(xy);
            out[i] = bitmap.getPixel(xy[0] + at[i].getWidth() / 2, xy[1] + at[i].getHeight() / 2);
        }
        // Two pixels in from the bottom-left corner, a spot away from both buttons.
        out[at.length] = bitmap.getPixel(2, root.getHeight() - 2);
        return out;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guideUncoversBothButtonsClosesOnIKnowAndShowsOnce() throws Exception {
        // Started as the app starts it, with the guide still showing.
        Activity main = AppLauncher.start();
        View menu = main.findViewById(R.id.modulemt53_tabbar_btn_back);
        View scan = main.findViewById(R.id.modulemt53_tabbar_btn_next);
        int[] shown = pixels(main, menu, scan);
        main.findViewById(R.id.iv_known).performClick();
        assertNull(main.findViewById(R.id.iv_known));
        int[] closed = pixels(main, menu, scan);
        // The button centres look the same with and without the guide, so the guide leaves both
        // uncovered.
        assertEquals(closed[0], shown[0]);
        assertEquals(closed[1], shown[1]);
        // The corner changes once the guide closes, so the guide was drawn there.
        assertNotEquals(closed[2], shown[2]);
        // After closing it once, a new main screen shows no guide.
        assertNull(open().findViewById(R.id.iv_known));
    }

    @Test
    public void menuOpensSettingsSlidingInAndScanOpensArScan() {
        Activity main = open();
        main.findViewById(R.id.modulemt53_tabbar_btn_back).performClick();
        assertEquals(MT53SettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Settings slide in from the left while the main screen slides out to the right.
        assertEquals(R.anim.in_left, shadowOf(main).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.out_right, shadowOf(main).getPendingTransitionExitAnimationResourceId());
        main.findViewById(R.id.modulemt53_tabbar_btn_next).performClick();
        assertEquals(ColorPrtARScanActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(shadows = KillStop.class)
    public void backTwiceWithinTwoSecondsExitsButNotFourSecondsApart() {
        Activity main = open();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed and only warns.
        assertTrue(main.dispatchKeyEvent(back));
        assertEquals("Press back again to exit", toast());
        // Four seconds pass, longer than the exit window, so the next press warns again instead of
        // exiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ShadowToast.reset();
        main.dispatchKeyEvent(back);
        assertEquals("Press back again to exit", toast());
        // No service has been stopped yet, so the app has not begun to exit.
        assertNull(shadowOf(app).getNextStoppedService());
        // 1.9 s is inside the window, so the third press exits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        try {
            main.dispatchKeyEvent(back);
            fail("killApp not reached");
        } catch (IllegalStateException e) {
            assertEquals("kill " + app.getPackageName(), e.getMessage());
        }
        // Stopping ReceiveCmdService, finishing the screen and emptying the activity collection
        // all happen before the kill, since they are seen after it threw.
        assertEquals(ReceiveCmdService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertTrue(ActivityCollection.Companion.getInstanceLazy().getActivities().isEmpty());
    }
}
