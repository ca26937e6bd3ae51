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
import java.util.*;

import static launcher.Mt53Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MT53PrintServiceTest {
    private List<Intent> sent;

    /** The actions of the app's next n broadcasts, without the package prefix. */
    private String next(int n) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.getBroadcastIntents().size() >= n);
        sent = new ArrayList<>(app.getBroadcastIntents());
        app.clearBroadcastIntents();
        StringBuilder out = new StringBuilder();
        for (Intent i : sent) out.append(i.getAction().substring(31)).append(' ');
        return out.toString().trim();
    }

    @Test
    public void eachRequestEndsInItsBroadcasts() throws Exception {
        MT53PrintService.PrintBinder binder = host(true).getBinder();
        next(0);
        binder.connectPrinter(new PRTPrinter("MT53", "no address"));
        binder.connectPrinter(new PRTPrinter("MT53", "00:11:22:33:44:55"));
        binder.connectPrinter(new PRTPrinter("MT53 again", "00:11:22:33:44:55"));
        assertEquals("ACTION_PRINTER_CONNECT_FAIL ACTION_PRINTER_CONNECT_SUCCESS ACTION_PRINTER_CONNECT_SUCCESS", next(3));
        List<PRTPrinter> rows = LitePal.findAll(PRTPrinter.class);
        assertEquals(1, rows.size());
        assertEquals("MT53 again 3", rows.get(0).getName() + " " + rows.get(0).getType());

        binder.queryBattery();
        binder.queryVersion();
        binder.queryStatus();
        assertEquals("PRINTER_BATTERY PRINTER_VERSION ACTION_PRINTER_STATUS_standby", next(3));
        int battery = Integer.parseInt(sent.get(0).getStringExtra("battery"));
        assertTrue(battery >= 0 && battery <= 100);
        assertFalse(sent.get(1).getStringExtra("version").isEmpty());

        MT53Helper.Companion.getInstance().disconnect();
        binder.printBitmap(Bitmap.createBitmap(640, 960, Bitmap.Config.ARGB_8888));
        binder.queryStatus();
        assertEquals("ACTION_PRINTER_SEND_FAIL ACTION_PRINTER_STATUS_error", next(2));
    }
}
