/*
 * Represents versions as lists of integers, with empty and release constants, and reads them from
 * a binary stream.
 */
package app.version

import t8.IntVersionBase
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream

class Version(vararg numbers: Int) : IntVersionBase(*numbers) {

    companion object {

        @JvmField
        val EMPTY = Version()

        @JvmField
        val RELEASE = Version(1, 0, 7)

        @Throws(IOException::class)
        fun read(stream: InputStream): Version {
            val dataStream = DataInputStream(stream)
            // The stream holds a count followed by that many ints; a count of zero or below gives
            // a version with no numbers.
            val ints = (1..dataStream.readInt()).map {
                dataStream.readInt()
            }.toIntArray()
            return Version(*ints)
        }
    }

    fun IsAtLeastRelease(): Boolean {
        return this.isAtLeast(RELEASE)
    }
}
