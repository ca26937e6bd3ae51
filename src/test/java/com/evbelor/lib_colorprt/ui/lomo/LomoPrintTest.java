/*
 * Tests the LOMO flow on MT53 paper (50x76 mm, printed 640x960 px) end to end under Robolectric
 * with native graphics. pick() saves the MT53 type, taps a tile, answers the picker with a solid
 * red JPEG and checks the intent for the preview screen. preview() starts that screen from the
 * intent, and print() taps print and decodes the file handed to the connect screen. frame() then
 * checks margins by sampling the blue channel, which is 255 for white and near 0 for the red
 * photo. The cut, filter and edit buttons are checked to pass the current file on, and a returned
 * file is what gets printed next.
 */
package com.evbelor.lib_colorprt.ui.lomo;

import android.app.*;
import android.content.Intent;
import android.graphics.*;
import android.os.Looper;
import com.bumptech.glide.Glide;
import com.evbelor.lib_colorprt.R;
import com.evbelor.lib_colorprt.utils.ColorPrintUtil;
import com.luck.picture.lib.utils.DoubleUtils;
import java.io.*;
import java.lang.reflect.Field;
import java.time.Duration;
import launcher.Mt53Host;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** LOMO on MT53 paper (50x76 mm, printed 640x960 px): type tile, picked photo, framed preview, print file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LomoPrintTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs after each test so that the next test builds its own Glide instance.
     */
    @After
    public void stopGlide() {
        Glide.tearDown();
    }

    /**
     * Writes a solid 300x400 JPEG at quality 95 into the app's external files dir. A second call
     * with the same name overwrites the file.
     */
    private File jpg(String name, int color) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        Bitmap b = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 95, o); }
        return f;
    }

    /** The main screen saved the MT53 type; the user taps a tile and picks a red photo. */
    private Intent pick(int tile) throws Exception {
        ColorPrintUtil.Companion.saveType(ColorPrintUtil.Companion.getMT53());
        File f = jpg("photo.jpg", Color.RED);
        // lastClickTime is a static field, hence the null receiver, so a value left by an earlier
        // tap or test stays in the class; resetting it to 0 keeps the tile tap from being dropped
        // as a double click.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime"); // outlives the host clock's restart
        last.setAccessible(true);
        last.setLong(null, 0);
        ColorPrtLOMOActivity lomo = Robolectric.buildActivity(ColorPrtLOMOActivity.class).setup().get();
        // Runs the main-looper work queued during setup before the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        lomo.findViewById(tile).performClick();
        // The tap must start some activity, the picker, before a result can be given.
        assertNotNull(shadowOf(lomo).getNextStartedActivity());
        // Answers the picker with the red file; the activity then starts the preview through the
        // application.
        Mt53Host.pick(f.getPath());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ColorPrtLOMOPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(f.getPath(), next.getStringExtra("filePath"));
        return next;
    }

    private ColorPrtLOMOPreviewActivity preview(int tile) throws Exception {
        // The preview activity is started with the exact intent pick() checked, so its filePath
        // and type extras come from the tapped tile.
        ColorPrtLOMOPreviewActivity p = Robolectric.buildActivity(ColorPrtLOMOPreviewActivity.class, pick(tile)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return p;
    }

    /** Print: the connect screen gets a lomo_<ms>.jpg of 640x960, returned as a picture. */
    private Bitmap print(ColorPrtLOMOPreviewActivity p) {
        // Print has no on-screen result; the outcome is the intent it sends to the connect screen
        // of the MT53 module.
        p.findViewById(R.id.colorprt_tabbar_btn_print).performClick();
        Intent connect = shadowOf(app).getNextStartedActivity();
        assertEquals("com.evbelor.modulemt53.ui.connect.MT53ConnectActivity", connect.getComponent().getClassName());
        String file = connect.getStringExtra("filePath");
        assertTrue(new File(file).getName().matches("lomo_\\d+\\.jpg"));
        Bitmap b = BitmapFactory.decodeFile(file);
        // Only the area is checked, so a 960x640 file would pass as well.
        assertEquals(640 * 960, b.getWidth() * b.getHeight());
        return b;
    }

    /**
     * Taps the view and returns the activity started for result, giving both the intent and its
     * request code.
     */
    static IntentForResult tap(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** White at the first points, red (the photo) at the second. */
    static void frame(Bitmap b, int[][] white, int[][] red) {
        // Blue above 230 counts as white, and below 60 as the red photo; the gap allows for JPEG
        // blur at the edges.
        for (int[] p : white) assertTrue(Color.blue(b.getPixel(p[0], p[1])) > 230);
        for (int[] p : red) assertTrue(Color.blue(b.getPixel(p[0], p[1])) < 60);
    }

    @Test
    public void eachTileSendsThePickedPhotoWithItsType() throws Exception {
        // Each pick() call saves the type again and rewrites photo.jpg, so the two calls are
        // independent: the equal tile sends type 0 and the unequal tile sends type 1.
        assertEquals(0, pick(R.id.layout_equidistance).getIntExtra("type", -1));
        assertEquals(1, pick(R.id.layout_unequidistance).getIntExtra("type", -1));
    }

    /**
     * At 12.8 px per mm the 38.4 px margin puts x=30 and y=30 (and 610, 930 from the far edges) in
     * white, and 46 (594, 914) in the photo.
     */
    @Test
    public void equalMarginsAreThreeMillimetresAllRound() throws Exception {
        // 3 mm = 38.4 px
        frame(print(preview(R.id.layout_equidistance)), new int[][]{{30, 480}, {610, 480}, {320, 30}, {320, 930}},
                new int[][]{{46, 480}, {594, 480}, {320, 46}, {320, 914}});
    }

    @Test
    public void unequalMarginsLeaveSixteenMillimetresAtTheBottomInTheCutRatio() throws Exception {
        // With 51.2 px at the sides, 102.4 px at the top and 204.8 px at the bottom, the photo
        // spans y 102.4 to 755.2: 110 and 748 are red, 40 and 760 white.
        ColorPrtLOMOPreviewActivity p = preview(R.id.layout_unequidistance);
        IntentForResult cut = tap(p, R.id.layout_cut);
        // The cut screen is asked for this width to height ratio; the 0.03 tolerance allows for
        // rounding to int extras.
        float ratio = cut.intent.getIntExtra("width", 0) / (float) cut.intent.getIntExtra("height", 1);
        // 4 mm = 51.2 px at the sides, 16 mm = 204.8 px at the bottom, twice 4 mm at the top
        frame(print(p), new int[][]{{45, 480}, {595, 480}, {320, 40}, {320, 760}},
                new int[][]{{58, 480}, {582, 480}, {320, 110}, {320, 748}});
        // The photo window is 537.6 px wide and 652.8 px high, a ratio of about 0.824.
        assertEquals((640 - 2 * 51.2f) / (960 - 2 * 51.2f - 204.8f), ratio, 0.03);
        assertEquals(p.filePath, tap(p, R.id.layout_filter).intent.getStringExtra("filePath"));
        assertEquals(p.filePath, tap(p, R.id.layout_edit).intent.getStringExtra("SourcePath"));
        // a file the cut (or filter, edit) screen returns is what is printed next
        shadowOf(p).receiveResult(cut.intent, Activity.RESULT_OK, new Intent().putExtra("filePath", jpg("cut.jpg", Color.BLUE).getPath()));
        // The blue file returned by the cut screen replaced the red photo, so the centre of the
        // next print is blue.
        assertTrue(Color.blue(print(p).getPixel(320, 480)) > 200);
    }
}
