/*
 * Checks, under Robolectric, that the main screen's tab-bar back button starts MT53SettingActivity
 * and that each of its four entries starts its own screen. StandIn.server() runs once for the
 * class, so dophoto.server is set before the app is built. After each click the main looper is
 * idled and the next intent the shadow application recorded is read. Each target is then built
 * from that intent, so a crash while it is created fails the test too.
 */
package com.evbelor.modulemt53.ui.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evbelor.lib_colorprt.data.remote.AtlasApi;
import com.evbelor.lib_colorprt.ui.web.WebActivity;
import com.evbelor.modulemt53.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import launcher.AppLauncher;
import launcher.Mt53Host;
import launcher.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MT53SettingActivityTest {
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /** The main screen's menu button opens the settings, whose entries open their screens. */
    @Test
    public void menuOpensSettingsAndEachEntryItsScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Turns Bluetooth on with its permissions, and makes bindService for MT53PrintService hand
        // on a created service's binder, so a screen that binds the print service gets one.
        Mt53Host.host(true);
        Activity main = AppLauncher.start();
        main.findViewById(R.id.modulemt53_tabbar_btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so the same start is never read
        // twice.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MT53SettingActivity.class.getName(), open.getComponent().getClassName());
        Activity setting = Robolectric.buildActivity(MT53SettingActivity.class, open).setup().get();
        // The two arrays pair by index, so ids[i] must open screens[i]; index 3, the guide, is the
        // only entry whose extras are checked.
        int[] ids = {R.id.tv_setting_connect, R.id.tv_setting_history, R.id.tv_setting_feedback, R.id.tv_setting_guide};
        String[] screens = {"com.evbelor.modulemt53.ui.setting.MT53ConnectConfigActivity",
                "com.evbelor.lib_colorprt.ui.ar.ColorPrtARHistoryActivity",
                "com.evbelor.lib_colorprt.ui.feedback.FeedbackActivity", WebActivity.class.getName()};
        for (int i = 0; i < ids.length; i++) {
            setting.findViewById(ids[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i], next.getComponent().getClassName());
            Robolectric.buildActivity(Class.forName(screens[i]).asSubclass(Activity.class), next).setup();
            if (i == 3) {
                assertEquals(AtlasApi.URL_CP4L_HELP, next.getStringExtra("url"));
                assertEquals(setting.getString(R.string.modulemt53_setting_guide), next.getStringExtra("title"));
            }
        }
    }
}
