/*
 * Uploads one local file to an OSS bucket with a one-year cache header and reports only the
 * outcome. On success it sends an UploadProgress carrying the file path and url; on failure it
 * sends an exception. Unlike the progress variant, it registers no progress callback. upload
 * stores the callback, and cancel stops the async request if upload has started.
 */
package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

import uploadtask.UploadTask
import uploadtask.UploadTask.UploadCallback

import uploadmodel.UploadProgress

internal class AliyunUploadTask(
    private val mRequest: AliyunUploadRequest
) : UploadTask<UploadProgress> {

    /**
     * Set by upload and null before that, so cancel is then a no-op.
     */
    private var task: OSSAsyncTask<*>? = null
    private var callback: UploadCallback<UploadProgress>? = null

    override fun upload(callback: UploadCallback<UploadProgress>) {
        this.callback = callback
        mRequest.oss.let {
            val putObjectRequest = PutObjectRequest(
                mRequest.bucketName,
                mRequest.objectName,
                mRequest.uploadFilePath
            )
            val objectMetadata = ObjectMetadata()
            // 31536000 seconds gives 365 days of caching for the uploaded object.
            objectMetadata.cacheControl = "public,max-age=31536000"
            putObjectRequest.metadata = objectMetadata
            task = it.asyncPutObject(
                putObjectRequest,
                object : OSSCompletedCallback<PutObjectRequest?, PutObjectResult?> {
                    override fun onSuccess(
                        request: PutObjectRequest?,
                        result: PutObjectResult?
                    ) {
                        // Only path and url are set; the other UploadProgress fields keep their
                        // defaults.
                        this@AliyunUploadTask.callback?.onSuccess(
                            UploadProgress(
                                filePath = this@AliyunUploadTask.mRequest.uploadFilePath,
                                url = this@AliyunUploadTask.mRequest.url
                            )
                        )
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Client exception first, then service exception, else a generic
                        // RuntimeException.
                        this@AliyunUploadTask.callback?.onFailure(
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
