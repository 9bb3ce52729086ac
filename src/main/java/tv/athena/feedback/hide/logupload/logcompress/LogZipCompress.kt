/*
 * One shared, stateless instance. compressFiles writes a flat zip of the given files and reports a
 * result code with the path, and decompress writes a zip's files back into one folder.
 */
package tv.athena.feedback.hide.logupload.logcompress

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import tv.athena.klog.api.KLog

/**
 * Packs log files into one upload zip and unpacks zipped logs. The zip is named
 * Android_<yyyy-MM-dd-HH-mm-ss>.zip, the name by which an earlier upload is recognised.
 */
class LogZipCompress private constructor() {
    companion object {
        private const val TAG = "LogZipCompress"
        const val OK = 0
        const val ERROR_COMPRESS = 1

        private val instance = LogZipCompress()

        fun getInstance() = instance
    }

    /**
     * Zips [files] into a new zip in [outDir] at deflate [level] (0 for the default). Gives OK and
     * the zip's path, or ERROR_COMPRESS and null.
     */
    fun compressFiles(files: List<File>, level: Int, outDir: String): Pair<Int, String?> {
        // Locale.US keeps the stamp in ASCII digits whatever the device language; the stamp
        // changes once a second.
        val stamp = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(Date())
        val zip = File(outDir, "Android_$stamp.zip")
        return try {
            ZipOutputStream(FileOutputStream(zip)).use { out ->
                out.setLevel(if (level > 0) level else Deflater.DEFAULT_COMPRESSION)
                // Entries take only the file name, so two files of the same name make putNextEntry
                // throw and the whole zip fails.
                files.filter { it.isFile }.forEach { file ->
                    out.putNextEntry(ZipEntry(file.name))
                    file.inputStream().use { it.copyTo(out) }
                    out.closeEntry()
                }
            }
            Pair(OK, zip.absolutePath)
        } catch (e: Exception) {
            KLog.e(TAG, "compressFiles", e)
            // Removes the partial zip, so the error result leaves no half-written file behind.
            zip.delete()
            Pair(ERROR_COMPRESS, null)
        }
    }

    /** Unpacks the files of [zip] into [outDir], flat. */
    fun decompress(zip: File, outDir: String) {
        File(outDir).mkdirs()
        // Errors here are not caught and reach the caller.
        ZipFile(zip).use { file ->
            file.entries().asSequence().filter { !it.isDirectory }.forEach { entry ->
                val target = File(outDir, File(entry.name).name)
                file.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
            }
        }
    }
}
