/*
 * Bundles what one OSS upload needs: bucket, object key, local file, reported url and client.
 */
package com.dralavo.storage.upload.aliyun

import com.alibaba.sdk.android.oss.OSS

data class AliyunUploadRequest(
    val url: String,
    val objectName: String,
    val uploadFilePath: String,
    val bucketName: String,
    val oss: OSS
)
