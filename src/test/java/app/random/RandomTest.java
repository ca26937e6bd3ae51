/*
 * Checks the bit and range helpers of RandomPreconditions and that PlatformRandom keeps its draws
 * within their bounds.
 */
package app.random;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric: kotlin.random.Random's set-up reads android.os.Build.VERSION, which outside the sandbox
// fails and then breaks every Robolectric test after it in the same JVM.
@RunWith(RobolectricTestRunner.class)
public class RandomTest {
    @Test
    public void preconditionsAndPlatformRandomKeepTheirRules() {
        RandomPreconditions p = RandomPreconditions.INSTANCE;
        // 0xA0000000 begins with the bits 101, so its upper 3 bits give 5; asking for 0 bits gives
        // 0 even from -1, whose bits are all set.
        assertEquals(5, p.takeUpperBits(0xA0000000, 3));
        assertEquals(0, p.takeUpperBits(-1, 0));
        // 16 <= 31 < 32, so the floor of log2(31) is 4.
        assertEquals(4, p.floorLog2(31));
        // The half-open range [3, 3) holds no value, so it is rejected; a range from 1.0 down to
        // 0.5 is rejected as well.
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> p.checkRangeInt(3, 3));
        assertEquals("Random range is empty: [3, 3).", e.getMessage());
        assertThrows(IllegalArgumentException.class, () -> p.checkRangeDouble(1.0, 0.5));

        PlatformRandom r = new PlatformRandom();
        assertEquals(0, r.nextBits(0));
        // Each of 200 draws must keep nextBits(4) within 0 to 15 and nextInt(7) within 0 to 6.
        for (int i = 0; i < 200; i++) {
            int b = r.nextBits(4);
            assertTrue(b >= 0 && b < 16);
            int n = r.nextInt(7);
            assertTrue(n >= 0 && n < 7);
        }
    }
}
