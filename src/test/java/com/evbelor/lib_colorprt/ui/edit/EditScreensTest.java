/*
 * Opens the cut and filter screens the way the picture previews do, through ARouter navigation and
 * startActivityForResult, then feeds their results back to the previews. jpg writes two-coloured
 * test pictures, is compares colours loosely to absorb JPEG and scaling changes, and until polls
 * while idling the main looper. cut drives the crop screen to its OK button and decodes the file
 * it returns, so checks can read its shape and pixels. Glide is torn down after each test.
 */
package com.evbelor.lib_colorprt.ui.edit;

import android.app.*;
import android.content.*;
import android.content.pm.ConfigurationInfo;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.evbelor.lib_colorprt.R;
import com.evbelor.lib_colorprt.ui.ar.ColorPrtARImagePreviewActivity;
import com.evbelor.lib_colorprt.utils.ColorPrintUtil;
import com.evbelor.lib_colorprt.widget.filter.MagicInkwellFilter;
import com.evbelor.modulemt53.ui.preview.MT53ImagePreviewActivity;
import java.io.*;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Filter and cut screens as the picture previews open them, and their results back on the previews. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditScreensTest {
    /**
     * ARouter route of the MT53 image preview.
     */
    private static final String MT53 = "/mt53/mt53ImagePreviewActivity";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopGlide() { // lets Glide's threads end before the next test's host
        Glide.tearDown();
    }

    /** A w x h JPEG, left half `left`, right half `right`. */
    static File jpg(String name, int w, int h, int left, int right) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(left);
        Paint p = new Paint();
        p.setColor(right);
        // The right half starts at w/2, so for an odd width it is one pixel narrower than the
        // left.
        new Canvas(b).drawRect(w / 2f, 0, w, h, p);
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 95, o); }
        return f;
    }

    /**
     * Sums the red, green and blue differences; worked: (230, 20, 20) against pure red gives 25 +
     * 20 + 20 = 65, under 90, so it counts as red.
     */
    static boolean is(int px, int c) {
        return Math.abs(Color.red(px) - Color.red(c)) + Math.abs(Color.green(px) - Color.green(c))
                + Math.abs(Color.blue(px) - Color.blue(c)) < 90;
    }

    /**
     * Up to 50 rounds of 100 ms, about 5 s; it returns without failing, so callers assert the
     * condition afterwards.
     */
    static void until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends Activity> T open(String route, Class<T> type, String path) {
        // Both extras get the same path, so either extra name a preview reads finds the picture.
        ARouter.getInstance().build(route).withSerializable("filePath", path).withSerializable("videoPath", path).navigation();
        // Builds whichever intent the navigation started, then gives it a second of looper time
        // for posted loading.
        T a = Robolectric.buildActivity(type, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    static IntentForResult click(Activity a, int id, int requestCode) {
        a.findViewById(id).performClick();
        // The request is returned so the caller can later send a result back against the same
        // intent with receiveResult.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, r.requestCode);
        return r;
    }

    /** Cut screen: waits for the picture, turns it if asked, OK; returns the result file. */
    static Bitmap cut(Intent intent, boolean turn, Intent[] result) throws Exception {
        ColorPrtCutActivity c = Robolectric.buildActivity(ColorPrtCutActivity.class, intent).setup().get();
        // The crop view loads the picture asynchronously, so rotate and OK are pressed only once a
        // drawable is set.
        until(() -> c.mGestureCropImageView.getDrawable() != null);
        if (turn) c.findViewById(R.id.iv_rotate).performClick();
        c.findViewById(R.id.colorprt_tabbar_btn_next).performClick();
        assertTrue(c.isFinishing());
        result[0] = shadowOf(c).getResultIntent();
        return BitmapFactory.decodeFile(result[0].getStringExtra("filePath"));
    }

    @Test
    public void cutFromPreviewReturnsFileOfPrintRatio() throws Exception {
        File src = jpg("cut_src.jpg", 300, 200, Color.RED, Color.RED);
        MT53ImagePreviewActivity prv = open(MT53, MT53ImagePreviewActivity.class, src.getPath());
        IntentForResult req = click(prv, com.evbelor.modulemt53.R.id.layout_cut, 1001);
        Intent[] res = new Intent[1];
        // landscape 300x200 padded 1.5x on white, turned upright, cropped at the asked 640:960
        Bitmap b = cut(req.intent, false, res);
        // 640/960 is about 0.667; within 0.01 the crop has the print's shape, with the white
        // padding in the corner and the red picture at the centre.
        assertEquals(640f / 960, b.getWidth() / (float) b.getHeight(), 0.01);
        assertTrue(is(b.getPixel(5, 5), Color.WHITE));
        assertTrue(is(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), Color.RED));
        shadowOf(prv).receiveResult(req.intent, Activity.RESULT_OK, res[0]);
        // Delivering the cut screen's result makes the preview take the new file as its filePath.
        assertEquals(res[0].getStringExtra("filePath"), prv.filePath);
    }

    @Test
    public void cropKeepsAskedRatioAndTurnsByQuarter() throws Exception {
        // Asks for a 300:100, that is 3:1, crop of a 200x300 upright picture, red on the left and
        // blue on the right.
        Intent i = new Intent(app, ColorPrtCutActivity.class).putExtra("width", 300).putExtra("height", 100)
                .putExtra("filePath", jpg("turn.jpg", 200, 300, Color.RED, Color.BLUE).getPath());
        Bitmap plain = cut(i, false, new Intent[1]);
        // x sits at two fifths of the width, just left of the centre; the samples are at one and
        // four fifths of the height.
        int x = plain.getWidth() * 2 / 5, h = plain.getHeight();
        assertEquals(3f, plain.getWidth() / (float) h, 0.05);
        // Unturned, the wide crop is a horizontal band through the picture, so the left side is
        // red at both heights.
        assertTrue(is(plain.getPixel(x, h / 5), Color.RED) && is(plain.getPixel(x, h * 4 / 5), Color.RED));
        // turned a quarter clockwise, the red left half comes to the top of the wide frame
        Bitmap turned = cut(i, true, new Intent[1]);
        assertEquals(3f, turned.getWidth() / (float) turned.getHeight(), 0.05);
        assertTrue(is(turned.getPixel(x, h / 5), Color.RED) && is(turned.getPixel(x, h * 4 / 5), Color.BLUE));
    }

    @Test
    public void undecodableSourceEndsTheProgress() throws Exception {
        File bad = new File(app.getExternalFilesDir(null), "bad.jpg");
        // These bytes decode as no image, so the screen's load fails.
        try (FileOutputStream o = new FileOutputStream(bad)) { o.write("not a picture".getBytes()); }
        Robolectric.buildActivity(ColorPrtCutActivity.class, new Intent(app, ColorPrtCutActivity.class)
                .putExtra("width", 3).putExtra("height", 4).putExtra("filePath", bad.getPath())).setup();
        // The progress dialog must close even though decoding failed; until returns once it is
        // hidden.
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void filterListsNineLooksAndAppliesInkwell() throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo(); // the device's OpenGL ES 2, which GPUImage asks for
        // Major version in the upper 16 bits, minor in the lower: 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        File src = jpg("filter.jpg", 200, 300, Color.RED, Color.RED);
        IntentForResult req = click(open(MT53, MT53ImagePreviewActivity.class, src.getPath()), com.evbelor.modulemt53.R.id.layout_filter, 1002);
        // not shown: its thumbnails and OK (GPUImage capture) need EGL, which this host lacks
        ColorPrtFilterActivity f = Robolectric.buildActivity(ColorPrtFilterActivity.class, req.intent).create().start().resume().get();
        assertEquals(src.getPath(), f.filePath);
        RecyclerView rv = f.findViewById(R.id.rv_filter);
        // Measured and laid out by hand so the RecyclerView creates its first children; 1000 px is
        // wide enough for the third item, read below.
        rv.measure(1000, 300);
        rv.layout(0, 0, 1000, 300);
        assertEquals(9, rv.getAdapter().getItemCount());
        // The third look is black and white, and clicking it sets MagicInkwellFilter on the
        // GPUImageView.
        assertEquals(f.getString(R.string.colorprt_blackwhite), ((TextView) rv.getChildAt(2).findViewById(R.id.tv_filter_name)).getText().toString());
        rv.getChildAt(2).performClick();
        assertTrue(((GPUImageView) f.findViewById(R.id.gpuimage)).getFilter() instanceof MagicInkwellFilter);
    }

    @Test
    public void arPreviewOpensEditorsKeepingSizeAndFramesTheirResult() throws Exception {
        // The MT53 type gives the 640x960 print asserted below.
        ColorPrintUtil.Companion.saveType(ColorPrintUtil.Companion.getMT53());
        File src = jpg("ar.jpg", 200, 300, Color.RED, Color.RED);
        ColorPrtARImagePreviewActivity ar = open("/colorprt/ColorPrtARImagePreviewActivity", ColorPrtARImagePreviewActivity.class, src.getPath());
        // The filter screen is asked with "keepSize", while the edit screen gets "KeepSize" and
        // "SourcePath".
        assertTrue(click(ar, R.id.layout_filter, 1002).intent.getBooleanExtra("keepSize", false));
        IntentForResult edit = click(ar, R.id.layout_edit, 1003);
        assertTrue(edit.intent.getBooleanExtra("KeepSize", false));
        assertEquals(src.getPath(), edit.intent.getStringExtra("SourcePath"));
        File edited = jpg("ar_edit.jpg", 300, 200, Color.BLUE, Color.BLUE);
        // The edited picture comes back under "ProcessImage", and the preview frames it into the
        // print file at getArpath.
        shadowOf(ar).receiveResult(edit.intent, Activity.RESULT_OK, new Intent().putExtra("ProcessImage", edited.getPath()));
        Bitmap print = BitmapFactory.decodeFile(ar.getArpath());
        // Checks the area, so either orientation of 640x960 passes.
        assertEquals(640 * 960, print.getWidth() * print.getHeight());
        // The blue picture fills the centre and the corner is the white margin.
        assertTrue(is(print.getPixel(320, 480), Color.BLUE) && is(print.getPixel(5, 5), Color.WHITE));
        // the preview shows it: the bitmap handed to Glide is not recycled under it
        ImageView iv = ar.findViewById(R.id.iv_prv);
        BooleanSupplier blue = () -> iv.getDrawable() instanceof BitmapDrawable && is(((BitmapDrawable) iv.getDrawable())
                .getBitmap().getPixel(iv.getDrawable().getIntrinsicWidth() / 2, iv.getDrawable().getIntrinsicHeight() / 2), Color.BLUE);
        until(blue);
        assertTrue(blue.getAsBoolean());
    }
}
