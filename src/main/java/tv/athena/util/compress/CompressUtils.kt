/*
 * Offers static zip-style entry points that each pass their arguments unchanged to UtilZip and let
 * its exceptions propagate. The object keeps no state, so calls can come in any order.
 */
package tv.athena.util.compress

import java.io.File
import java.io.IOException

object CompressUtils {
    private const val TAG = "CompressUtils"

    const val BUFFER = 1024

    /**
     * 压缩的文件后缀
     */
    const val ZIP = ".zip"

    /**
     * 临时文件的文件后缀
     */
    const val TEMP = ".tmp"

    @JvmStatic
    @Throws(IOException::class)
    fun compress(srcFile: File) {
        UtilZip.compress(srcFile)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompress(srcFile: File) {
        UtilZip.decompress(srcFile)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompress(srcFile: File, destFile: File) {
        UtilZip.decompress(srcFile, destFile)
    }

    @JvmStatic
    @Throws(Exception::class)
    fun decompress(srcFile: File, destPath: String) {
        UtilZip.decompress(srcFile, destPath)
    }

    /**
     * Returns UtilZip's string result as it is.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun compressFilesIgnoreSubSub(files: List<File>, destPath: String): String {
        return UtilZip.compressFilesIgnoreSubSub(files, destPath)
    }
}
