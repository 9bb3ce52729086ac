/*
 * Signals a failed STS token fetch in AliyunUploader, carrying the response code.
 */
package com.dralavo.storage.upload.aliyun

class UploadException(msg: String): Exception(msg) {

}
