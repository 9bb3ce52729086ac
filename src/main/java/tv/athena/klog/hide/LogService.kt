/*
 * Implements ILogService around one FileLog that only Config.apply creates, stores and installs as
 * KLog's sink, so before apply, flush does nothing and fileLogList returns null.
 */
package tv.athena.klog.hide

import java.io.File
import tv.athena.annotation.ServiceRegister
import tv.athena.klog.api.ILogService
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.util.RuntimeInfo

@ServiceRegister(serviceInterface = ILogService::class)
class LogService : ILogService {
    private var fileLog: FileLog? = null
    private val config = Config()

    override fun config(): ILogService.ILogConfig = config

    override fun flush() {
        fileLog?.flush()
    }

    override fun flushBlocking(timeoutMs: Long) {
        flush()
    }

    override fun fileLogList(): Array<File?>? = fileLog?.files()

    inner class Config : ILogService.ILogConfig {
        // Defaults: 100 MiB for all files, 4 MiB per file, INFO and above.
        private var cacheMaxSize = 100L * 1024 * 1024
        private var singleMaxSize = 4L * 1024 * 1024
        private var level = LogLevel.LEVEL_INFO
        private var processTag = ""
        private var logPath: String? = null

        override fun logCacheMaxSize(size: Long) = apply { cacheMaxSize = size }

        override fun singleLogMaxSize(size: Long) = apply { singleMaxSize = size }

        override fun logLevel(level: Int) = apply { this.level = level }

        override fun processTag(tag: String) = apply { processTag = tag }

        override fun logPath(path: String) = apply { logPath = path }

        /**
         * Opens the log directory (filesDir/logs unless a path is set) and makes the file log
         * KLog's implementation.
         */
        override fun apply() {
            // Without a logPath this reads RuntimeInfo.getSAppContext(), so RuntimeInfo.appContext
            // must have run first.
            val dir = logPath?.let { File(it) } ?: File(RuntimeInfo.getSAppContext().filesDir, "logs")
            // An empty process tag becomes main, so file names always carry a prefix.
            val log = FileLog(dir, processTag.ifEmpty { "main" }, level, singleMaxSize, cacheMaxSize)
            // Flushes the previous FileLog's buffered lines before KLog stops routing to it.
            fileLog?.flush()
            fileLog = log
            KLog.mLogImpl = log
        }
    }
}
