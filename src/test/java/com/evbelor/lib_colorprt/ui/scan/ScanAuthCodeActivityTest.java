/*
 * Tests the auth-code scanner screen, opened through its ARouter route. show() builds an NV21
 * camera frame with a QR code drawn into the luminance plane and feeds it straight to the
 * ZXingView, as the camera would. One test dismisses the tip dialog for good, scans a code, and
 * checks the 100 ms vibration and the RESULT_OK result with the "code" extra. The other shows that
 * an empty read opens a retry dialog instead of finishing, and that scanning works again after it.
 */
package com.evbelor.lib_colorprt.ui.scan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.evbelor.lib_colorprt.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

@RunWith(RobolectricTestRunner.class)
public class ScanAuthCodeActivityTest {

    @Before
    public void freshInstall() {
        SPUtils.getInstance().clear(true); // SPUtils keeps its preferences across tests
    }

    /**
     * Navigates by route so the real intent ARouter builds is the one the activity is created
     * with.
     */
    static ScanAuthCodeActivity open() {
        ARouter.getInstance().build("/colorprt/ScanAuthCodeActivity").navigation();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ScanAuthCodeActivity.class, intent).setup().get();
    }

    /** A camera frame (NV21, the camera's preview size) showing a QR code of text. */
    static void show(ScanAuthCodeActivity activity, String text) throws Exception {
        // Under Robolectric the camera is a shadow; only its preview size and the Camera object
        // passed along are used.
        Camera camera = Camera.open();
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame is a full-size luminance plane followed by a half-size plane of
        // interleaved chroma, hence width*height*3/2.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < 200; y++) {
            // Dark modules are zeroed in the luminance plane only, offset 40 px from the top-left,
            // so the preview must be at least 240 px in each direction.
            for (int x = 0; x < 200; x++) if (code.get(x, y)) frame[(y + 40) * size.width + x + 40] = 0;
        }
        ((ZXingView) activity.findViewById(R.id.zxingview)).onPreviewFrame(frame, camera);
    }

    @Test
    public void scannedCodeVibratesAndReturnsAsResultAndTheTipCanBeTurnedOff() throws Exception {
        ScanAuthCodeActivity activity = open();
        // Tapping the don't-show button both closes the tip and stores that choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_noShow).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        show(activity, "AUTH-12345");
        // A successful scan vibrates for 100 ms before the screen finishes with the code.
        assertEquals(100, shadowOf((Vibrator) activity.getSystemService(Activity.VIBRATOR_SERVICE)).getMilliseconds());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("AUTH-12345", shadowOf(activity).getResultIntent().getStringExtra("code"));
        // Counts the dialogs shown so far; opening again must add none, because the stored choice
        // suppresses the tip.
        int shown = ShadowDialog.getShownDialogs().size();
        open();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void emptyReadOffersRetryAndScansAgain() throws Exception {
        ScanAuthCodeActivity activity = open();
        // Calls the decoder callback directly with an empty result, skipping the camera frame.
        activity.onScanQRCodeSuccess("");
        MaterialDialog retry = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertFalse(activity.isFinishing());
        // The positive button closes the retry dialog and resumes scanning, so the next frame is
        // decoded.
        DialogActionExtKt.getActionButton(retry, WhichButton.POSITIVE).performClick();
        assertFalse(retry.isShowing());
        show(activity, "AUTH-2");
        assertEquals("AUTH-2", shadowOf(activity).getResultIntent().getStringExtra("code"));
    }
}
