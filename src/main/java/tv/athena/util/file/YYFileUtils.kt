/*
 * Keeps deleting after a failure, returning false if anything remains.
 */
package tv.athena.util.file

import java.io.File

object YYFileUtils {
    /** Deletes the file or the folder with all it holds; true when nothing is left. */
    fun removeFile(path: String): Boolean = File(path).deleteRecursively()
}
