/*
 * Joins byte arrays end to end into one new array: concatAll gathers its varargs into a list for
 * concat, which sums all sizes first, allocates once, then copies each array at a running offset.
 */
package bytes

import java.util.ArrayList

object ByteUtils {

    fun concatAll(vararg data: ByteArray): ByteArray {
        val byteList: MutableList<ByteArray> = ArrayList()
        for (byteData in data) {
            byteList.add(byteData)
        }
        return concat(byteList)
    }

    fun concat(listDataBytes: List<ByteArray>): ByteArray {
        var sizeBytes = 0
        for (i in listDataBytes.indices) {
            sizeBytes += listDataBytes[i].size
        }
        val bytes = ByteArray(sizeBytes)
        var currentIndex = 0
        for (i in listDataBytes.indices) {
            val currentBytes = listDataBytes[i]
            // For example, arrays of sizes 2 and 3 give a 5-byte result, with the second copied
            // starting at index 2.
            System.arraycopy(currentBytes, 0, bytes, currentIndex, currentBytes.size)
            currentIndex += currentBytes.size
        }
        return bytes
    }
}
