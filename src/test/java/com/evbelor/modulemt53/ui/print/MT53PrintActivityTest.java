/*
 * Robolectric tests for MT53PrintActivity with a print service from host(true) and a printer
 * connected before each test. Printer states are injected by calling StatusListener.onStatus and
 * AutoPrintListener.onAutoPrintState against that service, and the screen's status text and
 * dialogs are then read back. One test runs a print through to success and the return home; the
 * other walks through status texts, a dropped Bluetooth link and a failure that closes the screen.
 */
package com.evbelor.modulemt53.ui.print;

import android.bluetooth.*;
import android.content.Intent;
import android.widget.TextView;
import com.afollestad.materialdialogs.WhichButton;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evbelor.lib_colorprt.data.model.PRTPrinter;
import com.evbelor.lib_colorprt.service.ReceiveCmdService;
import com.evbelor.lib_colorprt.widget.ar.ARTarget;
import com.evbelor.modulemt53.R;
import com.evbelor.modulemt53.service.*;
import com.evbelor.modulemt53.ui.MT53MainActivity;
import org.junit.*;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import static launcher.Mt53Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MT53PrintActivityTest {
    /**
     * Service from host, kept so each test can build listeners on it.
     */
    private MT53PrintService service;
    private MT53PrintActivity print;

    @Before
    public void connected() {
        service = host(true);
        // The binder is connected before each test so the print screen starts with a printer to
        // talk to.
        service.getBinder().connectPrinter(new PRTPrinter("MT53", "00:11:22:33:44:55"));
    }

    /** As the connect screen opens it; the printer answers standby. */
    private void open(String path, ARTarget target) throws Exception {
        // open waits for the standby prompt and checks that the status line reads print ready
        // before any test step runs.
        ARouter.getInstance().build("/mt53/MT53PrintActivity").withSerializable("filePath", path).withSerializable("arTarget", target).navigation();
        print = launcher.Mt53Host.open(MT53PrintActivity.class, started(MT53PrintActivity.class));
        assertTrue(waitFor(() -> dialogSays(print.getString(R.string.modulemt53_printer_standby_start_now))));
        assertEquals(text(R.string.modulemt53_cp4_print_ready), text(0));
    }

    private String text(int id) {
        // Id 0 reads the status line; any other id is resolved as a string, so one helper gives
        // both expected and shown text.
        return id == 0 ? ((TextView) print.findViewById(R.id.tv_status)).getText().toString() : print.getString(id);
    }

    @Test
    public void readyDialogSendsThePictureAndFinishGoesHome() throws Exception {
        ARTarget target = new ARTarget();
        // The source path is checked later in the ARTarget row stored after printing.
        target.setSourcePath("/ar.jpg");
        open(photo(1500, 2400), target);
        // Confirming the standby prompt starts sending the picture.
        press(WhichButton.POSITIVE);
        // standby again while the picture is still being sent: the prompt does not reopen
        new StatusListener(service).onStatus(0);
        waitFor(() -> true);
        assertFalse(dialogSays(text(R.string.modulemt53_printer_standby_start_now)));
        assertTrue(waitFor(() -> dialogSays(text(R.string.modulemt53_print_success))));
        // The 1500x2400 picture is sent scaled to fit within 640x960.
        assertTrue(print.getBitmap().getWidth() <= 640 && print.getBitmap().getHeight() <= 960);
        assertEquals(text(R.string.modulemt53_send_finish), ((TextView) ShadowToast.getLatestToast().getView().findViewById(android.R.id.message)).getText().toString());
        // After success the AR target is stored in LitePal with its source path.
        assertEquals("/ar.jpg", LitePal.findAll(ARTarget.class).get(0).getSourcePath());
        assertEquals(text(R.string.modulemt53_print_success), text(0));
        // OK on the success dialog opens the main screen and finishes the print screen.
        press(WhichButton.POSITIVE);
        assertNotNull(started(MT53MainActivity.class));
        assertTrue(print.isFinishing());
    }

    @Test
    public void printerStatesShowTextAndStoppingErrors() throws Exception {
        open(photo(600, 900), null);
        // Each row is {source, code, expected text}: source 0 goes through
        // StatusListener.onStatus, 1 through AutoPrintListener.onAutoPrintState as a byte.
        int[][] states = {{0, 2, R.string.modulemt53_paper_missing}, {0, 12, R.string.modulemt53_ribbon_not_match},
                {1, 11, R.string.modulemt53_paper_error}, {1, 2, R.string.modulemt53_printing}};
        for (int[] s : states) {
            if (s[0] == 0) new StatusListener(service).onStatus(s[1]);
            else new AutoPrintListener(service).onAutoPrintState((byte) s[1]);
            assertTrue(waitFor(() -> text(s[2]).equals(text(0))));
        }
        // the link to the current printer drops: ReceiveCmdService, started by the app, tells
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ReceiveCmdService.class.getName(), started.getComponent().getClassName());
        // Creating the service from the started intent lets it receive the disconnect broadcasts
        // below.
        Robolectric.buildService(ReceiveCmdService.class, started).create();
        // A different device dropping must not show the disconnect dialog; only the address
        // connected in @Before (…:55) may.
        for (String addr : new String[]{"00:11:22:33:44:66", "00:11:22:33:44:55"}) {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr)));
            waitFor(() -> true);
            assertEquals(addr.endsWith("55"), dialogSays(text(R.string.modulemt53_device_disconnect)));
        }
        // Auto-print state 8 ends in the failure dialog, and OK on it closes the screen.
        new AutoPrintListener(service).onAutoPrintState((byte) 8);
        assertTrue(waitFor(() -> dialogSays(text(R.string.modulemt53_print_fail_check_and_retry))));
        press(WhichButton.POSITIVE);
        assertTrue(print.isFinishing());
    }
}
