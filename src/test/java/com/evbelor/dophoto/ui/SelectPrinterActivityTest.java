/*
 * Opens the printer selection screen through its route and checks what its controls do. The
 * helpers find a pager card by its printer name, sample the add icon's bitmap, and tap a view with
 * a down and an up event before running the main looper's pending work. The tests check that the
 * add icon and cards store a value under last_printer and that the MT53 card opens its main
 * screen; that the guide overlay advances on a tap; that the indicator and current page set the
 * add icon's colour; that a buy button shows a toast; and that denied storage closes the screen.
 */
package com.evbelor.dophoto.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.evbelor.dophoto.R;
import com.evbelor.modulemt53.ui.MT53MainActivity;

import java.util.Arrays;
import java.util.List;

import launcher.AppLauncher;
import net.lucode.hackware.magicindicator.MagicIndicator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectPrinterActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Activity open(boolean granted) {
        // Granting both storage permissions before launch spares the screen from asking; without
        // them it requests them, which the denial test uses.
        if (granted) shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        ARouter.getInstance().build("/dophoto/SelectPrinterActivity").navigation();
        return Robolectric.buildActivity(SelectPrinterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    private static View card(Activity a, String name) {
        ViewGroup pager = a.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // contentEquals compares the name with the TextView's CharSequence text, which need
            // not be a String.
            if (name.contentEquals(((TextView) page.findViewById(R.id.tv_printer_name)).getText())) return page;
        }
        throw new AssertionError("no card " + name);
    }

    /** The colour of the add icon's image, above its word. */
    private static int addColour(Activity a) {
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_add)).getDrawable()).getBitmap();
        // For a 100 by 100 bitmap this samples pixel (50, 20), in the upper part of the image.
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 5);
    }

    private static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // Idling the main looper runs work the tap posted before the test looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cardsSaveTheirTypeAndMt53OpensItsMainScreen() {
        Activity a = open(true);
        assertTrue(AppLauncher.texts(a).containsAll(Arrays.asList("CP2000", "CP4000", "CP4000L", "MT53")));
        // On the first page the add icon stores "CP2000" and starts no screen.
        a.findViewById(R.id.iv_add).performClick();
        assertEquals("CP2000", SPUtils.getInstance().getString("last_printer"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The MT53 card stores "GG-PP023" rather than its own name, and starts MT53MainActivity.
        card(a, "MT53").performClick();
        assertEquals("GG-PP023", SPUtils.getInstance().getString("last_printer"));
        assertEquals(MT53MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Native graphics mode gives the icon's bitmap real pixel values for addColour to read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guideIndicatorAddColourAndBuy() {
        Activity a = open(true);
        List<String> texts = AppLauncher.texts(a);
        assertTrue(texts.contains("Tap Add to use this printer"));
        View add = a.findViewById(R.id.iv_add);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int[] at = new int[2];
        add.getLocationInWindow(at);
        // The guide overlay is the decor view's last child; a tap on it at the centre of the add
        // icon moves the guide from its first hint to the next one.
        tap(decor.getChildAt(decor.getChildCount() - 1), at[0] + add.getWidth() / 2f, at[1] + add.getHeight() / 2f);
        texts = AppLauncher.texts(a);
        assertTrue(texts.contains("Swipe to choose your printer") && !texts.contains("Tap Add to use this printer"));

        View circles = ((MagicIndicator) a.findViewById(R.id.magic_indicator)).getChildAt(0);
        // A tap at the indicator's right edge selects the last circle, page index 3.
        tap(circles, circles.getWidth() - 1, 1);
        assertEquals(3, ((ViewPager) a.findViewById(R.id.viewpager)).getCurrentItem());
        // The last page and page index 1 each give the add icon its own colour, so the colour
        // follows the current page.
        assertEquals(0xFFFBC02D, addColour(a));
        ((ViewPager) a.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(0xFF0288D1, addColour(a));

        // The CP4000 card's buy button only shows a "Coming soon" toast.
        card(a, "CP4000").findViewById(R.id.btn_buy).performClick();
        assertEquals("Coming soon", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void storageDenialClosesTheScreen() {
        Activity a = open(false);
        assertFalse(a.isFinishing());
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // Denying both requested permissions in the result callback makes the screen finish.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(a.isFinishing());
    }
}
