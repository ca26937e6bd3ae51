/*
 * Robolectric tests for ID photos, from the chosen size through the cropped photo to the printable
 * sheet. Each screen is opened directly with the filePath and selectsize extras the previous
 * screen sends, and the tests read those extras back from the started intents. MT53IdCardActivity
 * shows size tabs, MT53ResizeCardActivity crops a photo to the chosen size's ratio, and
 * MT53CardPreviewActivity lays out copies on a sheet, saves it and hands it to the connect screen.
 * The screen qualifier fixes the sheet width that the 640 px check relies on.
 */
package com.evbelor.modulemt53.ui.id;

import static launcher.Mt53Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.evbelor.modulemt53.R;
import com.evbelor.modulemt53.data.model.SelectSize;
import com.evbelor.modulemt53.ui.connect.MT53ConnectActivity;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** ID photos from the size choice to the sheet handed to the connect screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w660dp-h1100dp-mdpi") // a screen whose sheet area is 640 px wide
public class MT53IdCardTest {

    static SelectSize size(int type, float w, float h) {
        // Only the size type, width and height are looked at by these tests; the other constructor
        // arguments are zero or empty, and the drawable is just any valid crop box.
        return new SelectSize(0, "", "", 0, type, w, h, R.drawable.pic_crop_box_big_one_inch);
    }

    @Test
    public void idCardSendsPhotoWithSizeOfActiveTab() throws Exception {
        MT53IdCardActivity a = open(MT53IdCardActivity.class, new Intent());
        assertEquals(2, ((TabLayout) a.findViewById(R.id.tl_tab)).getTabCount());
        ((ViewPager) a.findViewById(R.id.vp_content)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        View visa = a.getSupportFragmentManager().getFragments().get(1).getView();
        ((RecyclerView) visa).findViewHolderForAdapterPosition(1).itemView.performClick(); // Japan visa
        Drawable shown = ((ImageView) a.findViewById(R.id.iv_iamge)).getDrawable();
        assertEquals(R.drawable.pic_japan_visa, shadowOf(shown).getCreatedFromResId());

        // DoubleUtils ignores a click that comes too soon after the last one; moving lastClickTime
        // far into the past lets the Next click through.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", -10_000L); // no double click
        a.findViewById(R.id.modulemt53_tabbar_btn_next).performClick();
        // pick feeds the photo back as the picker's result, and the next step is then read from
        // the started resize intent.
        LocalMedia media = pick(photo(30, 40));
        Intent resize = started(MT53ResizeCardActivity.class);
        assertEquals(media.getRealPath(), resize.getStringExtra("filePath"));
        SelectSize s = (SelectSize) resize.getSerializableExtra("selectsize");
        // The Japan visa entry carries size type 6 with a height of 45.
        assertEquals(6, s.getSizeType());
        assertEquals(45f, s.getHeight(), 0f);
    }

    @Test
    public void idCardTabsWorkAfterRecreate() {
        // After recreate the restored fragments must still update the activity's image view when
        // an item is tapped.
        MT53IdCardActivity a = Robolectric.buildActivity(MT53IdCardActivity.class).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        View common = a.getSupportFragmentManager().getFragments().get(0).getView();
        ((RecyclerView) common).findViewHolderForAdapterPosition(2).itemView.performClick(); // big one inch
        Drawable shown = ((ImageView) a.findViewById(R.id.iv_iamge)).getDrawable();
        assertEquals(R.drawable.pic_big_one_inch, shadowOf(shown).getCreatedFromResId());
    }

    @Test
    public void resizeCropsToSizeRatioElseClosesWithMessage() throws Exception {
        // Without a selectsize extra, the resize screen finishes at once and shows the fail-size
        // toast.
        Intent in = new Intent().putExtra("filePath", photo(600, 500));
        MT53ResizeCardActivity none = open(MT53ResizeCardActivity.class, in);
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.modulemt53_fail_get_correct_size),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText());

        // The same intent plus size type 4 at 35x45: the cropped file must keep 35:45 within 0.02
        // and pass type 4 on.
        MT53ResizeCardActivity a = open(MT53ResizeCardActivity.class, in.putExtra("selectsize", size(4, 35f, 45f)));
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_ok).performClick();
        Intent prv = started(MT53CardPreviewActivity.class);
        String out = prv.getStringExtra("filePath");
        assertTrue(new File(out).getName().matches("mt53_idcard_\\d+\\.jpg"));
        Bitmap card = BitmapFactory.decodeFile(out);
        assertEquals(35f / 45f, card.getWidth() / (float) card.getHeight(), 0.02f);
        assertEquals(4, ((SelectSize) prv.getSerializableExtra("selectsize")).getSizeType());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes files as a device does
    public void resizeClosesLoadingWhenFileIsNoPicture() throws Exception {
        // An empty temp file with a .jpg name does not decode under native graphics; the loading
        // dialog must still be closed.
        File text = File.createTempFile("note", ".jpg");
        open(MT53ResizeCardActivity.class, new Intent().putExtra("filePath", text.getPath()).putExtra("selectsize", size(4, 35f, 45f)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the sheet for a size type; returns the copies on it (the first child holds the guide lines). */
    static MT53CardPreviewActivity sheet(int type, String photo, int copies, float ratio) {
        // The sheet is laid out by size type alone, so 1x1 is enough; the layout holds copies + 1
        // children, and each copy's width to height ratio is checked within 0.02.
        MT53CardPreviewActivity a = open(MT53CardPreviewActivity.class,
                new Intent().putExtra("filePath", photo).putExtra("selectsize", size(type, 1f, 1f)));
        RelativeLayout content = a.findViewById(R.id.layout_content);
        assertEquals("type " + type, copies + 1, content.getChildCount());
        for (int i = 1; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            assertEquals("type " + type, ratio, v.getWidth() / (float) v.getHeight(), 0.02f);
        }
        return a;
    }

    @Test
    public void previewPrintSavesSheetAndOpensConnect() throws Exception {
        // Type 1 gives four 22:32 copies; print writes the sheet to an mt53_cardprv_ file and
        // passes its path to the connect screen.
        sheet(1, photo(220, 320), 4, 22f / 32f).findViewById(R.id.modulemt53_tabbar_btn_print).performClick();
        String file = started(MT53ConnectActivity.class).getStringExtra("filePath");
        assertTrue(new File(file).getName().matches("mt53_cardprv_\\d+\\.jpg"));
        Bitmap sheet = BitmapFactory.decodeFile(file);
        // The sheet is as wide as the 640 px area and 960 px high, a 2:3 page.
        assertEquals(640, sheet.getWidth());
        assertEquals(960, sheet.getHeight());
    }

    @Test
    public void copiesPerSizeType() throws Exception {
        String p = photo(330, 480);
        // two-copy sheets turn the card
        sheet(2, p, 2, 35f / 25f);
        // Types 3 and 8 share 48:33, types 4 and 9 share 45:35, types 6 and 7 give one square
        // copy, and type 10 gives none, so its ratio is never checked.
        sheet(3, p, 2, 48f / 33f);
        sheet(4, p, 2, 45f / 35f);
        sheet(5, p, 2, 49f / 35f);
        sheet(8, p, 2, 48f / 33f);
        sheet(9, p, 2, 45f / 35f);
        sheet(6, p, 1, 1f);
        sheet(7, p, 1, 1f);
        sheet(10, p, 0, 0f);
    }
}
