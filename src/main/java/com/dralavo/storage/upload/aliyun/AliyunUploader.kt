/*
 * Uploads a local file to object storage in two stages. First it posts a signed request to
 * StsTokenApi for temporary STS credentials plus a server-assigned bucket, endpoint and object
 * key. Then it hands those credentials to the shared OSS client and starts an upload task. The two
 * public methods take the same path and differ only in the task they start. The client, credential
 * provider and endpoint are shared by all calls, and the synchronized initOss rebuilds them only
 * when the credentials or endpoint change. The StsTokenApi proxy is built lazily from StorageEnv's
 * Retrofit on first use.
 */
package com.dralavo.storage.upload.aliyun

import a7.j
import android.text.TextUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.dralavo.commonutil.util.MD5
import com.dralavo.storage.upload.core.Uploader
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import storage.StorageEnv
import storage.UploadProgress
import tasks.UploadTasks
import java.util.HashMap
import java.util.Locale
import java.util.Random

/**
 * 阿里云文件上传接口
 */
object AliyunUploader : Uploader {

    /**
     * OSS SDK logging is turned on once, when the object is first initialized.
     */
    init {
        OSSLog.enableLog()
    }

    /**
     * The default Kotlin lazy is synchronized, so the Retrofit proxy is created once, on the first
     * upload, not at object init.
     */
    private val ossServerLazy = lazy {
        StorageEnv.instance.getRetrofit().create(StsTokenApi::class.java)
    }

    /**
     * These are written only inside initOss, which every upload calls before it reads ossClient.
     */
    private lateinit var ossClient: OSS
    private lateinit var tokenProvider: OSSStsTokenCredentialProvider
    private lateinit var endPoint: String

    @Synchronized
    private fun initOss(accessKeyId: String, accessKeySecret: String, securityToken: String, endpoint: String) {
        var needInit = true
        // On the first call the lateinit fields are unset, so the client is always built then;
        // later calls reuse it when all four values match.
        if (this::tokenProvider.isInitialized && this::endPoint.isInitialized) {
            if (tokenProvider.accessKeyId == accessKeyId && tokenProvider.secretKeyId == accessKeySecret && tokenProvider.securityToken == securityToken && endPoint == endpoint) {
                needInit = false
            }
        }
        if (needInit) {
            tokenProvider = OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
            endPoint = endpoint

            val conf = ClientConfiguration()
            conf.connectionTimeout = 60 * 1000 // 连接超时
            conf.socketTimeout = 60 * 1000 // socket超时
            conf.maxConcurrentRequest = 5 // 最大并发请求数
            conf.maxErrorRetry = 2 // 失败后最大重试次数

            val context = StorageEnv.instance.getContext()
            ossClient = OSSClient(context, endpoint, tokenProvider, conf)
        }
    }

    private fun buildObjectKey(filePath: String, objectName: String): String {
        // Example: "a/photo.jpeg" yields ".jpeg" (5 chars, kept), so the key becomes objectName +
        // ".jpeg"; "a/file.backup" yields ".backup" (7 chars), so no suffix is added.
        val dotIndex = filePath.lastIndexOf(".")
        val suffix = if (dotIndex != -1) {
            val suffix = filePath.substring(dotIndex)
            if ((!TextUtils.isEmpty(suffix)) && suffix.length <= 5) {
                suffix
            } else {
                ""
            }
        } else {
            ""
        }
        return objectName + suffix
    }

    private fun getOssServer(): StsTokenApi {
        return ossServerLazy.value
    }

    override fun uploadFile(filePath: String): j<UploadProgress> {
        val map = HashMap<String, Any>()
        val platform = "adr"
        // Seconds, not milliseconds: 12,345,678 ms becomes 12345.
        val ts = System.currentTimeMillis() / 1000
        val nonce = Random().nextInt(1000000).toString()
        val event = "STSToken"
        // The signature is the MD5 of lowercase platform, event, nonce and ts joined in that
        // order; for nonce "42" and ts 12345 the input ends with "STSToken4212345".
        val signature = MD5.md5(platform.toLowerCase(Locale.ROOT) + event + nonce + ts + "")
        map["event"] = event
        map["signature"] = signature
        map["timestamp"] = ts
        map["nonce"] = nonce

        val body = RequestBody.create(
            MediaType.parse("application/json;charset=utf-8"),
            Gson().toJson(map)
        )

        // The block passed to k checks the token response and turns it into an
        // AliyunUploadRequest, and the block passed to f starts the upload task with it.
        return getOssServer().getStsToken(body).k { wupResult ->
            if (wupResult.code < 0 || wupResult.data == null) {
                throw UploadException("getSTS fail code=${wupResult.code}")
            }
            val result = wupResult.data!!
            val accessKeyId = result.info.access_key_id
            val accessKeySecret = result.info.access_key_secret
            val securityToken = result.info.security_token
            val endpoint = result.endpoint

            // This runs before the request is built, so the ossClient passed into
            // AliyunUploadRequest is initialized and matches these credentials.
            initOss(accessKeyId, accessKeySecret, securityToken, endpoint)

            val objectName = buildObjectKey(filePath, result.object_key)
            // 保证服务器地址与对象名之间有"/"
            val objectUrl = if (result.server_name.endsWith("/")) {
                // Example: server_name "srv/" or "srv" with objectName "k.png" both give
                // "srv/k.png".
                result.server_name + objectName
            } else {
                result.server_name + "/" + objectName
            }
            val uploadRequest = AliyunUploadRequest(objectUrl, objectName, filePath, result.bucket_name, ossClient)
            uploadRequest
        }.f { uploadRequest ->
            UploadTasks.start(AliyunUploadTask(uploadRequest))
        }
    }

    /**
     * Signs and fetches STS credentials exactly as uploadFile does, but starts an
     * AliyunProgressUploadTask through UploadTasks.startWithProgress.
     */
    override fun uploadFileWithProgress(filePath: String): j<UploadProgress> {
        val map = HashMap<String, Any>()
        val platform = "adr"
        val ts = System.currentTimeMillis() / 1000
        val nonce = Random().nextInt(1000000).toString()
        val event = "STSToken"
        val signature = MD5.md5(platform.toLowerCase(Locale.ROOT) + event + nonce + ts + "")
        map["event"] = event
        map["signature"] = signature
        map["timestamp"] = ts
        map["nonce"] = nonce

        val body = RequestBody.create(
            MediaType.parse("application/json;charset=utf-8"),
            Gson().toJson(map)
        )

        return getOssServer().getStsToken(body).k { wupResult ->
            if (wupResult.code < 0 || wupResult.data == null) {
                throw UploadException("getSTS fail code=${wupResult.code}")
            }
            val result = wupResult.data!!
            val accessKeyId = result.info.access_key_id
            val accessKeySecret = result.info.access_key_secret
            val securityToken = result.info.security_token
            val endpoint = result.endpoint

            initOss(accessKeyId, accessKeySecret, securityToken, endpoint)

            val objectName = buildObjectKey(filePath, result.object_key)
            // 保证服务器地址与对象名之间有"/"
            val objectUrl = if (result.server_name.endsWith("/")) {
                result.server_name + objectName
            } else {
                result.server_name + "/" + objectName
            }
            val uploadRequest = AliyunUploadRequest(objectUrl, objectName, filePath, result.bucket_name, ossClient)
            uploadRequest
        }.f { uploadRequest ->
            UploadTasks.startWithProgress(AliyunProgressUploadTask(uploadRequest))
        }
    }
}
