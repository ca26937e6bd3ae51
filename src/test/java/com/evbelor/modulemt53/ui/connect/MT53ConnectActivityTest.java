/*
 * Robolectric tests for the MT53 connect flow. The connect screen is opened through ARouter as a
 * caller would open it, and the tests then read which activity it started and whether it finished.
 * The first test stores printers in LitePal and expects the newest one of type 3 to be
 * reconnected, with the file path and AR target passed on to the print screen. The second expects
 * the search screen, started for result, whenever reconnecting is impossible. The search tests
 * feed ACTION_FOUND broadcasts into the search screen and tap its list rows.
 */
package com.evbelor.modulemt53.ui.connect;

import android.app.Activity;
import android.bluetooth.*;
import android.content.*;
import android.location.LocationManager;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.WhichButton;
import com.alibaba.android.arouter.launcher.ARouter;
import com.evbelor.lib_colorprt.data.model.PRTPrinter;
import com.evbelor.lib_colorprt.utils.ColorPrintUtil;
import com.evbelor.lib_colorprt.widget.ar.ARTarget;
import com.evbelor.modulemt53.R;
import com.evbelor.modulemt53.ui.print.MT53PrintActivity;
import com.evbelor.mt53lib.MT53Helper;
import launcher.AppLauncher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import java.util.*;

import static launcher.Mt53Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MT53ConnectActivityTest {

    /**
     * Saves a printer named MT53 whose address ends in "0" plus addr, so "2" gives
     * 00:11:22:33:44:02; lasttime is the argument appended to a fixed prefix, so "1-01", "3-01"
     * and "5-01" sort in that order. With "bad" the address is malformed, which the failing round
     * relies on.
     */
    static void save(String addr, int type, String lasttime) {
        PRTPrinter p = new PRTPrinter("MT53", "00:11:22:33:44:0" + addr, type);
        p.setLasttime("2024-0" + lasttime);
        p.saveOrUpdate();
    }

    /** Opens the connect screen as the preview's print button does. */
    static MT53ConnectActivity connect(String path, ARTarget target) {
        // Both extras go in as Serializable, as the preview's print button sends them; the started
        // intent is then taken from the shadow and driven into a live activity by open.
        ARouter.getInstance().build("/mt53/MT53ConnectActivity").withSerializable("filePath", path).withSerializable("arTarget", target).navigation();
        return open(MT53ConnectActivity.class, started(MT53ConnectActivity.class));
    }

    @Test
    public void lastSavedPrinterIsReconnectedThenPrintOpens() throws Exception {
        host(false);
        // The helper is disconnected first so the screen has to take the reconnect path, whatever
        // an earlier test left connected.
        MT53Helper.Companion.getInstance().disconnect();
        // Printer 2 is the newest of type 3; printer 3 is newer still but has type 1, so the
        // expected pick of 02 shows the type is filtered before lasttime decides.
        save("1", 3, "1-01 10:00:00");
        save("2", 3, "3-01 10:00:00");
        save("3", 1, "5-01 10:00:00");
        ARTarget target = new ARTarget();
        target.setId(7);
        MT53ConnectActivity screen = connect("/a.jpg", target);
        // The reconnect is not finished when open returns, so waitFor keeps polling until the
        // screen finishes itself.
        assertTrue(waitFor(screen::isFinishing));
        assertEquals("00:11:22:33:44:02", ColorPrintUtil.Companion.getPrinter().getAddr());
        Intent print = started(MT53PrintActivity.class);
        assertEquals("/a.jpg", print.getStringExtra("filePath"));
        assertEquals(7, ((ARTarget) print.getSerializableExtra("arTarget")).getId());
        // A successful reconnect must not also open the search screen.
        assertNull(started(MT53BluetoothSearchActivity.class));
        // still connected: the print screen opens at once
        assertTrue(connect("/b.jpg", null).isFinishing());
        assertEquals("/b.jpg", started(MT53PrintActivity.class).getStringExtra("filePath"));
    }

    @Test
    public void noSavedPrinterOrFailedReconnectOpensSearch() throws Exception {
        host(true);
        MT53Helper.Companion.getInstance().disconnect();
        // Three rounds that must each end on the search screen: nothing saved, a saved printer
        // with a malformed address, and Bluetooth reported as unsupported.
        for (int round = 0; round < 3; round++) {
            if (round == 1) save("bad", 3, "1-01");
            if (round == 2) ShadowBluetoothAdapter.setIsBluetoothSupported(false); // the connect task throws
            MT53ConnectActivity screen = connect("/a.jpg", null);
            IntentForResult[] search = new IntentForResult[1];
            // A one-element array lets the lambda keep the intent it found; only a start with
            // request code 105 counts as the search.
            assertTrue(waitFor(() -> (search[0] = shadowOf(screen).getNextStartedActivityForResult()) != null && search[0].requestCode == 105));
            assertEquals(MT53BluetoothSearchActivity.class.getName(), search[0].intent.getComponent().getClassName());
            // back from the search screen closes this one too
            shadowOf(screen).receiveResult(search[0].intent, Activity.RESULT_OK, null);
            assertTrue(screen.isFinishing());
        }
    }

    /**
     * Broadcasts ACTION_FOUND for a remote device with the given name; the RSSI extra is put as a
     * short, the type Android uses for EXTRA_RSSI.
     */
    static void found(String name, String addr, int rssi) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(addr);
        shadowOf(device).setName(name);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device).putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
    }

    @Test
    public void searchListsMatchingPrintersOnceAndConnectsTheTappedOne() throws Exception {
        host(true);
        ARouter.getInstance().build("/mt53/MT53BluetoothSearchActivity").navigation();
        MT53BluetoothSearchActivity search = open(MT53BluetoothSearchActivity.class, started(MT53BluetoothSearchActivity.class));
        // Opening the search screen starts discovery on the adapter.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // Headphones must be filtered out by name, and the second mt53-a broadcast must not add a
        // row, so exactly two printers are listed: -59 shows as 1.0m and -69 as 3.2m.
        found("mt53-a", "00:11:22:33:44:01", -59);
        found("Headphones", "00:11:22:33:44:02", -40);
        found("GG-PP023", "00:11:22:33:44:03", -69);
        found("mt53-a", "00:11:22:33:44:01", -60);
        waitFor(() -> true);
        List<String> texts = AppLauncher.texts(search);
        // Rows are located by the first printer name, so texts shown above the list do not shift
        // the compared slice.
        int first = texts.indexOf("mt53-a");
        assertEquals(Arrays.asList("mt53-a", "00:11:22:33:44:01", "1.0m", "GG-PP023", "00:11:22:33:44:03", "3.2m"), texts.subList(first, first + 6));

        RecyclerView list = search.findViewById(R.id.rv_printer);
        // Bluetooth gone: the connect fails and says so
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        list.getChildAt(1).performClick();
        assertTrue(waitFor(() -> dialogSays(search.getString(R.string.modulemt53_connect_fail))));
        assertFalse(search.isFinishing());
        assertTrue(LitePal.findAll(PRTPrinter.class).isEmpty());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        list.getChildAt(1).performClick();
        assertTrue(waitFor(search::isFinishing));
        // A successful connect stores the device with type 3, the type the reconnect test above
        // looks for, and makes it the current MT53 printer.
        PRTPrinter saved = LitePal.where("type=?", "3").findFirst(PRTPrinter.class);
        assertEquals("GG-PP023 00:11:22:33:44:03", saved.getName() + " " + saved.getAddr());
        assertEquals("00:11:22:33:44:03", ColorPrintUtil.Companion.getPrinter().getAddr());
        assertEquals(ColorPrintUtil.Companion.getMT53(), ColorPrintUtil.Companion.getType());
    }

    @Test
    public void searchWithLocationOffIsLeftByCancel() {
        host(true);
        LocationManager location = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With location off, the search screen shows a dialog, and its negative button leaves the
        // screen.
        shadowOf(location).setLocationEnabled(false);
        MT53BluetoothSearchActivity search = open(MT53BluetoothSearchActivity.class, new Intent());
        press(WhichButton.NEGATIVE);
        assertTrue(search.isFinishing());
    }
}
