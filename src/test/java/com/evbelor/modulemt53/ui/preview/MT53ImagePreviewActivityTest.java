/*
 * Robolectric tests for MT53ImagePreviewActivity, reached either from the main screen through the
 * picture selector or by sharing a JPEG with ACTION_SEND. The first test checks that the first
 * print tap only shows the print guide and the second tap opens the connect screen with the photo
 * path. The second checks that a shared landscape photo sets the print type to MT53 and is shown
 * turned upright.
 */
package com.evbelor.modulemt53.ui.preview;

import android.app.*;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.evbelor.lib_colorprt.utils.ColorPrintUtil;
import com.evbelor.modulemt53.R;
import com.evbelor.modulemt53.ui.connect.MT53ConnectActivity;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import launcher.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import java.io.File;

import static launcher.Mt53Host.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MT53ImagePreviewActivityTest {

    @Test
    public void galleryPhotoIsPreviewedAndPrintShowsGuideOnceThenConnects() throws Exception {
        String photo = photo(1200, 1800);
        // The first entry in the main screen's list opens the picture selector, and pick returns
        // the photo as its result.
        Activity main = AppLauncher.start();
        ((RecyclerView) main.findViewById(R.id.recyclerview)).getChildAt(0).performClick();
        assertNotNull(started(PictureSelectorSupporterActivity.class));
        pick(photo);
        Activity preview = open(MT53ImagePreviewActivity.class, started(MT53ImagePreviewActivity.class));
        // The expected size text comes from ColorPrintUtil.getImgSize(50, 76), so the test follows
        // whatever format that produces.
        assertEquals(ColorPrintUtil.Companion.getImgSize(50, 76), ((TextView) preview.findViewById(R.id.tv_size)).getText().toString());
        preview.findViewById(R.id.modulemt53_tabbar_btn_print).performClick();
        assertTrue(AppLauncher.texts(preview).contains(preview.getString(R.string.modulemt53_guide_print)));
        // After the first tap only the guide is shown; nothing is started yet.
        assertNull(started(MT53ConnectActivity.class));
        preview.findViewById(R.id.modulemt53_tabbar_btn_print).performClick();
        assertEquals(photo, started(MT53ConnectActivity.class).getStringExtra("filePath"));
    }

    @Test
    public void sharedLandscapeImageIsShownUpright() throws Exception {
        String photo = photo(1800, 1200);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photo)));
        Application app = RuntimeEnvironment.getApplication();
        // The package manager resolves which activity the manifest registers for this share, and
        // the intent is pinned to it as the system would deliver it.
        share.setClassName(app, app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        MT53ImagePreviewActivity preview = open(MT53ImagePreviewActivity.class, share);
        assertEquals(photo, preview.filePath);
        assertEquals(ColorPrintUtil.Companion.getMT53(), ColorPrintUtil.Companion.getType());
        ImageView image = preview.findViewById(R.id.iv_prv);
        // The picture is decoded after open returns, so the test polls until a BitmapDrawable is
        // set.
        assertTrue(waitFor(() -> image.getDrawable() instanceof BitmapDrawable));
        android.graphics.Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // decoded at most 1232x1786 (900x600), then turned a quarter
        assertEquals("600x900", shown.getWidth() + "x" + shown.getHeight());
    }
}
