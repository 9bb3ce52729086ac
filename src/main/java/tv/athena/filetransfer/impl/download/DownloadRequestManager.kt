/*
 * Queues and runs HTTP file downloads, at most five at a time. Each download writes to a ".tmp"
 * file beside the target and renames it to the final name when it finishes. startDownLoad either
 * starts a task at once or, when five requests are registered, parks it in one of three lists
 * chosen by priority. Each run gets the HTTP service from Axis, streams the body into the
 * temporary file, and reports progress, errors and success through the constructor's callback.
 * Every ending path in the response callbacks calls startNextTask, which frees the url's slot and
 * starts the next parked task. A resumed download asks for a byte range that begins at the
 * temporary file's length and appends to that file.
 */
package tv.athena.filetransfer.impl.download

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.RandomAccessFile
import tv.athena.core.axis.Axis
import tv.athena.filetransfer.api.DownloadInfo
import tv.athena.filetransfer.api.Prioritylevel
import tv.athena.filetransfer.impl.iface.FileTransferApi
import tv.athena.filetransfer.impl.iface.IDownloadRequestCallback
import tv.athena.filetransfer.impl.model.FileTransferTask
import tv.athena.filetransfer.impl.util.HiidoReport
import tv.athena.filetransfer.impl.util.HttpUtil
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback
import tv.athena.klog.api.KLog

/**
 * The callback methods are keyed by the task's url, and each call reads the current value of this
 * var.
 */
class DownloadRequestManager(var callback: IDownloadRequestCallback) {

    /**
     * Tasks whose priority is neither MIDDLE nor HIGH, including a null priority, go here and
     * start only when both priority lists are empty.
     */
    private var waitingQueue = mutableListOf<FileTransferTask>() //任务等待队列
    /**
     * Keyed by url, so a second task with the same url overwrites the first entry; its size is
     * what startDownLoad compares with SAME_TIME_LOAD.
     */
    private var requestQueue = mutableMapOf<String, IRequest<InputStream>>() //正在下载的任务
    private var waitingQueuePriority = mutableListOf<FileTransferTask>() // 优先级为 Middle 的任务等待队列
    /**
     * startNextTask drains this list before the MIDDLE list, and each list is served in the order
     * tasks were added.
     */
    private var waitingQueueHighPri = mutableListOf<FileTransferTask>() //优先级为 High 的任务等待队列

    /**
     * Resumes a download: the length of an existing temporary file becomes the start of the Range
     * header, so 1000 bytes on disk send "bytes=1000-", and no file sends "bytes=0-".
     */
    private fun downloadContinueRequest(info: DownloadInfo) {
        KLog.i(TAG, "start continue  download")
        val url = info.url
        val path = info.filePath
        val f = File(path)
        // mkdirs also creates any missing parent directories before the temporary file is written
        // inside them.
        if (!f.exists()) {
            f.mkdirs()
        }
        var tempDownloadLength: Long = 0
        val filePath = path + File.separator + info.fileName
        var tmpFile = File("$filePath${TMP}")
        if (tmpFile.exists()) {
            tempDownloadLength = tmpFile.length()
            KLog.i(TAG, "downloadLength:$tempDownloadLength")
        }
        KLog.d(TAG, "downlaod:$url")
        // Declared outside the callback and opened only in the append branch below, so writes and
        // close go through ?. because it stays null in the other branches.
        var rad: RandomAccessFile? = null
        // If the HTTP service or the API proxy is absent, nothing is enqueued, no callback fires
        // and the url never enters requestQueue.
        Axis.getService(IHttpService::class.java)?.apply {
            this.create(FileTransferApi::class.java)?.let { dynamicApi ->
                dynamicApi.downloadContinueFile(
                        url,
                        "bytes=${tempDownloadLength}-"
                )?.let {
                    it.enqueue(object : ICallback<InputStream> {
                        override fun onFailure(
                            request: IRequest<InputStream>,
                            e: Throwable?
                        ) {
                            val error = e?.message ?: "网络链接失败！"
                            callback.onError(url, error)
                            startNextTask(url)
                        }

                        override fun onResponse(response: IResponse<InputStream>) {
                            KLog.i(TAG, "网络情况异常，http Status Code:${response.statusCode}")
                            if (!HttpUtil.checkStatusCode(response.statusCode)) {
                                callback.onError(
                                    url,
                                    "网络情况异常，http Status Code:${response.statusCode}"
                                )
                                startNextTask(url)
                                return
                            }
                            // A ranged response's content-length counts only the remaining bytes,
                            // so the existing length is added back. For example, 1000 bytes on
                            // disk and a content-length of 3000 give a total of 4000. Without the
                            // header the rest is read to the end of the stream.
                            val contentLength = response.getHeader("content-length")?.toLong()
                            val totalSize: Long = tempDownloadLength + (contentLength ?: 0)
                            KLog.i(TAG, "totalSize:$totalSize")
                            // Zero arises, for instance, when no file is on disk and the response
                            // has no content-length header.
                            if (totalSize == 0L) {
                                callback.onError(
                                    url,
                                    "下载文件大小异常"
                                )
                                startNextTask(url)
                                return
                            } else if (contentLength != null && totalSize == tempDownloadLength) {
                                tmpFile.renameTo(File(filePath))
                                callback.onSuccess(url, filePath)
                                startNextTask(url)
                                return
                            } else if (totalSize < tempDownloadLength) {
                                tmpFile.delete()
                                tmpFile = File("$filePath${TMP}")
                            } else {
                                // "rwd" writes each content change straight to the storage device,
                                // and seeking to the current length puts new bytes after the ones
                                // already saved.
                                rad = RandomAccessFile(tmpFile, "rwd")
                                rad?.seek(tempDownloadLength)
                            }
                            var result: InputStream? = response.getResult()

                            val bytes = ByteArray(BUFFER)
                            var len: Int
                            var progress = tempDownloadLength
                            try {
                                // read returns -1 at end of stream, which ends the loop; apply
                                // copies each returned count into len for the write below.
                                while (result?.read(bytes, 0, BUFFER)
                                        .apply {
                                            len = this ?: 0
                                        } != -1
                                ) {
                                    // Cancellation is checked only between chunks. The partial
                                    // temporary file stays for a later resume, no callback method
                                    // is called, and finally still closes both streams.
                                    if (it.isCanceled) {
                                        startNextTask(url)
                                        return
                                    }

                                    rad?.write(bytes, 0, len)
                                    progress += len
                                    // Progress counts from the resumed offset. For example, 1500
                                    // bytes of a 4000-byte total gives 100 * 1500 / 4000 = 37 in
                                    // Long division. Multiplying before dividing keeps small
                                    // fractions from becoming 0.
                                    if (totalSize != 0L) {
                                        KLog.i(TAG, "progress:$progress   totalSize:$totalSize")
                                        callback.onProgress(
                                            url,
                                            (100 * progress / totalSize).toInt()
                                        )
                                    }
                                }

                            } catch (e: Throwable) {
                                // A read or write failure skips the rename and leaves the partial
                                // temporary file in place. The return still runs the finally
                                // block.
                                callback.onError(url, e.message ?: "文件读写流异常！")
                                KLog.e(TAG) { e }
                                startNextTask(url)
                                return
                            } finally {
                                result?.close()
                                rad?.close()
                            }
                            // Runs only after finally has closed both streams, so the renamed file
                            // holds every byte written.
                            tmpFile.renameTo(File(filePath))
                            callback.onSuccess(url, filePath)
                            startNextTask(url)
                        }
                    })
                    // The request is stored after enqueue so that cancelTask and the concurrency
                    // limit can find it by url.
                    requestQueue[url] = it
                }
            }
        }
    }

    /**
     * Downloads from byte 0. The FileOutputStream below truncates any existing temporary file, so
     * earlier partial data is discarded.
     */
    private fun downloadRequest(info: DownloadInfo) {
        KLog.i(TAG, "start download")
        val url = info.url
        val path = info.filePath
        val f = File(path)
        if (!f.exists()) {
            f.mkdirs()
        }
        val filePath = path + File.separator + info.fileName
        val tmpFile = File("$filePath${TMP}")
        // Only this path reports start, network failure and success through HiidoReport; the
        // resume path reports none of them.
        HiidoReport.reportStartTask(true)

        Axis.getService(IHttpService::class.java)?.apply {
            this.create(FileTransferApi::class.java)?.let { dynamicApi ->
                dynamicApi.downloadFile(url)?.let {
                    KLog.d(TAG, "-------> HeaderUrl:${it.url}")
                    it.enqueue(object : ICallback<InputStream> {
                        override fun onFailure(
                            request: IRequest<InputStream>,
                            e: Throwable?
                        ) {
                            val error = e?.message ?: "网络联接失败！"
                            callback.onError(url, error)
                            startNextTask(url)
                            HiidoReport.reportTaskFail(true)
                        }

                        override fun onResponse(response: IResponse<InputStream>) {
                            var inputStream: InputStream? = null
                            var fileOutputStream: BufferedOutputStream? = null
                            val byteArray = ByteArray(BUFFER)
                            try {
                                KLog.e("Download:", "code:${response.statusCode}")
                                if (!HttpUtil.checkStatusCode(response.statusCode)) {
                                    callback.onError(
                                        url,
                                        "网络情况异常，http Status Code:${response.statusCode}"
                                    )
                                    startNextTask(url)
                                    return
                                }
                                // This is null when the header is absent. The body is still saved,
                                // but no progress is reported.
                                val totalSize = response.getHeader("content-length")?.toLong()

                                inputStream = response.getResult()
                                var len: Int
                                var progress = 0L
                                // Opened only after the status check passes, so a rejected
                                // response leaves an existing temporary file untouched.
                                fileOutputStream = BufferedOutputStream(FileOutputStream(tmpFile))
                                while (inputStream?.read(byteArray, 0, BUFFER)
                                        .apply {
                                            len = this ?: 0
                                        } != -1
                                ) {
                                    // As in the resume path, the partial file is kept, no callback
                                    // method is called, and finally closes the streams.
                                    if (it.isCanceled) {
                                        startNextTask(url)
                                        return
                                    }
                                    fileOutputStream.write(byteArray, 0, len)
                                    progress += len
                                    // For example, 512 of 2048 bytes gives 100 * 512 / 2048 = 25.
                                    if (totalSize != null && totalSize != 0L) {
                                        callback.onProgress(
                                            url,
                                            (100 * progress / totalSize).toInt()
                                        )
                                    }
                                }

                            } catch (e: Throwable) {
                                // An empty message is sent when the exception carries none. The
                                // rename is skipped, so only the temporary file remains.
                                callback.onError(
                                    url,
                                    e.message ?: ""
                                )
                                startNextTask(url)
                                return

                            } finally {
                                inputStream?.close()
                                fileOutputStream?.close()
                            }
                            // Closing the BufferedOutputStream in finally flushed its buffer, so
                            // the renamed file has the full content.
                            tmpFile.renameTo(File(filePath))
                            callback.onSuccess(url, filePath)
                            startNextTask(url)
                            HiidoReport.reportTaskSuc(true)
                        }
                    })
                    requestQueue[url] = it
                }
            }
        }
    }

    /**
     * Frees the finished url's slot, then takes the head of the HIGH list, then MIDDLE, then the
     * plain list. The dequeued task goes through startDownLoad again, so it is parked again if
     * five requests are still registered. When all three lists are empty, removeAt(0) throws, and
     * the catch only logs it, so nothing starts.
     */
    internal fun startNextTask(url: String) {
        requestQueue.remove(url)
        try {
            when {
                waitingQueueHighPri.size > 0 -> {
                    val task = waitingQueueHighPri.removeAt(0)
                    startDownLoad(task)
                }
                waitingQueuePriority.size > 0 -> {
                    val task = waitingQueuePriority.removeAt(0)
                    startDownLoad(task)
                }
                else -> {
                    val task = waitingQueue.removeAt(0)
                    startDownLoad(task)
                }
            }
        } catch (e: Throwable) {
            KLog.e(TAG, e.message ?: "")
        }
    }

    /**
     * Returns true for any non-null task, whether or not it is running. Only requestQueue is
     * touched, so a task parked in a waiting list stays there and will still start later.
     */
    fun cancelTask(task: FileTransferTask?): Boolean {
        if (task != null) {
            requestQueue[task.url]?.cancel()
            requestQueue.remove(task.url)
            return true
        }
        return false
    }

    /**
     * Builds the same path, separator, name and ".tmp" suffix that the downloads write to. It
     * deletes only a regular file and ignores a missing one.
     */
    fun deleteTempFile(path: String, fileName: String) {
        val filePath = path + File.separator + fileName
        val file = File("$filePath.tmp")
        if (file.exists() && file.isFile) {
            file.delete()
        }
    }

    /**
     * Returns false only when the task or its downloadInfo is null, and parked tasks also return
     * true. With five requests registered, a sixth task is parked by its priority instead of
     * started.
     */
    fun startDownLoad(task: FileTransferTask?): Boolean {
        if (task != null && task.downloadInfo != null) {
            val info = task.downloadInfo
            if (requestQueue.size >= SAME_TIME_LOAD) {
                val level = task.downloadInfo?.priority
                when {
                    level == Prioritylevel.MIDDLE -> {
                        waitingQueuePriority.add(task)
                    }
                    level == Prioritylevel.HIGH -> {
                        waitingQueueHighPri.add(task)
                    }
                    else -> {
                        waitingQueue.add(task)
                    }
                }
                return true
            }
            KLog.d(TAG, "start task ====== ")
            // isContinuing chooses between a fresh download and a ranged resume; either !! throws
            // NullPointerException if its value is null.
            if (!info!!.isContinuing!!) {
                KLog.d(TAG, "start download--------${task.downloadInfo?.isContinuing}")
                downloadRequest(info)
            } else
                downloadContinueRequest(info)
            return true
        }
        return false
    }


    companion object {
        private var TAG = "DownloadRequestManager"
        /**
         * Suffix of the in-progress file; deleteTempFile uses the same text as a literal.
         */
        private const val TMP = ".tmp"
        /**
         * Each read asks for at most this many bytes, and every chunk read triggers one progress
         * callback when a total is known.
         */
        private const val BUFFER = 2048
        /**
         * Limit on entries in requestQueue; at this count startDownLoad parks new tasks instead of
         * starting them.
         */
        private const val SAME_TIME_LOAD = 5
    }
}
