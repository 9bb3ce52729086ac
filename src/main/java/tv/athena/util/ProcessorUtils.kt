package tv.athena.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process
import java.io.BufferedReader
import java.io.File
import java.io.FileReader

/**
 * @DES    进程工具类
 */
object ProcessorUtils {
    private fun getProcessNameFromProc(): String? {
        try {
            // Reads the name from this process's /proc entry.
            val cmdline = File("/proc/${Process.myPid()}/cmdline")
            val reader = BufferedReader(FileReader(cmdline))
            // An empty file makes readLine return null; the resulting exception takes the fallback
            // below. The name ends in NUL characters, which are trimmed with the spaces.
            val name = reader.readLine().trim { it <= ' ' }
            reader.close()
            return name
        } catch (e: Exception) {
            val manager = RuntimeInfo.getSAppContext().getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            // Returns null when no running process has this pid.
            return manager?.runningAppProcesses?.find { it.pid == Process.myPid() }?.processName
        }
    }

    fun getMyProcessName(): String? {
        // A cached non-empty name wins over any lookup.
        return if (!FP.empty(RuntimeInfo.sProcessName)){
            RuntimeInfo.sProcessName
        } else {
            getProcessNameFromProc()
        }
    }
}
