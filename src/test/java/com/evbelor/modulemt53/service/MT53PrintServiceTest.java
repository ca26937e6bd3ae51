/*
 * Tests the MT53 print service through its binder: each connect, query, print and firmware request
 * must end in its broadcasts. next() waits for a count of broadcasts, keeps them in sent and
 * clears them, so each check sees only the broadcasts of the requests just made. The connect test
 * also checks that a connection is saved as a single PRTPrinter row keyed by address, which holds
 * for equals, hashCode and sets. A print after disconnecting fails, and so does a firmware update
 * from a missing file, while a written file gives thirteen broadcasts, all of the update kind.
 */
package com.evbelor.modulemt53.service;

import android.content.Intent;
import android.graphics.Bitmap;
import com.evbelor.lib_colorprt.data.model.PRTPrinter;
import com.evbelor.mt53lib.MT53Helper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.*;
import org.robolectric.shadows.ShadowApplication;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import static launcher.Mt53Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MT53PrintServiceTest {
    /**
     * The intents of the last batch that next() took, for reading extras.
     */
    private List<Intent> sent;

    /** The actions of the app's next n broadcasts, without the package prefix. */
    private String next(int n) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Returns once at least n broadcasts exist; a later one is still collected here if it has
        // already arrived.
        waitFor(() -> app.getBroadcastIntents().size() >= n);
        // Copied before the shadow's list is cleared.
        sent = new ArrayList<>(app.getBroadcastIntents());
        app.clearBroadcastIntents();
        StringBuilder out = new StringBuilder();
        // A fixed 31-character prefix is cut off each action before joining.
        for (Intent i : sent) out.append(i.getAction().substring(31)).append(' ');
        return out.toString().trim();
    }

    @Test
    public void eachRequestEndsInItsBroadcasts() throws Exception {
        MT53PrintService.PrintBinder binder = host(true).getBinder();
        // Drops any broadcasts from the service starting.
        next(0);
        binder.connectPrinter(new PRTPrinter("MT53", "no address"));
        binder.connectPrinter(new PRTPrinter("MT53", "00:11:22:33:44:55"));
        // Same address under another name counts as the same printer, so the row is updated and no
        // second row is added.
        binder.connectPrinter(new PRTPrinter("MT53 again", "00:11:22:33:44:55"));
        assertEquals("ACTION_PRINTER_CONNECT_FAIL ACTION_PRINTER_CONNECT_SUCCESS ACTION_PRINTER_CONNECT_SUCCESS", next(3));
        List<PRTPrinter> rows = LitePal.findAll(PRTPrinter.class);
        assertEquals(1, rows.size());
        // The stored row carries the last name and type 3.
        assertEquals("MT53 again 3", rows.get(0).getName() + " " + rows.get(0).getType());
        // the same printer is the one address, in a set too; null or another type is not it
        assertTrue(new HashSet<>(rows).contains(new PRTPrinter("MT53", "00:11:22:33:44:55")));
        assertFalse(rows.get(0).equals(null) || rows.get(0).equals("00:11:22:33:44:55"));

        // Battery, version and status are each answered by one broadcast, in the order asked.
        binder.queryBattery();
        binder.queryVersion();
        binder.queryStatus();
        assertEquals("PRINTER_BATTERY PRINTER_VERSION ACTION_PRINTER_STATUS_standby", next(3));
        int battery = Integer.parseInt(sent.get(0).getStringExtra("battery"));
        // The battery extra is a string that parses to a percentage.
        assertTrue(battery >= 0 && battery <= 100);
        assertFalse(sent.get(1).getStringExtra("version").isEmpty());

        // Disconnecting through the helper, not the binder, makes the next print fail to send and
        // the status report an error.
        MT53Helper.Companion.getInstance().disconnect();
        binder.printBitmap(Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888));
        binder.queryStatus();
        assertEquals("ACTION_PRINTER_SEND_FAIL ACTION_PRINTER_STATUS_error", next(2));
    }

    /** A missing file fails the update; a sent one ends in update broadcasts only, not a print's. */
    @Test
    public void firmwareUpdateEndsInUpdateBroadcasts() throws Exception {
        MT53PrintService.PrintBinder binder = host(true).getBinder();
        binder.connectPrinter(new PRTPrinter("MT53", "00:11:22:33:44:55"));
        next(1);
        // Not written yet, so the first update fails at once.
        File firmware = new File(RuntimeEnvironment.getApplication().getCacheDir(), "GG-PP023_1.0.1.rbn");
        binder.updateFirmware(firmware.getPath());
        next(1);
        assertEquals("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_FAIL", sent.get(0).getAction());
        Files.write(firmware.toPath(), "1.0.1".getBytes());
        binder.updateFirmware(firmware.getPath());
        // Thirteen update broadcasts arrive, the last being the finish.
        next(13);
        assertEquals("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_FINISH", sent.get(12).getAction());
        for (Intent i : sent) assertTrue(i.getAction(), i.getAction().startsWith("com.evbelor.mt53.service.ACTION_PRINTER_UPDATE_"));
    }
}
