/*
 * Static helpers for the MT53 print tests that set up the host side under Robolectric and drive
 * the screens. host must run before a screen binds MT53PrintService, since it registers the
 * service's binder with the shadow application. waitFor, dialogSays and press work on the main
 * looper and on the newest dialog ShadowDialog recorded. started consumes the shadow application's
 * queue of started intents, so later reads see only what is left.
 */
package launcher;

import android.Manifest;
import android.app.*;
import android.bluetooth.BluetoothAdapter;
import android.content.*;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.*;
import android.widget.TextView;
import com.afollestad.materialdialogs.*;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.evbelor.modulemt53.service.MT53PrintService;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import java.io.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Host parts for the MT53 print tests. */
public final class Mt53Host {
    /** Bluetooth on/off, its permissions granted, bindService handing on MT53PrintService's binder. */
    public static MT53PrintService host(boolean bluetoothOn) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetoothOn);
        // Only create runs on the service; onBind is called by hand once, and its binder is what
        // bindService for this component then delivers.
        MT53PrintService s = Robolectric.buildService(MT53PrintService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MT53PrintService.class), s.onBind(new Intent()));
        return s;
    }

    /** Idles the main looper until the condition holds, at most 5 s. */
    public static boolean waitFor(BooleanSupplier c) throws InterruptedException {
        // 250 rounds with a 20 ms sleep make the 5 s cap. The sleep sits in the update step, so a
        // condition already true returns after the first idle with no sleep.
        for (int i = 0; i < 250; i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (c.getAsBoolean()) return true;
        }
        // A timeout is only this false; the caller has to assert it.
        return false;
    }

    public static String photo(int w, int h) throws IOException {
        File f = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (OutputStream out = new FileOutputStream(f)) {
            // Writes a blank w×h bitmap as JPEG at quality 90; w or h of 0 or less makes
            // createBitmap throw.
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f.getPath();
    }

    /** The user picks this file in the open picture selector. */
    public static LocalMedia pick(String path) {
        LocalMedia media = LocalMedia.generateLocalMedia(RuntimeEnvironment.getApplication(), path);
        // Calls the result listener held by the selector config directly, as if the user confirmed
        // the pick. With no listener set, this throws.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Collections.singletonList(media)));
        return media;
    }

    /** The newest start of this activity class (later ones dropped), or null. */
    public static Intent started(Class<?> activity) {
        Intent i;
        // The loop body is empty: it pops intents until one names this class and discards those
        // popped before it. It returns null when none is left, and throws on an intent without a
        // component.
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !i.getComponent().getClassName().equals(activity.getName())) ;
        return i;
    }

    public static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Whether the newest dialog is showing with this text. */
    public static boolean dialogSays(String text) {
        // Only the most recent dialog is looked at, even if an older one is still showing.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && has(d.getWindow().getDecorView(), text);
    }

    private static boolean has(View v, String text) {
        // Needs an exact match of the whole text. Hidden views are searched as well, since
        // visibility is not checked.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    public static void press(WhichButton button) {
        // The newest dialog must be a MaterialDialog, or the cast throws ClassCastException.
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), button).performClick();
    }
}
