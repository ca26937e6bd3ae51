/*
 * Drives the AR screens under Robolectric with native graphics: the image preview that builds a
 * print and its source picture, the history grid that opens and deletes saved targets, the video
 * preview that reprints, and the scan screen that loads saved targets into its tracker. Tests
 * store ARTarget rows in LitePal directly through row and tap grid rows by adapter position
 * through tap. The printer helper is a shared instance, so unplugPrinter disconnects it after each
 * test to keep a connection from carrying over.
 */
package com.evbelor.lib_colorprt.ui.ar;

import static launcher.Mt53Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.WhichButton;
import com.blankj.utilcode.util.LogUtils;
import com.evbelor.lib_colorprt.R;
import com.evbelor.lib_colorprt.utils.ColorPrintUtil;
import com.evbelor.lib_colorprt.widget.ar.ARTarget;
import com.evbelor.mt53lib.MT53Helper;
import com.evbelor.modulemt53.ui.connect.MT53ConnectActivity;
import com.evbelor.modulemt53.ui.print.MT53PrintActivity;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** AR image preview and its print record, history, AR video preview, AR scan. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorPrtARTest {
    /**
     * The Robolectric application, used here for its cache directory and for granting the camera
     * permission.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stores an ARTarget with the three paths exactly as given, nulls included; the scan test
     * relies on this to save a row whose source file does not exist.
     */
    static ARTarget row(String image, String source, String video) {
        ARTarget t = new ARTarget();
        t.setImagePath(image);
        t.setSourcePath(source);
        t.setVideoPath(video);
        // Writes the row to LitePal so the history and scan screens find it; the tests later
        // compare its id with the target those screens pass on.
        t.saveOrUpdate();
        return t;
    }

    static void tap(RecyclerView grid, int row) throws Exception {
        // Runs waitFor with a condition that is already true before the grid is read;
        // findViewHolderForAdapterPosition returns null for a row with no bound holder, which
        // would make the click throw a NullPointerException.
        waitFor(() -> true);
        grid.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    @After
    public void unplugPrinter() {
        // getInstance hands back one shared helper, so a connection made in a test stays open
        // until this drops it.
        MT53Helper.Companion.getInstance().disconnect();
    }

    @Test
    public void arImagePreviewPrintsAndPrintScreenSavesTarget() throws Exception {
        // The saved printer type sets the print size, so the 640x960 asserted below depends on
        // this running before the preview opens.
        ColorPrintUtil.Companion.saveType("GG-PP023"); // as the MT53 main screen does
        String video = new File(app.getCacheDir(), "cut.mp4").getPath();
        // The host's MediaMetadataRetriever answers only from registered metadata, so the width
        // and height are given here for the preview to treat the cut as landscape.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), 18, "1280"); // video width
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video), 19, "720"); // video height
        ColorPrtARImagePreviewActivity a = open(ColorPrtARImagePreviewActivity.class, new Intent()
                .putExtra("filePath", photo(400, 300)).putExtra("videoPath", video).putExtra("videoWidth", 1280));
        a.findViewById(R.id.colorprt_tabbar_btn_next).performClick();
        Intent connect = started(MT53ConnectActivity.class);
        Bitmap print = BitmapFactory.decodeFile(connect.getStringExtra("filePath"));
        // Worked: 400x300 turned upright is 300x400; the scale is min(522/300, 842/400) = 1.74,
        // giving 522x696, and centring that on 640x960 leaves margins of 59 at the sides and 132
        // at top and bottom, so (50, 130) falls in the white margin.
        assertEquals(640, print.getWidth()); // the photo turned upright, fitted in 522x842, centred with margins
        assertEquals(960, print.getHeight());
        assertEquals(Color.WHITE, print.getPixel(50, 130));
        ARTarget target = (ARTarget) connect.getSerializableExtra("arTarget");
        assertEquals(connect.getStringExtra("filePath"), target.getImagePath());
        // The fitted 522x696 picture is turned back to 696x522 to match the 1280x720 video.
        Bitmap source = BitmapFactory.decodeFile(target.getSourcePath()); // turned back for a landscape video
        assertEquals(696, source.getWidth());
        assertEquals(522, source.getHeight());

        // the photo-print flow with a printer at hand: connect, standby, "start now", sent
        host(true);
        // The print flow below starts from a connected printer, so the connection is asserted
        // before the connect screen opens with the intent the preview sent.
        assertTrue(MT53Helper.Companion.getInstance().connect("00:11:22:33:44:55"));
        open(MT53ConnectActivity.class, connect);
        waitFor(() -> true);
        // The print screen is built from the intent the connect screen started, so it gets the
        // extras passed along that way.
        open(MT53PrintActivity.class, started(MT53PrintActivity.class));
        assertTrue(waitFor(() -> dialogSays(a.getString(com.evbelor.modulemt53.R.string.modulemt53_printer_standby_start_now))));
        press(WhichButton.POSITIVE);
        // Saving follows the positive button asynchronously, so the row count is polled; exactly
        // one row also shows the target was not stored twice.
        assertTrue(waitFor(() -> LitePal.findAll(ARTarget.class).size() == 1));
        ARTarget saved = LitePal.findAll(ARTarget.class).get(0);
        assertEquals(target.getImagePath(), saved.getImagePath());
        assertEquals(target.getSourcePath(), saved.getSourcePath());
        // The stored video is the path handed to the preview.
        assertEquals(video, saved.getVideoPath());
    }

    @Test
    public void historyOpensRowsAndDeletesOnlyUnsharedFiles() throws Exception {
        // Only the existence of this file is checked, so any small file serves as the shared
        // video.
        String video = photo(2, 2); // a reprint shares its video with the first print
        ARTarget first = row(photo(4, 6), photo(6, 4), video);
        ARTarget reprint = row(photo(4, 6), photo(6, 4), video);
        ColorPrtARHistoryActivity a = open(ColorPrtARHistoryActivity.class, new Intent());
        RecyclerView grid = a.findViewById(R.id.recyclerview);
        assertEquals(2, grid.getAdapter().getItemCount());
        // Position 1 holds the reprint; a tap outside edit mode opens the video preview with that
        // row's target.
        tap(grid, 1);
        assertEquals(reprint.getId(), ((ARTarget) started(ColorPrtARVideoPreviewActivity.class).getSerializableExtra("target")).getId());

        // Each pass presses edit, selects position 0 and deletes, so the first row goes before the
        // reprint.
        for (ARTarget gone : new ARTarget[]{first, reprint}) {
            a.findViewById(R.id.colorprt_tabbar_btn_next).performClick(); // edit
            tap(grid, 0);
            a.findViewById(R.id.colorprt_tabbar_btn_print).performClick(); // delete
            assertTrue(waitFor(() -> LitePal.where("id = ?", "" + gone.getId()).findFirst(ARTarget.class) == null));
            assertFalse(new File(gone.getImagePath()).exists());
            assertFalse(new File(gone.getSourcePath()).exists());
            // Worked: after the first row is deleted the reprint still uses the video, so it stays
            // (false == false); after the reprint is deleted no row uses it and it is gone (true
            // == true).
            assertEquals(gone == reprint, !new File(video).exists()); // the video goes with the last row using it
        }
        assertEquals(0, grid.getAdapter().getItemCount());
    }

    @Test
    public void arVideoPreviewPlaysAndReprintsImageElseSource() throws Exception {
        // "/v.mp4" need not exist: only the URL handed to the player is checked.
        ARTarget t = row(photo(4, 6), photo(6, 4), "/v.mp4");
        ActivityController<ColorPrtARVideoPreviewActivity> c = Robolectric.buildActivity(ColorPrtARVideoPreviewActivity.class,
                new Intent().putExtra("target", t)).setup();
        ColorPrtARVideoPreviewActivity a = c.get();
        assertEquals("/v.mp4", ((cn.jzvd.JZVideoPlayer) a.findViewById(R.id.videoplayer)).getCurrentUrl());
        // First pass: the image file exists, so print sends it; the image is then deleted, so the
        // second pass sends the source path instead.
        for (String expected : new String[]{t.getImagePath(), t.getSourcePath()}) {
            a.findViewById(R.id.btn_print).performClick();
            Intent prv = started(ColorPrtARImagePreviewActivity.class);
            assertEquals(expected, prv.getStringExtra("filePath"));
            assertEquals("/v.mp4", prv.getStringExtra("videoPath"));
            new File(t.getImagePath()).delete();
        }
        c.pause(); // the user leaves: the player is released
    }

    @Test
    public void arScanRunsTrackerOverEverySavedTarget() throws Exception {
        // Rows with no image path, one video local and one an http URL: the scan reads only the
        // source picture and the video.
        ARTarget t1 = row(null, photo(40, 60), "/a.mp4");
        ARTarget t2 = row(null, photo(60, 40), "http://h/b.mp4");
        row(null, new File(app.getCacheDir(), "gone.jpg").getPath(), "/c.mp4"); // its source was deleted: skipped
        // Clears SPUtils' default store so the once-only tip flag is unset.
        com.blankj.utilcode.util.SPUtils.getInstance().clear(); // a fresh install: the tip is still to show
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ColorPrtARScanActivity a = open(ColorPrtARScanActivity.class, new Intent());
        waitFor(() -> true);
        assertEquals("ar Initialization Failed", // no licence key: the engine refuses, the screen goes on
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText());
        assertTrue(dialogSays(a.getString(R.string.colorprt_tips_arscan))); // first visit tip
        GLSurfaceView gl = (GLSurfaceView) ((ViewGroup) a.findViewById(R.id.preview)).getChildAt(0);
        // The assertions read ShadowLog, so logging is switched on before the renderer draws.
        LogUtils.getConfig().setLogSwitch(true);
        // Nothing drives the GL thread on this host, so the renderer is taken from GLSurfaceView's
        // mRenderer field and its callbacks are called by hand in the order a real surface calls
        // them.
        GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(gl, "mRenderer"); // the GL thread's part
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 720, 1280);
        renderer.onDrawFrame(null);
        for (ARTarget t : new ARTarget[]{t1, t2}) {
            // The trailing space in the match keeps id 1 from matching a line for id 10.
            assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("load target (true): " + t.getId() + " ")));
        }
        // With the dialog record cleared, no dialog on the second visit shows the tip flag was
        // saved.
        ShadowDialog.reset();
        open(ColorPrtARScanActivity.class, new Intent());
        assertNull(ShadowDialog.getLatestDialog()); // the tip shows once
    }
}
