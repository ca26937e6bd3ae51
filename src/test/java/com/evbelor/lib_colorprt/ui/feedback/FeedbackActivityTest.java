/*
 * Checks the feedback screen end to end against the test server: picking pictures, refusing empty
 * fields, deleting from the grid, surviving recreation and reporting failed uploads. waitFor pumps
 * the main looper, next builds whatever activity was last started, and pick taps the add tile and
 * answers the picker with freshly written JPEGs. commit fills the two fields and presses send, and
 * confirm presses the dialog's positive button, so the usual order is pick, commit, confirm, wait.
 * Uploaded pictures are compared with the server's stored files by their bytes.
 */
package com.evbelor.lib_colorprt.ui.feedback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evbelor.lib_colorprt.R;
import com.google.gson.JsonObject;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import launcher.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /** The stand-in server is set as dophoto.server before the Application is created. */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    /**
     * Up to 100 rounds of 50 ms, then 100 ms more looper time so posted toasts and dialogs land
     * even if the condition never holds; with () -> false it is a fixed wait of about 5 s.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Throws a NullPointerException when no activity was started, since the intent is then
        // null.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    static FeedbackActivity open() throws Exception {
        ARouter.getInstance().build("/colorprt/FeedbackActivity").navigation();
        return (FeedbackActivity) next();
    }

    /** Taps the add tile and returns pictures of the given colours from the picker. */
    static List<File> pick(Activity activity, int... colors) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        // The picker drops a tap within 0.6 s of the last one: a static that here outlives the test.
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        // The last child is the add tile.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        List<File> files = new ArrayList<>();
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (int color : colors) {
            // One colour per 8x8 picture, so each file's bytes differ and uploads can be matched
            // to their source.
            Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            b.eraseColor(color);
            File f = File.createTempFile("pic", ".jpg", StandIn.dir());
            try (FileOutputStream out = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.JPEG, 90, out); }
            LocalMedia m = LocalMedia.create();
            m.setPath(f.getPath());
            m.setRealPath(f.getPath());
            picked.add(m);
            files.add(f);
        }
        // putIntentResult packs the list as the picker's result, delivered against the picker's
        // own intent.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return files;
    }

    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Null when no toast has been shown.
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    static void commit(Activity activity, String text, String contact) {
        ((EditText) activity.findViewById(R.id.et_content)).setText(text);
        ((EditText) activity.findViewById(R.id.contact_phone)).setText(contact);
        activity.findViewById(R.id.colorprt_btn_commit).performClick();
    }

    static void confirm() {
        // The latest dialog must be a MaterialDialog, or the cast throws.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
    }

    static String bytes(File f) throws Exception {
        // Arrays.toString gives a value-based string, so files compare by content in sets.
        return Arrays.toString(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void errorReportWithTwoPicturesFromTheMenuReachesServer() throws Exception {
        // Reaches the feedback screen through the MT53 settings menu rather than a direct route.
        ARouter.getInstance().build("/mt53/MT53SettingActivity").navigation();
        next().findViewById(com.evbelor.modulemt53.R.id.tv_setting_feedback).performClick();
        FeedbackActivity activity = (FeedbackActivity) next();
        List<File> pictures = pick(activity, 0xffff0000, 0xff0000ff);
        // The count before sending gives the index of this test's feedback in the server's list.
        int before = StandIn.server().feedbacks().size();
        commit(activity, "It crashes on print", "555-0100");
        confirm();
        // Success hides the form, so the wait ends once the content field is not shown.
        waitFor(() -> !activity.findViewById(R.id.et_content).isShown());

        assertTrue(launcher.AppLauncher.texts(activity).contains(activity.getString(R.string.colorprt_feedback_success)));
        JsonObject f = StandIn.server().feedbacks().get(before);
        assertEquals(1, f.get("feedbackType").getAsInt());
        assertEquals("It crashes on print", f.get("feedbackContent").getAsString());
        assertEquals("555-0100", f.get("contacts").getAsString());
        assertEquals(Build.MODEL, f.get("mobileInfo").getAsString());
        Set<String> stored = new HashSet<>();
        // feedbackImg holds comma-separated storage keys; the order of the uploads is not checked,
        // so contents are compared as sets.
        for (String key : f.get("feedbackImg").getAsString().split(",")) stored.add(bytes(StandIn.server().stored(key)));
        assertEquals(new HashSet<>(Arrays.asList(bytes(pictures.get(0)), bytes(pictures.get(1)))), stored);
    }

    @Test
    public void emptyTextOrContactIsRefused() throws Exception {
        FeedbackActivity activity = open();
        commit(activity, "", "555-0100");
        assertEquals(activity.getString(R.string.colorprt_feedback_content_not_null), toast());
        commit(activity, "text", "");
        assertEquals(activity.getString(R.string.colorprt_feedback_contact_not_null), toast());
        // No confirm dialog opens for refused input.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deletingFromAFullGridBringsBackTheAddTile() throws Exception {
        FeedbackActivity activity = open();
        // Worked: three pictures fill the grid, leaving 3 children and no add tile; deleting one
        // leaves two pictures plus the add tile, again 3 children, with the delete icon on child 1
        // and none on the add tile at child 2.
        pick(activity, 0xff00ff00, 0xff00ffff, 0xffffff00);
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.userIvImageDelete).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(3, grid.getChildCount());
        assertTrue(grid.getChildAt(1).findViewById(R.id.userIvImageDelete).isShown());
        assertFalse(grid.getChildAt(2).findViewById(R.id.userIvImageDelete).isShown());
    }

    /** Recreated (e.g. turned): the restored pages are kept, none is added over them, and success still switches. */
    @Test
    public void recreatedScreenKeepsOneOfEachPage() throws Exception {
        org.robolectric.android.controller.ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class).setup();
        FeedbackActivity a = c.recreate().get();
        // The form and success pages each appear once after recreation.
        assertEquals(2, a.getSupportFragmentManager().getFragments().size());
        a.uploadFeedbackSuccess();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.findViewById(R.id.et_content).isShown());
    }

    /** Both uploads fail: the first failure is shown, the second (after the result is settled) crashes nothing. */
    @Test
    public void failedUploadShowsItsReasonAndKeepsThePage() throws Exception {
        List<Throwable> undelivered = new ArrayList<>();
        // Rx errors with no subscriber left go to this handler, so a second failure after the
        // result settles is caught here rather than crashing; the list must stay empty.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        try {
            FeedbackActivity activity = open();
            // The picked files are deleted so their uploads fail.
            for (File f : pick(activity, 0xff000000, 0xff888888)) assertTrue(f.delete());
            int before = StandIn.server().feedbacks().size();
            commit(activity, "text", "555-0100");
            confirm();
            waitFor(() -> false);
            assertTrue(toast().startsWith("Upload Error -> "));
            assertTrue(activity.findViewById(R.id.et_content).isShown());
            // The failed send leaves the server's feedback list unchanged.
            assertEquals(before, StandIn.server().feedbacks().size());
            assertEquals(Collections.emptyList(), undelivered);
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /** The page's view is made again, then the user cancels the sending dialog of a send that fails: the
     *  failure shows once, and the next send shows its dialog. */
    @Test
    public void afterACancelledFailedSendTheNextShowsItsDialog() throws Exception {
        FeedbackActivity activity = open();
        for (File f : pick(activity, 0xff444444)) assertTrue(f.delete());
        Fragment page = activity.getSupportFragmentManager().getFragments().get(0);
        // Detaching and attaching destroys and recreates the page's view while keeping the
        // fragment.
        activity.getSupportFragmentManager().beginTransaction().detach(page).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(page).commitNow();
        ShadowToast.reset();
        commit(activity, "text", "555-0100");
        confirm();
        // Cancels the sending dialog while the failing send is still running.
        ShadowDialog.getLatestDialog().cancel();
        waitFor(() -> false);
        // The failure is reported once despite the cancelled dialog.
        assertEquals(1, ShadowToast.shownToastCount());
        commit(activity, "text", "555-0100");
        confirm();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
