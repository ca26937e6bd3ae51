/*
 * Tests the image adjust screen: how it is reached from the MT53 preview, how slider values end up
 * in the GPUImage filter group, and what happens when the source is missing or the picture cannot
 * be read. A @Before step reports OpenGL ES 2 so that GPUImage can be created. Filter values are
 * read by reflection from the activity's gpuImage, its filter group and each filter's private
 * field. Two tests poll the main looper while a background decode ends, since its results arrive
 * as posted work.
 */
package com.evbelor.module.image.ui;

import android.app.*;
import android.content.*;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.widget.TextView;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evbelor.module.image.R;
import com.evbelor.module.image.widget.MidSeekBar;
import com.evbelor.modulemt53.ui.preview.MT53ImagePreviewActivity;
import android.os.Looper;
import java.io.*;
import java.lang.reflect.Field;
import java.util.List;
import jp.co.cyberagent.android.gpuimage.filter.*;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The adjust screen as the MT53 preview opens it (saving draws with EGL, which this host lacks). */
@RunWith(RobolectricTestRunner.class)
public class AdjustmentActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * getDeclaredField looks only at the filter's own class, so the field has to be declared there
     * and not inherited.
     */
    static float value(Object filter, String name) throws Exception {
        Field f = filter.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(filter);
    }

    @Before
    public void openGlEs2() {
        ConfigurationInfo gl = new ConfigurationInfo(); // the device's OpenGL ES 2, which GPUImage asks for
        // 0x20000 is the reqGlEsVersion encoding of version 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    static AdjustmentActivity open(File src) {
        return Robolectric.buildActivity(AdjustmentActivity.class, new Intent().putExtra("SourcePath", src.getPath())).setup().get();
    }

    @Test
    public void sliderValuesMapOntoTheFilterGroupAndTheResultReachesThePreview() throws Exception {
        // saved is src's path plus "_p" and stands for the adjusted output returned to the
        // preview.
        File src = new File(app.getExternalFilesDir(null), "adjust.jpg"), saved = new File(src + "_p");
        // Both files must exist as readable JPEGs: src for the two screens, saved for the preview
        // after the result.
        for (File out : new File[]{src, saved}) {
            try (FileOutputStream o = new FileOutputStream(out)) {
                Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
        }
        ARouter.getInstance().build("/mt53/mt53ImagePreviewActivity").withSerializable("filePath", src.getPath()).navigation();
        MT53ImagePreviewActivity prv = Robolectric.buildActivity(MT53ImagePreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The edit button starts the adjust screen for result with request code 1003, which
        // receiveResult below answers.
        prv.findViewById(com.evbelor.modulemt53.R.id.layout_edit).performClick();
        IntentForResult req = shadowOf(prv).getNextStartedActivityForResult();
        assertEquals(1003, req.requestCode);
        AdjustmentActivity a = Robolectric.buildActivity(AdjustmentActivity.class, req.intent).setup().get();
        assertEquals(src.getPath(), a.sourcePath);
        MidSeekBar bar = a.findViewById(R.id.seekBar);
        // Saturation is the attribute at start; its label shows the value set.
        bar.setProgressValue(50);
        assertEquals("50", ((TextView) a.findViewById(R.id.tvSaturationProgress)).getText().toString());
        a.findViewById(R.id.tvColorTemperature).performClick();
        assertEquals(100, bar.getProgress()); // this attribute's own value, 0, in the middle
        // After switching to colour temperature, -100 is the lowest value; contrast is then raised
        // to +100, and brightness is never moved.
        bar.setProgressValue(-100);
        a.findViewById(R.id.tvContras).performClick();
        bar.setProgressValue(100);
        // piecewise about each default: saturation 1 -> 1.5, contrast 1 -> 4, brightness 0, temperature 5000 -> 2000
        Field gi = AdjustmentActivity.class.getDeclaredField("gpuImage");
        gi.setAccessible(true);
        Field gf = gi.getType().getDeclaredField("filter");
        gf.setAccessible(true);
        List<GPUImageFilter> f = ((GPUImageFilterGroup) gf.get(gi.get(a))).getFilters();
        assertEquals(1.5f, value(f.get(0), "saturation"), 1e-4);
        assertEquals(4f, value(f.get(1), "contrast"), 1e-4);
        assertEquals(0f, value(f.get(2), "brightness"), 1e-4);
        assertEquals(2000f, value(f.get(4), "temperature"), 1e-2);
        // A RESULT_OK carrying ProcessImage makes the preview switch to the adjusted file.
        shadowOf(prv).receiveResult(req.intent, Activity.RESULT_OK, new Intent().putExtra("ProcessImage", saved.getPath()));
        assertEquals(saved.getPath(), prv.filePath);
    }

    @Test
    public void withoutSourcePathTheScreenCloses() {
        // Opened by route with no extras, so there is no SourcePath.
        ARouter.getInstance().build("/Image/AdjustView").navigation();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertTrue(Robolectric.buildActivity(AdjustmentActivity.class, i).setup().get().isFinishing());
    }

    /** A picture that is gone is reported and the screen closes; nothing is left loading. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aMissingPictureIsReportedAndTheScreenCloses() throws Exception {
        // The file is never written, so the decode fails.
        AdjustmentActivity a = open(new File(app.getExternalFilesDir(null), "gone.jpg"));
        // Polls for up to about 2 s, idling each time so work posted by the decode runs on the
        // main thread.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        // The loading dialog has to be closed too, not only the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowToast.getLatestToast());
    }

    /** The user cancels the loading dialog before the decode ends; saving later shows its own. */
    @Test
    public void afterTheUserCancelsTheLoadingDialogSavingShowsOne() throws Exception {
        File src = new File(app.getExternalFilesDir(null), "cancel.jpg");
        try (FileOutputStream o = new FileOutputStream(src)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
        // Only create() runs, so the loading dialog shown from creation is the latest one and can
        // be cancelled before the decode ends.
        AdjustmentActivity a = Robolectric.buildActivity(AdjustmentActivity.class, new Intent().putExtra("SourcePath", src.getPath())).create().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        loading.cancel();
        Field bitmap = AdjustmentActivity.class.getDeclaredField("bitmap");
        bitmap.setAccessible(true);
        // Waits up to about 2 s for the decoded bitmap, then 200 ms more so the end of the decode
        // has posted its work.
        for (int i = 0; i < 100 && bitmap.get(a) == null; i++) Thread.sleep(20);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle(); // the decode's end dismisses what it showed
        // Saving is called directly, with a null view.
        a.save(null);
        // Waits until a new dialog replaces the cancelled one; a dialog left over from the
        // cancelled one would fail this test.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == loading; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
