/*
 * Checks that ByteUtils.concatAll and concat join byte arrays in order, that an empty part adds
 * nothing, and that no parts at all give a zero-length array.
 */
package bytes;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;

public class ByteUtilsTest {
    @Test
    public void joinsInOrderAndEmptyGivesEmpty() {
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5},
                ByteUtils.INSTANCE.concatAll(new byte[]{1, 2}, new byte[0], new byte[]{3}, new byte[]{4, 5}));
        assertArrayEquals(new byte[]{6, 7}, ByteUtils.INSTANCE.concat(Arrays.asList(new byte[]{6}, new byte[]{7})));
        assertEquals(0, ByteUtils.INSTANCE.concatAll().length);
        assertEquals(0, ByteUtils.INSTANCE.concat(Collections.emptyList()).length);
    }
}
