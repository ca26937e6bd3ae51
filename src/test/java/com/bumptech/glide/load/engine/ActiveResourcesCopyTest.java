package com.bumptech.glide.load.engine;

import static org.junit.Assert.*;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.signature.ObjectKey;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric: g() reaches Glide's Executors, which need the main looper.
@RunWith(RobolectricTestRunner.class)
public class ActiveResourcesCopyTest {
    @Test
    public void activateGetDeactivateAndCollectedEntryHandedBack() throws Exception {
        BlockingQueue<EngineResource<?>> released = new LinkedBlockingQueue<>();
        a_2 active = new a_2(true, Executors.newSingleThreadExecutor());
        active.f((key, res) -> released.add(res));
        Key key = new ObjectKey("photo");
        SimpleResource<String> raw = new SimpleResource<>("bitmap");
        EngineResource<String> wrapper = new EngineResource<>(raw, true, false, key, active.e);
        active.a(key, wrapper);
        assertSame(wrapper, active.e(key));
        active.d(key);
        assertNull(active.e(key));

        active.a(key, wrapper);
        active.c.get(key).enqueue();  // as the collector does once the wrapper is unreachable
        EngineResource<?> back = released.poll(5, TimeUnit.SECONDS);
        assertSame(raw, back.getResource());
        synchronized (active) { assertFalse(active.c.containsKey(key)); }
        active.g();
    }

    @Test
    public void onlyRetainedCacheableEntriesComeBack() {
        for (boolean retain : new boolean[]{true, false}) {
            List<Key> released = new ArrayList<>();
            a_2 active = new a_2(retain, r -> { });  // no drain thread: collection seen through e()
            active.f((key, res) -> released.add(key));
            Key key = new ObjectKey("k"), other = new ObjectKey("o");
            active.a(key, new EngineResource<>(new SimpleResource<>("v"), true, false, key, active.e));
            active.a(other, new EngineResource<>(new SimpleResource<>("w"), false, false, other, active.e));
            active.c.get(key).clear();
            active.c.get(other).clear();
            assertNull(active.e(key));
            assertNull(active.e(other));
            assertTrue(active.c.isEmpty());
            assertEquals(retain ? List.of(key) : List.of(), released);
        }
    }
}
