/*
 * Checks AuthViewModel.auth against the test server: a recorded consume posts status 0 with a
 * "success" toast, while an unreachable domain posts status 1 with the network-error message. The
 * auth helper observes the view model's LiveData, pumps the main looper until two events arrive
 * and checks the first is the loading status 2. The failing case swaps Retrofit's global domain
 * and restores the server's URL in finally, so later tests still reach the server.
 */
package com.evbelor.lib_colorprt.ui.auth;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.evbelor.lib_colorprt.R;
import com.evbelor.lib_colorprt.utils.InjectorUtil;
import com.evbelor.lib_colorprt.data.protocol.request.CPAddConsumeRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import launcher.StandIn;
import me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import resource.Resource;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AuthViewModelTest {

    /** The stand-in server is set as dophoto.server before the Application is created. */
    @BeforeClass
    public static void server() throws Exception {
        // Called in @BeforeClass so the server address is in place before Robolectric creates the
        // Application.
        StandIn.server();
    }

    /** Calls auth and returns the statuses it posts (loading, then the result). */
    static List<Resource<?>> auth(String ciphertext) throws Exception {
        AuthViewModel vm = InjectorUtil.INSTANCE.getAuthFactory().create(AuthViewModel.class);
        List<Resource<?>> events = new ArrayList<>();
        // observeForever needs no lifecycle owner, so every posted status is collected in order.
        vm.getAuthEvent().observeForever(events::add);
        vm.auth(ciphertext, "user-7");
        // Up to 100 rounds of 50 ms, about 5 s; the looper is idled each round because Robolectric
        // delivers posted LiveData values only when the main looper runs.
        for (int i = 0; i < 100 && events.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // If fewer than two events arrived, the get(1) in the callers fails with an
        // IndexOutOfBoundsException.
        assertEquals(2, events.get(0).getStatus());
        return events;
    }

    @Test
    public void authPostsSuccessWhenRecordedAndErrorWhenTheCallFails() throws Exception {
        StubServer server = StandIn.server();
        assertEquals(0, auth("CIPHER-1").get(1).getStatus());
        List<JsonObject> consumes = server.consumes();
        // The server keeps earlier consumes, so only the last one belongs to this call.
        JsonObject c = consumes.get(consumes.size() - 1);
        assertEquals("CIPHER-1", c.get("ciphertext").getAsString());
        assertEquals("user-7", c.get("userId").getAsString());
        // the key signs the body but is not in it, as Retrofit's Gson converter writes it
        assertFalse(new Gson().toJson(new CPAddConsumeRequest("C", "u", "m", "c")).contains("YOUR_APP_KEY"));
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(android.R.id.message);
        assertEquals("success", toast.getText().toString());

        // No server at the address: the call fails.
        RetrofitUrlManager.getInstance().setGlobalDomain("http://127.0.0.1:1");
        try {
            Resource<?> failed = auth("CIPHER-2").get(1);
            assertEquals(1, failed.getStatus());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.colorprt_network_error), failed.getMessage());
        } finally {
            RetrofitUrlManager.getInstance().setGlobalDomain(server.url());
        }
    }
}
