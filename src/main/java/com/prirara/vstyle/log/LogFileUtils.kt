/*
 * Collects recent log files for sharing. filterLogFiles flushes the log service and keeps the
 * files whose time lies inside a window measured in whole minutes. That time comes from the file
 * name, or else from the modification time. getRecentLogFiles builds a window of 30 minutes either
 * side of now and adds a fresh logcat dump. getLogZip then packs all of these paths into a
 * timestamped zip in the app cache. getLogcatFile rewrites one shared text file on each call, so
 * two calls at once would delete and append to the same file.
 */
package com.prirara.vstyle.log

import android.text.TextUtils
import android.util.Log
import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import tv.athena.core.axis.Axis
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.hide.util.TimeComparator
import tv.athena.util.RuntimeInfo
import tv.athena.util.StorageUtils
import tv.athena.util.common.TimeUtils
import zip.ZipUtils

/**
 * Returns null only when both bounds are empty. Returns an empty list when the log service is
 * unavailable or lists no files. Kept files stay in TimeComparator order.
 */
fun filterLogFiles(startTime: String, endTime: String): MutableList<File>? {
    val fileList = mutableListOf<File>()
    val logService = Axis.getService(ILogService::class.java) ?: return fileList
    if (TextUtils.isEmpty(startTime) && TextUtils.isEmpty(endTime)) {
        return null
    }
    // Flushing first puts buffered lines on disk, so the newest file is listed and complete.
    logService.flush()
    val listFiles = logService.fileLogList()
    if (listFiles.isNullOrEmpty()) {
        return fileList
    }
    Arrays.sort(listFiles, TimeComparator())
    for (file in listFiles) {
        if (file == null) {
            continue
        }
        if (isInLogRange(startTime, endTime, file)) {
            fileList.add(file)
        }
    }
    return fileList
}

/**
 * 获取当前时间前后30分钟内的日志文件及 logcat 文件
 */
fun getRecentLogFiles(): List<File> {
    val fileList = mutableListOf<File>()
    val currentTime = System.currentTimeMillis()
    val f = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    // At 10:15:40 the window becomes the strings 09:45 and 10:45. Seconds are dropped, and
    // isInLogRange compares both bounds inclusively.
    val beginDate = Date(currentTime - 30 * 60 * 1000)
    val startTime = f.format(beginDate)
    val endTime = f.format(Date(currentTime + 30 * 60 * 1000))
    filterLogFiles(startTime, endTime)?.let {
        fileList.addAll(it)
    }
    // The logcat dump is appended whether or not any log file matched.
    fileList.add(getLogcatFile())
    return fileList
}

/**
 * 将当前时间前后30分钟内的日志文件打包成zip文件，返回其路径
 */
suspend fun getLogZip(): String? {
    val fileList = getRecentLogFiles()
    if (fileList.isEmpty()) {
        return null
    }
    val files = fileList.asFlow().map { it.absolutePath }.toList()
    // The name uses the current milliseconds, so each call writes a new zip instead of replacing
    // an earlier one.
    val out = File(
        RuntimeInfo.getSAppContext().cacheDir,
        "log/${System.currentTimeMillis()}.zip"
    )
    out.parent?.let {
        val dir = File(it)
        if (!dir.exists()) {
            dir.mkdirs()
        }
    }
    out.createNewFile()
    ZipUtils.zipFiles(files.toTypedArray(), out.path)
    return out.path
}

fun getLogcatFile(): File {
    val pathLogcat = StorageUtils.getCacheDir(RuntimeInfo.getSAppContext()).absolutePath + File.separator +
        "logs" + File.separator + "logcat.txt"
    val f = File(pathLogcat)
    if (!f.parentFile.exists()) {
        f.mkdirs()
    }
    // Deleting first matters because the loops below only append; a leftover file would still hold
    // the previous dump.
    if (f.exists()) {
        f.delete()
    }
    try {
        // -d dumps and exits, so readLine reaches null. -t 5000 keeps the last 5000 lines,
        // threadtime adds thread ids, and *:D keeps debug and higher.
        val process = Runtime.getRuntime().exec("logcat -v threadtime -t 5000 -d *:D")
        val isr = InputStreamReader(process?.inputStream)
        val reader = BufferedReader(isr, 1024)
        var line: String? = ""
        while (line != null) {
            line = reader.readLine()
            if (line != null) {
                f.appendText(line)
            }
            f.appendText("\n")
        }
        reader.close()
        isr.close()
        process?.destroy()
    } catch (e: Exception) {
        Log.e("LogFileUtils", "getLogcatFile: ${e.message}")
        // If the main dump fails, the events section is skipped and whatever was written so far is
        // returned.
        return f
    }

    try {
        // A second pass appends the last 1000 lines of the events buffer after a separator line.
        // If it fails, the error is only logged.
        val process = Runtime.getRuntime().exec("logcat -b events -t 1000")
        val isr = InputStreamReader(process?.inputStream)
        val reader = BufferedReader(isr, 1024)
        f.appendText("--- --- --- --- --- events log --- --- --- --- ---\n")
        var line: String? = ""
        while (line != null) {
            line = reader.readLine()
            if (line != null) {
                f.appendText(line)
            }
            f.appendText("\n")
        }
        reader.close()
        isr.close()
        process?.destroy()
    } catch (e: Exception) {
        Log.e("LogFileUtils", "getLogcatFile: ${e.message}")
    }
    return f
}

private fun isInLogRange(startTime: String, endTime: String, file: File?): Boolean {
    if (file == null) {
        return false
    }

    // Both bounds are parsed with the same minute pattern that getRecentLogFiles formats with.
    val startTimeLong = TimeUtils.string2Millis(startTime, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US))
    val endTimeLong = TimeUtils.string2Millis(endTime, SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US))

    val logTime = getLogCreateTime(file)

    return startTimeLong <= logTime && logTime <= endTimeLong
}

private fun getLogCreateTime(logFile: File): Long {
    val datePatternLog = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}")
    val datePatternLogMinute = Pattern.compile("[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}")

    // The modification time remains the result for names without .txt, names without a date
    // pattern and dates that fail to parse.
    var result = logFile.lastModified()
    try {
        if (logFile.name.contains(".txt")) {
            val name = logFile.name.substring(0, logFile.name.lastIndexOf(".txt"))
            // The minute pattern is tried first because the hour pattern is its prefix. The hour
            // pattern would also match and lose the minutes.
            var matcher = datePatternLogMinute.matcher(name)
            if (matcher.find()) {
                val date = name.substring(matcher.start(), matcher.end())
                try {
                    result = SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US).parse(date).time
                } catch (e: ParseException) {
                    KLog.e("LogFileUtils", "parseLogCreateTime minute", e)
                }
            } else {
                matcher = datePatternLog.matcher(name)
                if (matcher.find()) {
                    val date = name.substring(matcher.start(), matcher.end())
                    try {
                        // An hour-only name resolves to the start of its hour. A file stamped for
                        // hour 09 counts as 09:00, so a 09:45–10:45 window leaves it out even if
                        // it was written at 09:50.
                        result = SimpleDateFormat("yyyy_MM_dd_HH", Locale.US).parse(date).time
                    } catch (e: ParseException) {
                        KLog.e("LogFileUtils", "parseLogCreateTime hour", e)
                    }
                }
            }
        }
    } catch (e: Exception) {
        KLog.e("LogFileUtils", "parseLogCreateTime", e)
    }
    return result
}
