/*
 * Checks that FirmwareCallback, given an HTTP error response, resumes its continuation with an
 * error Resource whose message is the status code as text.
 */
package app.firmware;

import static org.junit.Assert.*;

import java.lang.reflect.Proxy;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import okhttp3.ResponseBody;
import org.junit.Test;
import resource.Resource;
import retrofit2.Call;
import retrofit2.Response;

public class FirmwareCallbackTest {
    /** An error status has no body; the check ends with its code, which the settings screen reads ("400": newest). */
    @Test
    public void errorStatusEndsTheCheckWithItsCode() {
        Object[] got = new Object[1];
        Continuation<Resource<?>> done = new Continuation<Resource<?>>() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object result) { got[0] = result; }
        };
        // The call object is needed only as an argument; this proxy answers every method with
        // null.
        Call call = (Call) Proxy.newProxyInstance(Call.class.getClassLoader(), new Class[]{Call.class}, (p, m, a) -> null);
        new FirmwareCallback((Continuation) done).onResponse(call, Response.error(400, ResponseBody.create(null, "")));
        // Code 1 is the status that Resource.error produces.
        assertEquals(1, ((Resource<?>) got[0]).code());
        assertEquals("400", ((Resource<?>) got[0]).message());
    }
}
