/*
 * Implements ILog by funnelling every overload into write, which filters by level, echoes to
 * logcat when enabled and builds a timestamped line. append then takes the object's lock and asks
 * writerFor for a writer that can hold the line. writerFor switches files on a new hour or when
 * the size limit would be passed, and each switch prunes old files.
 */
package tv.athena.klog.hide

import android.util.Log
import java.io.File
import java.io.FileWriter
import java.io.Writer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import tv.athena.klog.api.ILog
import tv.athena.klog.api.LogLevel

/**
 * Writes each line at or above [level] to logcat and to "<tag>__yyyy_MM_dd_HH.txt" in [dir]. A file
 * past [singleMaxSize] rolls over to a minute-stamped one; past [cacheMaxSize] in all, the oldest
 * files are deleted.
 */
class FileLog(
    private val dir: File,
    private val processTag: String,
    private val level: Int,
    private val singleMaxSize: Long,
    private val cacheMaxSize: Long
) : ILog {
    private var logcatVisible = true
    private var currentFile: File? = null
    private var writer: Writer? = null
    private val lineTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    override fun logcatVisible(visible: Boolean) {
        logcatVisible = visible
    }

    /**
     * The lambda is invoked before write checks the level, so its text is built even for lines
     * that are then dropped.
     */
    override fun d(tag: String, message: () -> Any?) = write(LogLevel.LEVEL_DEBUG, tag, message().toString(), null)
    override fun i(tag: String, message: () -> Any?) = write(LogLevel.LEVEL_INFO, tag, message().toString(), null)
    override fun v(tag: String, message: () -> Any?) = write(LogLevel.LEVEL_VERBOSE, tag, message().toString(), null)
    override fun w(tag: String, message: () -> Any?) = write(LogLevel.LEVEL_WARN, tag, message().toString(), null)
    override fun e(tag: String, message: () -> Any?, error: Throwable?) =
        write(LogLevel.LEVEL_ERROR, tag, message().toString(), error)

    override fun d(tag: String, message: String) = write(LogLevel.LEVEL_DEBUG, tag, message, null)
    override fun i(tag: String, message: String) = write(LogLevel.LEVEL_INFO, tag, message, null)
    override fun v(tag: String, message: String) = write(LogLevel.LEVEL_VERBOSE, tag, message, null)
    override fun w(tag: String, message: String) = write(LogLevel.LEVEL_WARN, tag, message, null)
    override fun e(tag: String, message: String, error: Throwable?) = write(LogLevel.LEVEL_ERROR, tag, message, error)

    override fun d(tag: String, format: String, vararg args: Any?) = write(LogLevel.LEVEL_DEBUG, tag, format.format(*args), null)
    override fun i(tag: String, format: String, vararg args: Any?) = write(LogLevel.LEVEL_INFO, tag, format.format(*args), null)
    override fun v(tag: String, format: String, vararg args: Any?) = write(LogLevel.LEVEL_VERBOSE, tag, format.format(*args), null)
    override fun w(tag: String, format: String, vararg args: Any?) = write(LogLevel.LEVEL_WARN, tag, format.format(*args), null)
    override fun e(tag: String, format: String, error: Throwable?, vararg args: Any?) =
        write(LogLevel.LEVEL_ERROR, tag, format.format(*args), error)

    /** The log files of this directory, newest first. */
    fun files(): Array<File?> =
        (dir.listFiles { f -> f.name.endsWith(".txt") } ?: emptyArray())
            .sortedByDescending { it.lastModified() }.toTypedArray()

    @Synchronized
    fun flush() {
        writer?.flush()
    }

    private fun write(lineLevel: Int, tag: String, message: String, error: Throwable?) {
        if (lineLevel < level) {
            return
        }
        val text = if (error != null) message + "\n" + Log.getStackTraceString(error) else message
        if (logcatVisible) {
            Log.println(priority(lineLevel), tag, text)
        }
        // Only LogLevel's 1 to 5 reach write, so lineLevel - 1 always indexes "VDIWE"; WARN 4
        // gives index 3, W.
        append("${lineTime.format(Date())} ${"VDIWE"[lineLevel - 1]}/$tag: $text\n")
    }

    @Synchronized
    private fun append(line: String) {
        try {
            // Null means the log directory could not be created, and I/O errors land in the catch;
            // either way the line is lost rather than thrown.
            val out = writerFor(line.length) ?: return
            out.write(line)
        } catch (e: Exception) {
            Log.e("FileLog", "write log fail", e)
        }
    }

    private fun writerFor(length: Int): Writer? {
        val now = Date()
        val hourName = "${processTag}__${SimpleDateFormat("yyyy_MM_dd_HH", Locale.US).format(now)}.txt"
        val current = currentFile
        // Matches by prefix so a time-stamped rollover file of the same hour still counts as this
        // hour.
        val sameHour = current != null && current.name.startsWith(hourName.removeSuffix(".txt"))
        // Switch files on a new hour or when this line would push the current file past
        // singleMaxSize; the !! holds because a false sameHour short-circuits first.
        if (!sameHour || current!!.length() + length > singleMaxSize) {
            writer?.close()
            if (!dir.exists() && !dir.mkdirs()) {
                return null
            }
            val hourFile = File(dir, hourName)
            // A full file within the same hour, or an hour file already on disk too big for this
            // line, gets a new name stamped to the second.
            val file = if (sameHour || hourFile.length() + length > singleMaxSize) {
                File(dir, "${processTag}__${SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(now)}.txt")
            } else {
                hourFile
            }
            currentFile = file
            writer = FileWriter(file, true)
            trimCache()
        }
        // Flushes what earlier lines left buffered; the line about to be written stays in the
        // buffer until the next line or flush().
        writer?.flush()
        return writer
    }

    /** Deletes the oldest files while all of them take more than the cache size. */
    private fun trimCache() {
        val all = files().filterNotNull().toMutableList()
        var total = all.sumOf { it.length() }
        // files() lists newest first, so the oldest is removed first and at least one file is
        // always kept; e.g. a 10 MB cap over 6, 3 and 4 MB files, newest first, deletes only the 4
        // MB one.
        while (total > cacheMaxSize && all.size > 1) {
            val oldest = all.removeAt(all.size - 1)
            total -= oldest.length()
            oldest.delete()
        }
    }

    private fun priority(lineLevel: Int) = when (lineLevel) {
        LogLevel.LEVEL_VERBOSE -> Log.VERBOSE
        LogLevel.LEVEL_DEBUG -> Log.DEBUG
        LogLevel.LEVEL_INFO -> Log.INFO
        LogLevel.LEVEL_WARN -> Log.WARN
        else -> Log.ERROR
    }
}
