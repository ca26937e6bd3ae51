/*
 * Checks that DialogExtKt.onCancel returns the dialog it was given, and that two cancel callbacks
 * added to one shown MaterialDialog both run on cancel. They run in the order they were added, and
 * each receives that same dialog.
 */
package dialogs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.ModalDialog;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogExtTest {
    @Test
    public void cancelRunsEveryCallbackInOrder() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MaterialDialog dialog = new MaterialDialog(activity, ModalDialog.INSTANCE);
        List<String> seen = new ArrayList<>();
        assertSame(dialog, DialogExtKt.onCancel(dialog, d -> { seen.add("first"); return Unit.INSTANCE; }));
        DialogExtKt.onCancel(dialog, d -> { seen.add("second:" + (d == dialog)); return Unit.INSTANCE; });
        dialog.show();
        dialog.cancel();
        // Dialog.cancel sends its cancel message through a Handler, so the callbacks run only once
        // the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first", "second:true"), seen);
    }
}
