/*
 * Collects log files into one zip for feedback upload, and saves bitmaps to disk. collectLogBySize
 * drives the log flow. fillAppLogs first picks files within a size budget, and getSdFreeSize then
 * gates the run on free external storage. Archives are deleted or extracted into tempDir, and
 * plain and extracted files are merged by name into one list that LogZipCompress packs into
 * logPath before tempDir is removed. parseLogCreateTime reads a timestamp from a file name and
 * falls back to the last-modified time. saveImg stands apart: it adjusts the name suffix to the
 * compression format and writes the bitmap.
 */
package tv.athena.feedback.hide.logupload

import android.graphics.Bitmap
import android.os.Environment
import android.os.StatFs
import android.text.TextUtils
import android.util.Log
import androidx.annotation.WorkerThread
import java.io.File
import java.io.FileOutputStream
import java.text.ParseException
import java.util.Arrays
import java.util.regex.Pattern
import tv.athena.feedback.hide.logupload.logcompress.LogZipCompress
import tv.athena.klog.api.KLog
import tv.athena.klog.hide.util.TimeComparator
import tv.athena.util.FP
import tv.athena.util.TimeUtils
import tv.athena.util.file.YYFileUtils
import tv.athena.util.valid.BlankUtil

object LogUploadUtil {

    val TAG = "feedback_LogUploadUtil"

    val PNG_SUFFIX = ".png"
    val JPG_SUFFIX = ".jpg"
    val WEBP_SUFFIX = ".webp"

    /**
     * Equals 3,145,728 bytes.
     */
    val IMG_SIZE_ZOOM_LIMIT = 3 * 1024 * 1024 // 3M
    const val AVERAGE_LOG_ZIP_COMPRESSION_RATIO = 0.15f
    /**
     * Matches an hour stamp of the form yyyy_MM_dd_HH anywhere in a string, which lines up with
     * LOG_DATE_FORMAT_STR.
     */
    const val PATTERN_STR = """[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}"""
    /**
     * Same as PATTERN_STR plus a trailing _mm group, which lines up with
     * LOG_DATE_WITH_MINUTE_FORMAT_STR.
     */
    private val PATTERN_WITH_MINUTE_STR = """[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}"""
    private val LOG_DATE_FORMAT_STR = "yyyy_MM_dd_HH"
    private val LOG_DATE_WITH_MINUTE_FORMAT_STR = "yyyy_MM_dd_HH_mm"
    private val PATTERN = Pattern.compile(PATTERN_STR)
    private val PATTERN_WITH_MINUTE = Pattern.compile(PATTERN_WITH_MINUTE_STR)

    const val PATTERN_FOR_LOG_NAME = """.*[0-9]{4}_[0-9]{2}_[0-9]{2}_[0-9]{2}_[0-9]{2}.*"""

    /**
     * Names starting with "Android_" and holding a hyphen-separated six-field stamp;
     * collectLogBySize deletes such archives instead of extracting them.
     */
    val REGEX_FOR_UPLOAD_ZIP_NAME =
        Regex("""Android_.*[0-9]{4}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}-[0-9]{2}.*""")

    /**
     * A case-sensitive suffix check, so ".ZIP" counts as a plain file.
     */
    private fun checkCompressed(fileName: String): Boolean {
        return fileName.endsWith(".zip") || fileName.endsWith(".7z")
    }

    /**
     * 填充文件不能超过大小限制
     */
    private fun fillAppLogs(resultLogArray: MutableList<File>, logArray: Array<File>?): Boolean {
        // Returns false only for a null or empty array; otherwise it returns true even when no
        // file fits the budget.
        if (logArray != null && logArray.isNotEmpty()) {
            // Sorts the caller's array in place; files are then taken in this order, so earlier
            // entries claim the budget first.
            Arrays.sort(logArray, TimeComparator())
            // The budget is COMPRESS_SIZE MiB times ten, held as a Float; for example, a
            // COMPRESS_SIZE of 5 gives 52,428,800 bytes.
            var remainSize = (LogUploadTask.COMPRESS_SIZE * 1024 * 1024 * 10).toFloat()
            for (logFile in logArray) {
                // Missing files and directories are skipped and use none of the budget.
                if (logFile.exists() && !logFile.isDirectory) {
                    val logName = logFile.name
                    if (checkCompressed(logName)) {
                        // A file that does not fit is skipped, but a later smaller one can still
                        // fit; skipped archives are dropped silently, while skipped plain files
                        // are logged.
                        if (remainSize - logFile.length() >= 0) {
                            remainSize -= logFile.length()
                            resultLogArray.add(logFile)
                        }
                    } else if (remainSize - logFile.length() >= 0) {
                        remainSize -= logFile.length()
                        resultLogArray.add(logFile)
                    } else {
                        KLog.e(TAG, "fillAppLogs discard file : ${logFile.name}")
                    }
                }
            }
        } else {
            KLog.e(TAG, "logArray == null || logArray.size == 0")
            return false
        }
        return true
    }

    /**
     * Free bytes are available blocks times block size on external storage; any error yields 0,
     * which makes collectLogBySize stop because 0 never exceeds its limit.
     */
    private fun getSdFreeSize(): Long {
        val sdcardDir = Environment.getExternalStorageDirectory()
        return try {
            val sf = StatFs(sdcardDir.path)
            val blockSize = sf.blockSize.toLong()
            val freeBlocks = sf.availableBlocks.toLong()
            freeBlocks * blockSize
        } catch (e: Throwable) {
            KLog.e(TAG, "sdFreeSize error ", e)
            0L
        }
    }

    /**
     * The mkdirs result is not checked; a failure shows up later, when compression writes into the
     * path.
     */
    private fun insurePathExist(path: String) {
        val zipFile = File(path)
        if (!zipFile.exists()) {
            zipFile.mkdirs()
        }
    }

    /**
     * 如果当前压缩的日志列表里面已经存在同名的文件，直接跳过
     */
    private fun isDuplicationFile(
        declaredLogFiles: ArrayList<File>,
        zipFile: File,
    ): Boolean {
        // Compares names only, so files with the same name in different directories count as
        // duplicates.
        val zipFileName = zipFile.name

        for (logFile in declaredLogFiles) {
            val declaredFileName = logFile.name
            if (declaredFileName == zipFileName) {
                KLog.i(
                    TAG,
                    "isDuplicationFile ${zipFile.canonicalPath}  ${logFile.canonicalPath}"
                )
                return true
            }
        }
        return false
    }

    /**
     * 所有的日志文件都压缩为一个 zip 包
     */
    fun collectLogBySize(tempDir: String, logArray: Array<File>?, logPath: String): String? {
        // Stays null when nothing is collected, so null comes back both on failure and when the
        // file list ends up empty.
        var targetZipFile: String? = null
        KLog.i(TAG, "collectLogBySize")

        val appLogFiles = ArrayList<File>()
        if (!fillAppLogs(appLogFiles, logArray)) {
            KLog.e(TAG, "collectLogBySize !fillAppLogs(appLogFiles, logUploadTask)")
            return null
        }

        val sdFreeSize = getSdFreeSize()
        // shl 20 equals multiplying by 1024 twice, so this is the same budget as in fillAppLogs,
        // computed as an integer; free space must be strictly larger than it.
        val limitSize = (LogUploadTask.COMPRESS_SIZE shl 20) * 10
        if (sdFreeSize <= limitSize) {
            KLog.e(
                TAG,
                "collectLogBySize getSDFreeSize = $sdFreeSize <= $limitSize"
            )
            return null
        }

        val compressFileList = ArrayList<File>()

        if (appLogFiles.isNotEmpty()) {
            appLogFiles.forEach {
                val logFileName = it.name
                if (checkCompressed(logFileName)) {
                    // 解压日志
                    try {
                        // Archives under 200 bytes are deleted from disk without being extracted.
                        if (it.length() < 200) {
                            it.delete()
                        } else if (REGEX_FOR_UPLOAD_ZIP_NAME.matches(it.name)) {
                            YYFileUtils.removeFile(it.absolutePath)
                            KLog.e(TAG, "collectLogBySize delete uploaded file ${it.absolutePath}")
                        } else {
                            // All other archives are unpacked into tempDir, and their contents are
                            // picked up by the listing below.
                            LogZipCompress.getInstance().decompress(it, tempDir)
                        }
                    } catch (e: Exception) {
                        KLog.e(TAG, "collectLogBySize ", e)
                    }
                } else {
                    // The first plain file with a given name wins, and later files with the same
                    // name are dropped.
                    if (!isDuplicationFile(compressFileList, it)) {
                        compressFileList.add(it)
                    }
                }
            }
        }

        val tempDirFile = File(tempDir)

        // Lists only the top level of tempDir; any subdirectory is added as a single entry.
        val tempFiles = tempDirFile.listFiles()
        if (tempFiles != null && tempFiles.isNotEmpty()) {
            tempFiles.forEach {
                if (!isDuplicationFile(compressFileList, it)) {
                    compressFileList.add(it)
                } else {
                    // An extracted file whose name clashes gets "from_zip" appended to its full
                    // path, so a.log becomes a.logfrom_zip; if that name is also taken, the file
                    // is left out of the zip.
                    val newFile = File(it.canonicalPath + "from_zip")
                    if (newFile.exists() || isDuplicationFile(compressFileList, newFile)) {
                        KLog.e(
                            TAG,
                            "collectLogBySize renameFail ${newFile.canonicalPath} exists"
                        )
                    } else {
                        // If the rename fails, the file is dropped without a log entry.
                        if (it.renameTo(newFile)) {
                            compressFileList.add(newFile)
                        }
                    }
                }
            }
        }

        if (compressFileList.size > 0) {
            insurePathExist(logPath)
            val zipFileResult =
                LogZipCompress.getInstance().compressFiles(compressFileList, 0, logPath)

            // Success needs an error id of 0 and a non-blank path; otherwise tempDir is removed
            // and null is returned.
            if (zipFileResult.first == 0 && !BlankUtil.isBlank(zipFileResult.second)) {
                targetZipFile = zipFileResult.second
                KLog.i(TAG, "collectLogBySize compressFiles success = ${zipFileResult.second}")
            } else {
                KLog.e(TAG, "collectLogBySize compressFiles errorId = ${zipFileResult.first}")
                deleteDir(tempDirFile)
                return null
            }
        }
        //删除解压目录
        deleteDir(tempDirFile)

        return targetZipFile
    }

    /**
     * Delete a directory and all its sub-files and folders.
     */
    fun deleteDir(dir: File): Boolean {
        // a directory needs to delete all its sub-files and folders.
        if (dir.isDirectory) {
            // An unreadable listing returns false without deleting anything, and recursion stops
            // at the first child that fails, leaving the rest in place.
            val children = dir.list() ?: return false
            for (i in children.indices) {
                val success = deleteDir(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        // a plain file or an emptied directory
        return dir.delete()
    }

    /**
     * 解析log创建时间
     * 日志的创建日期是从命名中解析出来的而不是使用文件最后修改时间
     */
    fun parseLogCreateTime(logFile: File): Long {
        // The last-modified time is kept whenever no stamp can be parsed from the name.
        var createDate = logFile.lastModified()
        // Names without a dot are never parsed.
        if (logFile.name.contains(".")) {
            // Only the last extension is stripped, so "a_log.txt" becomes "a_log".
            val logFileTemp = logFile.name.substring(0, logFile.name.lastIndexOf("."))
            // The minute pattern is tried first because the hour pattern would also match the
            // start of a minute stamp and lose the minutes.
            val matcher = PATTERN_WITH_MINUTE.matcher(logFileTemp)
            if (matcher.find()) {
                val group = logFileTemp.substring(matcher.start(), matcher.end())
                val simpleDateFormat =
                    TimeUtils.getSimpleDateFormat(LOG_DATE_WITH_MINUTE_FORMAT_STR)
                try {
                    val date = simpleDateFormat.parse(group)
                    createDate = date.time
                } catch (e: ParseException) {
                    Log.e("LogManager", "printStackTrace", e)
                }
            } else {
                val matcher = PATTERN.matcher(logFileTemp)
                if (matcher.find()) {
                    val group = logFileTemp.substring(matcher.start(), matcher.end())
                    val simpleDateFormat =
                        TimeUtils.getSimpleDateFormat(LOG_DATE_FORMAT_STR)
                    try {
                        val date = simpleDateFormat.parse(group)
                        createDate = date.time
                    } catch (e: ParseException) {
                        Log.e("LogManager", "printStackTrace", e)
                    }
                }
            }
        }
        return createDate
    }

    /**
     * 保存图片
     * @param bitmap 需要保存的图片
     * @param name 需要保存的图片的文件名,支持[JPG_SUFFIX]、[PNG_SUFFIX]和[WEBP_SUFFIX]文件名后缀
     * @param parentPath 需要保存的文件夹路径
     * @param compressFormat 压缩方式
     */
    @WorkerThread
    fun saveImg(
        bitmap: Bitmap?,
        name: String,
        parentPath: String,
        compressFormat: Bitmap.CompressFormat?
    ): String {
        var iFileName = name
        var iCompressFormat = compressFormat
        if (iCompressFormat == null) {
            iCompressFormat = Bitmap.CompressFormat.JPEG
        }

        var fileSuffix = ""
        // An empty name gets no suffix, and the file is then created under the directory path
        // itself.
        if (!TextUtils.isEmpty(iFileName)) {
            // The suffix is taken from the first dot, so "a.b.jpg" yields ".b.jpg", which does not
            // equal ".jpg", and the name becomes "a.b.jpg.jpg".
            fileSuffix = if (iFileName.indexOf(".") != -1) iFileName.substring(
                iFileName.indexOf("."),
                iFileName.length
            ) else ""
            when (iCompressFormat) {
                Bitmap.CompressFormat.JPEG -> {
                    // A mismatched suffix is not replaced: with JPEG, "shot.png" becomes
                    // "shot.png.jpg".
                    if (JPG_SUFFIX != fileSuffix) {
                        iFileName += JPG_SUFFIX
                    }
                }
                Bitmap.CompressFormat.PNG -> {
                    if (PNG_SUFFIX != fileSuffix) {
                        iFileName += PNG_SUFFIX
                    }
                }
                Bitmap.CompressFormat.WEBP -> {
                    if (WEBP_SUFFIX != fileSuffix) {
                        iFileName += WEBP_SUFFIX
                    }
                }
                else -> {
                    // ignore it
                }
            }
        }

        // Validation runs after the name handling, and any invalid input returns an empty string.
        if (bitmap == null || bitmap.isRecycled || FP.empty(parentPath)) {
            KLog.e(TAG, "[saveImg] wrong params, parentPath: $parentPath")
            return ""
        }

        var path = ""
        try {
            val dirFile = File(parentPath)
            if (!dirFile.exists()) {
                // mkdir creates one level only; if the parent directories are missing,
                // FileOutputStream throws, the catch logs it, and "" is returned.
                dirFile.mkdir()
            }
            val file = File(dirFile, iFileName)
            // Any existing file with that name is deleted so the new image replaces it.
            if (file.exists()) {
                file.delete()
            }

            val output = FileOutputStream(file)
            // Quality 80 affects JPEG and WEBP; Android ignores the quality value for PNG, which
            // is lossless.
            bitmap.compress(iCompressFormat, 80, output)
            output.flush()
            output.close()
            // The path is set only after the stream closes, so any exception before this point
            // returns an empty string.
            path = file.absolutePath
            KLog.d(TAG, "[saveImg] path: %s", path)
        } catch (e: Exception) {
            KLog.e(TAG, "save error", e)
        }
        return path
    }
}
