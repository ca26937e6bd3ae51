/*
 * Bit helpers and range checks for random generation. Each range check throws
 * IllegalArgumentException with a "Random range is empty" message when until is not above from.
 */
package app.random

internal object RandomPreconditions {

    /**
     * Gives the index of the highest set bit; for example, 8 gives 3 and 0 gives -1.
     */
    fun floorLog2(value: Int): Int {
        return 31 - Integer.numberOfLeadingZeros(value)
    }

    fun takeUpperBits(value: Int, bitCount: Int): Int {
        // without this mask, the empty argument case will produce incorrect result:
        // (value toUInt() shr 32) == value
        val mask = -bitCount shr 31
        return value ushr (32 - bitCount) and mask
    }

    /**
     * Equal bounds fail too, because the range is half-open; for example, (1.0, 1.0) is rejected.
     */
    fun checkRangeDouble(from: Double, until: Double) {
        require(until > from) { rangeIsEmptyMessage(from, until) }
    }

    fun checkRangeInt(from: Int, until: Int) {
        require(until > from) { rangeIsEmptyMessage(from, until) }
    }

    fun checkRangeLong(from: Long, until: Long) {
        require(until > from) { rangeIsEmptyMessage(from, until) }
    }

    fun rangeIsEmptyMessage(from: Any, until: Any): String =
        "Random range is empty: [$from, $until)."
}
