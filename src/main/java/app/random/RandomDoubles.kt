/*
 * Joins highBits shifted left by 27 with lowBits and scales by 2^53; for example, (1, 0) gives
 * 2^-26.
 */
package app.random

internal object RandomDoubles {

    fun doubleFromBits(highBits: Int, lowBits: Int): Double = ((highBits.toLong() shl 27) + lowBits) / (1L shl 53).toDouble()
}
