/*
 * Uploads one local file to an OSS bucket with a one-year cache header and reports progress to a
 * ProgressUploadCallback. The SDK progress callback stores each snapshot in progress and forwards
 * only unfinished ones. onSuccess then builds the final event from the stored total and sends
 * onProgress followed by onComplete, while failures go to onError. upload stores the callback in a
 * field, and cancel acts only on the task that upload started.
 */
package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

import uploadtask.ProgressUploadTask
import uploadtask.ProgressUploadTask.ProgressUploadCallback

import uploadmodel.UploadProgress

internal class AliyunProgressUploadTask(
    private val mRequest: AliyunUploadRequest
) : ProgressUploadTask<UploadProgress> {

    /**
     * Null until upload runs, so cancel before upload does nothing.
     */
    private var task: OSSAsyncTask<*>? = null
    private var callback: ProgressUploadCallback<UploadProgress>? = null
    /**
     * Last snapshot from the SDK progress callback; onSuccess reads it to choose the final event's
     * totals.
     */
    private var progress: UploadProgress? = null

    override fun upload(callback: ProgressUploadCallback<UploadProgress>) {
        this.callback = callback
        mRequest.oss.let {
            val putObjectRequest = PutObjectRequest(
                mRequest.bucketName,
                mRequest.objectName,
                mRequest.uploadFilePath
            )
            val objectMetadata = ObjectMetadata()
            // 31536000 seconds is 365 days, so clients and caches may keep the uploaded object for
            // a year.
            objectMetadata.cacheControl = "public,max-age=31536000"
            putObjectRequest.metadata = objectMetadata
            // isSuccess turns true once currentSize reaches totalSize. For example, 500 of 1000 is
            // forwarded, while 1000 of 1000 is only stored, since onSuccess sends the finished
            // event.
            putObjectRequest.setProgressCallback { request: PutObjectRequest?, currentSize: Long, totalSize: Long ->
                val progress = UploadProgress(
                    filePath = this@AliyunProgressUploadTask.mRequest.uploadFilePath,
                    url = this@AliyunProgressUploadTask.mRequest.url,
                    isSuccess = currentSize >= totalSize,
                    current = currentSize,
                    total = totalSize
                )
                this@AliyunProgressUploadTask.progress = progress
                if (currentSize < totalSize) {
                    this@AliyunProgressUploadTask.callback?.onProgress(progress)
                }
            }
            task = it.asyncPutObject(
                putObjectRequest,
                object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult?
                    ) {
                        // Without any progress report the result is emitted as not finished
                        val progress = if (this@AliyunProgressUploadTask.progress == null) {
                            UploadProgress(
                                filePath = this@AliyunProgressUploadTask.mRequest.uploadFilePath,
                                url = this@AliyunProgressUploadTask.mRequest.url
                            )
                        } else {
                            // Reports the upload as complete at the last seen total; a last
                            // snapshot of 1000 of 1000 yields current 1000 and total 1000.
                            val total = this@AliyunProgressUploadTask.progress?.total ?: 0L
                            UploadProgress(
                                filePath = this@AliyunProgressUploadTask.mRequest.uploadFilePath,
                                url = this@AliyunProgressUploadTask.mRequest.url,
                                isSuccess = true,
                                current = total,
                                total = total
                            )
                        }
                        // The final progress event is sent before onComplete, so listeners receive
                        // it before completion.
                        this@AliyunProgressUploadTask.callback?.onProgress(progress)
                        this@AliyunProgressUploadTask.callback?.onComplete()
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Uses the client exception first, then the service exception, and falls
                        // back to a generic RuntimeException when both are null.
                        this@AliyunProgressUploadTask.callback?.onError(
                            clientException
                                ?: serviceException
                                ?: RuntimeException("upload file fail")
                        )
                    }
                })
        }
    }

    override fun cancel() {
        task?.cancel()
    }

}
