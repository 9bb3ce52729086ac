/*
 * Pairs a log file with its creation time and sorts newer files first, so times 3 and 5 sort as 5,
 * then 3.
 */
package tv.athena.feedback.hide

import java.io.File

class LogFile(var file: File, internal var logCreateTime: Long) : Comparable<LogFile> {

    override fun compareTo(logFile: LogFile): Int {
        return if (logFile.logCreateTime > logCreateTime) {
            1
        } else if (logFile.logCreateTime < logCreateTime) {
            -1
        } else {
            0
        }
    }
}
