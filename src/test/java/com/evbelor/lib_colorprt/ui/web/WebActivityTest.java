/*
 * Tests how the web screen gets its title and URL. started() builds WebActivity from the last
 * intent the application started, and loaded() finds the WebView under web_container and reads the
 * URL last loaded into it. Opened from the MT53 settings guide item, the page shows the guide
 * title and the help URL. Opened by route, it takes url and title from the caller, and falls back
 * to the user-guide string when no title is given.
 */
package com.evbelor.lib_colorprt.ui.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evbelor.lib_colorprt.R;
import com.evbelor.lib_colorprt.data.remote.AtlasApi;
import com.evbelor.modulemt53.ui.setting.MT53SettingActivity;
import com.qmuiteam.qmui.widget.QMUITopBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    /**
     * Must follow a navigation or click, since it consumes the next started intent.
     */
    static WebActivity started() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    static String loaded(WebActivity web) {
        View v = web.findViewById(R.id.web_container);
        while (!(v instanceof WebView)) v = ((ViewGroup) v).getChildAt(0);
        return shadowOf((WebView) v).getLastLoadedUrl();
    }

    static CharSequence title(WebActivity web) {
        return ((QMUITopBar) web.findViewById(R.id.topbar)).getTitle();
    }

    @Test
    public void guideFromTheMenuShowsTitleAndLoadsPage() {
        // The settings screen is opened through its own route so that its click handler builds the
        // real WebActivity intent.
        ARouter.getInstance().build("/mt53/MT53SettingActivity").navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(MT53SettingActivity.class, intent).setup().get()
                .findViewById(com.evbelor.modulemt53.R.id.tv_setting_guide).performClick();
        WebActivity web = started();
        assertEquals(web.getString(com.evbelor.modulemt53.R.string.modulemt53_setting_guide), title(web).toString());
        assertEquals(AtlasApi.URL_CP4L_HELP, loaded(web));
    }

    @Test
    public void titleFromTheCallerElseUserGuide() {
        String page = "http://127.0.0.1:9/page.html";
        ARouter.getInstance().build("/colorprt/WebActivity").withString("url", page).withString("title", "Local page").navigation();
        WebActivity web = started();
        assertEquals("Local page", title(web).toString());
        assertEquals(page, loaded(web));
        // No title extra this time, so the title falls back to colorprt_user_guide.
        ARouter.getInstance().build("/colorprt/WebActivity").withString("url", page).navigation();
        assertEquals(web.getString(R.string.colorprt_user_guide), title(started()).toString());
    }
}
