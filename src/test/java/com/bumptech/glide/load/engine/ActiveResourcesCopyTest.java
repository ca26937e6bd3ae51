/*
 * Tests ActiveResourcesCopy, which holds active engine resources by key and hands a resource to
 * its listener once that entry's reference is enqueued. The first test activates, reads and
 * deactivates a key, then enqueues the entry by hand and waits for the release on the executor.
 * The second clears references directly and lets get() notice them, for an instance that retains
 * and one that does not, with one cacheable and one uncacheable resource each.
 */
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

// Robolectric: shutdown() reaches Glide's Executors, which need the main looper.
@RunWith(RobolectricTestRunner.class)
public class ActiveResourcesCopyTest {
    @Test
    public void activateGetDeactivateAndCollectedEntryHandedBack() throws Exception {
        BlockingQueue<EngineResource<?>> released = new LinkedBlockingQueue<>();
        // The release arrives on the single-thread executor, not on the test thread, hence the
        // blocking queue and the timed poll below.
        ActiveResourcesCopy active = new ActiveResourcesCopy(true, Executors.newSingleThreadExecutor());
        active.setListener((key, res) -> released.add(res));
        Key key = new ObjectKey("photo");
        SimpleResource<String> raw = new SimpleResource<>("bitmap");
        EngineResource<String> wrapper = new EngineResource<>(raw, true, false, key, active.listener);
        active.activate(key, wrapper);
        assertSame(wrapper, active.get(key));
        active.deactivate(key);
        assertNull(active.get(key));

        active.activate(key, wrapper);
        active.entries.get(key).enqueue();  // as the collector does once the wrapper is unreachable
        // Comparing back.getResource() with raw checks that the inner resource is handed back even
        // though its wrapper was treated as collected.
        EngineResource<?> back = released.poll(5, TimeUnit.SECONDS);
        assertSame(raw, back.getResource());
        synchronized (active) { assertFalse(active.entries.containsKey(key)); }
        active.shutdown();
    }

    @Test
    public void onlyRetainedCacheableEntriesComeBack() {
        for (boolean retain : new boolean[]{true, false}) {
            List<Key> released = new ArrayList<>();
            ActiveResourcesCopy active = new ActiveResourcesCopy(retain, r -> { });  // no drain thread: collection seen through get()
            active.setListener((key, res) -> released.add(key));
            Key key = new ObjectKey("k"), other = new ObjectKey("o");
            active.activate(key, new EngineResource<>(new SimpleResource<>("v"), true, false, key, active.listener));
            active.activate(other, new EngineResource<>(new SimpleResource<>("w"), false, false, other, active.listener));
            // Clearing each reference behaves as if the collector had freed its wrapper; the get()
            // calls below then drop both entries.
            active.entries.get(key).clear();
            active.entries.get(other).clear();
            assertNull(active.get(key));
            assertNull(active.get(other));
            assertTrue(active.entries.isEmpty());
            // Only the first resource was created cacheable, so only its key is handed back, and
            // only when the instance retains.
            assertEquals(retain ? List.of(key) : List.of(), released);
        }
    }
}
