/*
 * Tests the video cut screen and the video preview screen, with Robolectric's media shadows
 * standing in for decoding. The cut test registers a 1280x720 track rotated 90 degrees with one
 * 5000-byte sample and eight thumbnail frames. It drives the trimmer through a prepared
 * MediaPlayer and the two seek bars, then goes past the first-tap guide to the picture-from-list
 * sheet. It checks that the cut file and the copied picture land in ARInnerDir and that the video
 * metadata reaches the AR image preview. The preview test checks that taking a frame fails with a
 * toast while no frame exists, and that it saves the shown frame once one is registered.
 */
package com.evbelor.lib_colorprt.ui.video;

import static android.media.MediaMetadataRetriever.*;
import static launcher.Mt53Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.*;
import android.media.*;
import android.view.*;
import android.widget.*;
import com.evbelor.lib_colorprt.R;
import com.evbelor.lib_colorprt.ext.FileExtKt;
import com.evbelor.lib_colorprt.ui.ar.ColorPrtARImagePreviewActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Video cut and video preview; Robolectric's media shadows stand in for decoding. */
@RunWith(RobolectricTestRunner.class)
public class ColorPrtVideoTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Depth-first search from v, returning the first TextView whose text equals text, or null when
     * none does.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void cutThenPictureFromListOpensARImagePreview() throws Exception {
        com.blankj.utilcode.util.SPUtils.getInstance().clear(); // a fresh install: the guides are still to show
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        String video = photo(2, 2); // a file standing for the video
        // Every shadow registration below is keyed by this data source, so it must be made from
        // the same path the activity opens.
        DataSource ds = DataSource.toDataSource(video);
        // The single sample of 5000 bytes is what the cut length is checked against later.
        ShadowMediaExtractor.addTrack(ds, MediaFormat.createVideoFormat("video/avc", 1280, 720), new byte[5000]);
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_VIDEO_HEIGHT, "720");
        // Rotation, width and height are read back later as the videoDegree, videoWidth and
        // videoHeight extras.
        ShadowMediaMetadataRetriever.addMetadata(ds, METADATA_KEY_VIDEO_ROTATION, "90");
        // Eight frames at 0.5 s steps cover 0 to 3.5 s, one for each thumbnail the trimmer lays
        // out.
        for (int i = 0; i < 8; i++) {
            ShadowMediaMetadataRetriever.addFrame(ds, 500_000L * i, Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        }
        // The cast picks the Serializable overload of putExtra.
        ColorPrtVideoCutActivity a = open(ColorPrtVideoCutActivity.class,
                new Intent().putExtra("filePath", (java.io.Serializable) video));
        // A 4000 ms duration for the source "v" gives the trimmer its 4 s range.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("v"), new ShadowMediaPlayer.MediaInfo(4000, 0));
        MediaPlayer mp = new MediaPlayer(); // the host has opened the video: 4 s
        mp.setDataSource("v");
        mp.prepare();
        // Calls the VideoView's prepared listener by hand with the prepared player, which is what
        // starts building the trimmer.
        shadowOf((VideoView) a.findViewById(R.id.colorprt_trimmer_video)).getOnPreparedListener().onPrepared(mp);
        assertTrue(waitFor(() -> ((ViewGroup) a.findViewById(R.id.colorprt_trimmer_frames)).getChildCount() == 8));
        ((SeekBar) a.findViewById(R.id.colorprt_trimmer_start)).setProgress(1000);
        ((SeekBar) a.findViewById(R.id.colorprt_trimmer_end)).setProgress(3000);
        // 1000 ms and 3000 ms on the two bars show as 00:01 and 00:03.
        assertEquals("00:01 - 00:03", ((TextView) a.findViewById(R.id.colorprt_trimmer_time)).getText().toString());

        View nextBtn = a.findViewById(R.id.colorprt_tabbar_btn_next);
        nextBtn.performClick(); // first tap: the guide only
        assertNull(ShadowDialog.getLatestDialog());
        nextBtn.performClick();
        // The idle lets the sheet's views get their text before the search.
        shadowOf(a.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the sheet is laid out
        // The sheet row is found by its text, then the loop below climbs to the ancestor that
        // carries the click listener.
        View item = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.getString(R.string.colorprt_pic_in_piclist));
        while (!item.hasOnClickListeners()) item = (View) item.getParent();
        // Sets the last click far in the past so the tap is not taken for a double click.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -10_000L); // no double click
        item.performClick();
        // A set result listener on the selector config shows that the picture selector was opened.
        assertTrue(waitFor(() -> SelectorProviders.getInstance().getSelectorConfig().onResultCallListener != null));
        // By the time the selector opens, the cut has been written to getOutPath().
        File cut = new File(a.getOutPath());
        assertEquals(FileExtKt.ARInnerDir(), cut.getParent());
        assertEquals(5000, cut.length()); // every sample copied: the host gives each sample time 0

        LocalMedia media = pick(photo(30, 40));
        Intent prv = started(ColorPrtARImagePreviewActivity.class);
        assertEquals(a.getOutPath(), prv.getStringExtra("videoPath"));
        File copy = new File(prv.getStringExtra("filePath"));
        // The picked picture is copied into ARInnerDir, and the same length shows the copy is
        // whole.
        assertEquals(FileExtKt.ARInnerDir(), copy.getParent());
        assertEquals(new File(media.getRealPath()).length(), copy.length());
        assertEquals(1280, prv.getIntExtra("videoWidth", 0));
        assertEquals(720, prv.getIntExtra("videoHeight", 0));
        assertEquals(90, prv.getIntExtra("videoDegree", 0));
    }

    @Test
    public void videoPreviewSavesShownFrameForARImagePreview() throws Exception {
        // The file is never created; only its path keys the shadow's frames.
        String v = new File(app.getCacheDir(), "cut.mp4").getPath();
        ActivityController<ColorPrtVideoPreviewActivity> c = Robolectric.buildActivity(ColorPrtVideoPreviewActivity.class,
                new Intent().putExtra("videoPath", v).putExtra("videoHeight", 180)).setup();
        // No frame is registered yet, so taking one fails.
        c.get().findViewById(R.id.btn_take).performClick(); // no frame decoded: says so, stays
        waitFor(() -> true);
        assertEquals(c.get().getString(R.string.colorprt_processed_fail),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText());
        // A failed take starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A 320x180 frame at time 0 is now returned for this path, so the saved picture is 320
        // wide.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(v), 0, Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888));
        c.get().findViewById(R.id.btn_take).performClick();
        Intent prv = started(ColorPrtARImagePreviewActivity.class);
        assertEquals(v, prv.getStringExtra("videoPath"));
        assertEquals(180, prv.getIntExtra("videoHeight", 0));
        assertEquals(320, BitmapFactory.decodeFile(prv.getStringExtra("filePath")).getWidth());
        c.pause(); // the user leaves: the player is released
    }
}
