/*
 * Opens the guide screen through its route with isFirst set and checks that the banner has three
 * pages, that the enter button shows only on the last page, and that clicking it stores isFirst as
 * false and finishes the screen.
 */
package com.evbelor.dophoto.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.evbelor.dophoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    @Test
    public void enterOnTheLastPageStoresIsFirstFalse() {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.getInstance().put("isFirst", true);
        // The router only starts the activity; Robolectric takes that started intent and builds
        // the screen from it, so the real route is exercised.
        ARouter.getInstance().build("/dophoto/GuideActivity").navigation();
        Activity a = Robolectric.buildActivity(GuideActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        ViewPager banner = a.findViewById(R.id.banner_guide);
        View enter = a.findViewById(R.id.btn_guide_enter);
        assertEquals(3, banner.getAdapter().getCount());
        assertEquals(View.GONE, enter.getVisibility());
        // Page index 2 is the third and last page, where the enter button becomes visible.
        banner.setCurrentItem(2);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        assertFalse(SPUtils.getInstance().getBoolean("isFirst", true));
        assertTrue(a.isFinishing());
    }
}
