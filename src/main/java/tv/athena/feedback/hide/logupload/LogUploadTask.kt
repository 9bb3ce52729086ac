/*
 * execute runs pack as a background coroutine task and hands the zip path to upload on the same
 * background context. A null path or any packing error ends as CollectLogFail. upload builds one
 * POST through the IHttpService from Axis, adds a progress listener and enqueues it. A missing url
 * or request, or a transport failure, ends as UploadFail.
 */
package tv.athena.feedback.hide.logupload

import android.util.Base64
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.core.axis.Axis
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.api.FeedbackData.FeedbackStatusListener.FailReason
import tv.athena.feedback.hide.common.Util
import tv.athena.http.RequestImpl
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.MultipartBody
import tv.athena.http.api.callback.ICallback
import tv.athena.http.api.callback.IProgressListener
import tv.athena.klog.api.KLog
import tv.athena.util.RuntimeInfo
import tv.athena.util.taskexecutor.CoroutinesTask

/**
 * Uploads one feedback: the logs under its log folders and its own log files, packed into one zip
 * by LogUploadUtil, posted with its fields and pictures to its upload url, as a multipart form or,
 * for content type 2, as JSON. Its listener hears the progress, the end or why it failed.
 */
class LogUploadTask(private val feedbackData: FeedbackData) {
    val TAG = "LogUploadTask"

    companion object {
        /** What one upload's zip may take, in MiB; the logs packed into it may take ten times that. */
        const val COMPRESS_SIZE = 5
        /**
         * Only this exact string picks the JSON body; any other value, null included, sends
         * multipart.
         */
        private const val CONTENT_TYPE_JSON = "2"
    }

    fun execute() {
        // The response also stays in the background, since upload reads whole files and may
        // Base64-encode them.
        CoroutinesTask { pack() }
            .runOn(CoroutinesTask.BG)
            .responseOn(CoroutinesTask.BG)
            .onResponse { zip -> if (zip == null) fail(FailReason.CollectLogFail) else upload(File(zip)) }
            .onError { fail(FailReason.CollectLogFail) }
            .run()
    }

    private fun pack(): String? {
        val dir = File(RuntimeInfo.sAppContext.cacheDir, "feedback")
        // walk also descends into subfolders, so nested files under a log folder are packed; the
        // custom list is added as given, with no check here.
        val logs = feedbackData.externPathlist.orEmpty().flatMap { root -> root.walk().filter { it.isFile }.toList() } +
            feedbackData.customPathlist.orEmpty()
        // Work files live in the app cache's feedback folder, under unzip and zip.
        return LogUploadUtil.collectLogBySize(File(dir, "unzip").path, logs.toTypedArray(), File(dir, "zip").path)
    }

    private fun upload(zip: File) {
        val url = feedbackData.uploadUrl
        @Suppress("UNCHECKED_CAST")
        val request = Axis.getService(IHttpService::class.java)?.buildRequest(String::class.java) as? RequestImpl<String>
        // A missing service, or a request that is not a RequestImpl, gives null and fails without
        // sending.
        if (url == null || request == null) {
            return fail(FailReason.UploadFail)
        }
        val fields = mapOf(
            "appId" to feedbackData.appId, "uid" to feedbackData.uid, "marketChannel" to feedbackData.marketChannel,
            "contactInfo" to feedbackData.contactInfo, "guid" to feedbackData.guid, "yyId" to feedbackData.yyId,
            "feedbackMsg" to feedbackData.feedbackMsg, "country" to Util.getSysCountry()
        )
        // Picture paths that are not existing plain files are dropped.
        val images = feedbackData.imagePathlist.orEmpty().map { File(it) }.filter { it.isFile }
        request.setUrl(url).setMethod("POST")
        if (feedbackData.contentType == CONTENT_TYPE_JSON) {
            // NO_WRAP keeps each Base64 value free of line breaks; each file is read whole into
            // memory first.
            fun encode(file: File) = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            request.setBody(JSONObject(fields).put("log", encode(zip)).put("images", JSONArray(images.map { encode(it) })))
        } else {
            // Text fields become form params, the zip becomes one log part, and each picture
            // becomes its own image part.
            request.setMultiPartType("multipart/form-data").addHttpParams(fields)
            request.addMultipartBody(MultipartBody("application/zip", "log", zip.name, zip))
            images.forEach { request.addMultipartBody(MultipartBody("image/*", "image", it.name, it)) }
        }
        request.setProgressListener(object : IProgressListener {
            override fun onProgressChange(contentLength: Long, bytesWritten: Long) {
                // Unknown lengths of 0 or less give no progress; otherwise 2,500,000 of 10,000,000
                // bytes gives 25.
                if (contentLength > 0) {
                    feedbackData.statusListener?.onProgressChange((bytesWritten * 100 / contentLength).toInt())
                }
            }
        })
        request.enqueue(object : ICallback<String> {
            override fun onResponse(response: IResponse<String>) {
                // The zip is deleted only on a response; after a failure it stays in the cache.
                zip.delete()
                KLog.i(TAG, "feedback uploaded")
                feedbackData.statusListener?.onComplete()
            }

            override fun onFailure(request: IRequest<String>, throwable: Throwable?) {
                KLog.e(TAG, "feedback upload failed", throwable)
                fail(FailReason.UploadFail)
            }
        })
    }

    /**
     * Nothing is retried; the reason goes to the listener, if one is set.
     */
    private fun fail(reason: FailReason) {
        feedbackData.statusListener?.onFailure(reason)
    }
}
