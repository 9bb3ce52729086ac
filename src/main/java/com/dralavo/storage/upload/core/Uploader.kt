/*
 * Upload contract: both methods turn a local file path into a Stream of UploadProgress events.
 */
package com.dralavo.storage.upload.core

import reactive.Stream

import androidx.annotation.Keep

import uploadmodel.UploadProgress

@Keep
interface Uploader {

    fun uploadFile(filePath: String): Stream<UploadProgress>
    fun uploadFileWithProgress(filePath: String): Stream<UploadProgress>
}
