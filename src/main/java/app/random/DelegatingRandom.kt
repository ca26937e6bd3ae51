/*
 * Adapts a java.util.Random supplied by a subclass to Kotlin's Random API by forwarding each
 * overridden call to impl.
 */
package app.random

import kotlin.random.Random

internal abstract class DelegatingRandom : Random() {

    internal abstract val impl: java.util.Random

    /**
     * Keeps the top bitCount bits of a full 32-bit int; for example, 8 bits gives a value in
     * 0..255.
     */
    override fun nextBits(bitCount: Int) = RandomPreconditions.takeUpperBits(impl.nextInt(), bitCount)
    override fun nextBoolean() = impl.nextBoolean()
    /**
     * Fills the given array in place and returns that same array.
     */
    override fun nextBytes(array: ByteArray) = array.apply { impl.nextBytes(array) }

    override fun nextDouble() = impl.nextDouble()
    override fun nextFloat() = impl.nextFloat()
    override fun nextInt() = impl.nextInt()
    override fun nextInt(until: Int) = impl.nextInt(until)
    override fun nextLong() = impl.nextLong()
}
