/*
 * Robolectric tests for MT53ConnectConfigActivity: it shows the saved MT53 printer, connects to
 * read battery and firmware version, forgets the printer, and checks firmware against the server
 * set up by StandIn. Each test calls connect, which fills the server's GG-PP023 folder, saves the
 * printer, rebuilds the screen and taps connect until version 1.0.0 shows. checked then waits for
 * the toast or new dialog the firmware check ends with, and update presses that dialog's positive
 * button.
 */
package com.evbelor.modulemt53.ui.setting;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.evbelor.lib_colorprt.data.model.PRTPrinter;
import com.evbelor.modulemt53.R;
import com.evbelor.mt53lib.MT53Helper;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import download.StoragePaths;
import launcher.Mt53Host;
import launcher.StandIn;

@RunWith(RobolectricTestRunner.class)
public class MT53ConnectConfigActivityTest {
    /**
     * ctl is kept so the next connect can tear down the previous screen; progress is the dialog
     * showing when the version arrived, so a new dialog can be told apart from it.
     */
    ActivityController<MT53ConnectConfigActivity> ctl;
    MT53ConnectConfigActivity screen;
    Dialog progress;

    /** The stand-in server is set as dophoto.server before the Application is created. */
    @BeforeClass
    public static void server() throws Exception {
        StandIn.server();
    }

    @Before
    public void host() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every test starts with Bluetooth on and both runtime Bluetooth permissions granted,
        // before the host is set up.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Mt53Host.host(true);
    }

    static String text(View v) {
        // Collects text depth first: a TextView's own text, then that of every child of a
        // ViewGroup, so a toast or dialog reads as one string.
        StringBuilder b = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) b.append(text(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static String toast() {
        // Null when no toast has been shown since the last reset.
        return ShadowToast.getLatestToast() == null ? null : text(ShadowToast.getLatestToast().getView());
    }

    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 100 rounds, each advancing the main looper 50 ms and sleeping 50 ms so background
        // work can proceed, about 5 s in all; the final check is returned either way.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    String shown(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Server holds these firmware files; the screen shows the saved printer, connects it, the version arrives. */
    void connect(String... firmware) throws Exception {
        // The folder is emptied and refilled so the server offers exactly the listed files, each
        // holding its own name as content.
        File dir = new File(StandIn.dir(), "GG-PP023");
        FileUtils.deleteAllInDir(dir);
        dir.mkdirs();
        for (String f : firmware) Files.write(new File(dir, f).toPath(), f.getBytes());
        PRTPrinter saved = new PRTPrinter("MT53-A", "00:11:22:33:44:55", 3);
        saved.setLasttime("1");
        // Saving keyed by addr keeps a single row for this printer across repeated calls.
        saved.saveOrUpdate("addr=?", saved.getAddr());
        // The previous screen goes through pause, stop and destroy before a new one is built.
        if (ctl != null) ctl.pause().stop().destroy();
        MT53Helper.Companion.getInstance().disconnect();
        screen = (ctl = Robolectric.buildActivity(MT53ConnectConfigActivity.class).setup()).get();
        assertEquals("MT53-A", shown(R.id.tv_mt53_name));
        assertEquals("00:11:22:33:44:55", shown(R.id.tv_mt53_ip));
        // Toasts are reset so checked sees only what the connect produced.
        ShadowToast.reset();
        screen.findViewById(R.id.layout_mt53_connect).performClick();
        assertTrue(waitFor(() -> "1.0.0".equals(shown(R.id.tv_mt53_version))));
        progress = ShadowDialog.getLatestDialog();
    }

    /** What the firmware check ends with: a toast, or the update dialog's text. */
    String checked() throws Exception {
        // Returns once a toast exists or a dialog other than progress is latest, or when waitFor
        // gives up.
        waitFor(() -> toast() != null || ShadowDialog.getLatestDialog() != progress);
        return toast() != null ? toast() : text(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    void update() {
        ShadowDialog.getLatestDialog().findViewById(com.afollestad.materialdialogs.R.id.md_button_positive).performClick();
    }

    @Test
    public void connectShowsBatteryAndVersionThenClearForgets() throws Exception {
        connect();
        // A type 1 printer is stored so the clear below can be shown to leave it in place.
        PRTPrinter other = new PRTPrinter("Other", "00:11:22:33:44:66", 1);
        other.setLasttime("1");
        other.saveOrUpdate();
        // A battery of 80% is shown with the battery_75 icon.
        assertEquals("80%", shown(R.id.tv_mt53_power));
        assertEquals(screen.getString(R.string.modulemt53_connected), shown(R.id.tv_status_mt53));
        assertEquals(R.drawable.battery_75, shadowOf(((ImageView) screen.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.btn_clear).performClick();
        assertFalse(MT53Helper.Companion.getInstance().deviceConnected());
        assertEquals("", shown(R.id.tv_mt53_name));
        // only the MT53 history is cleared
        assertEquals("Other", LitePal.findAll(PRTPrinter.class).stream().map(PRTPrinter::getName).reduce("", String::concat));
        // With nothing saved, tapping connect starts the search screen for result.
        screen.findViewById(R.id.layout_mt53_connect).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.evbelor.modulemt53.ui.connect.MT53BluetoothSearchActivity", search.getComponent().getClassName());
    }

    @Test
    public void newerFirmwareIsDownloadedAndSent() throws Exception {
        connect("1.0.1.rbn");
        // A newer file on the server leads to the update dialog, whose text starts with that
        // version.
        assertTrue(checked().startsWith("1.0.1"));
        update();
        assertTrue(waitFor(() -> screen.getString(R.string.modulemt53_update_success).equals(toast())));
        // The download lands in the firmware folder as GG-PP023_ plus the file name, with the
        // server's content, and the printer is disconnected after the send.
        File got = new File(StoragePaths.INSTANCE.getFirmwareDir(), "GG-PP023_1.0.1.rbn");
        assertEquals("1.0.1.rbn", new String(Files.readAllBytes(got.toPath())));
        assertFalse(MT53Helper.Companion.getInstance().deviceConnected());
    }

    /** Same version: "newest"; empty list: a message; 1.0.0.1 over 1.0.0 is offered; several: the highest is offered, a file already
     *  there is not downloaded again, and battery at 49 stops the send. */
    @Test
    public void firmwareCheckBranches() throws Exception {
        connect("1.0.0.rbn");
        assertEquals(screen.getString(R.string.modulemt53_firm_is_newest), checked());
        connect();
        // An empty server folder ends with a toast reading 200.
        assertEquals("200", checked());
        connect("1.0.0.1.rbn"); // a longer version with the device's as its prefix is newer
        assertTrue(checked().startsWith("1.0.0.1"));
        // 1.0.10 wins over 1.0.2 and 0.9.9, so version parts compare as numbers, not as text.
        connect("0.9.9.rbn", "1.0.10.rbn", "1.0.2.rbn");
        assertTrue(checked().startsWith("1.0.10"));
        File local = new File(StoragePaths.INSTANCE.getFirmwareDir(), "GG-PP023_1.0.10.rbn");
        // A local file with other content is put in place first; it still reads "local"
        // afterwards, so no download replaced it.
        Files.write(local.toPath(), "local".getBytes());
        // Battery arrives as a string extra on the PRINTER_BATTERY broadcast; idling delivers it
        // before the update tap.
        screen.sendBroadcast(new Intent("com.evbelor.modulemt53.service.PRINTER_BATTERY").putExtra("battery", "49"));
        shadowOf(Looper.getMainLooper()).idle();
        update();
        assertTrue(waitFor(() -> screen.getString(R.string.modulemt53_update_battery_power_low).equals(toast())));
        assertEquals("local", new String(Files.readAllBytes(local.toPath())));
    }
}
