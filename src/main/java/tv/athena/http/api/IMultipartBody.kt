/*
 * Describes one file part of a multipart upload by MIME type, field name, file and optional file
 * name, plus common multipart subtype strings.
 */
package tv.athena.http.api

import java.io.File

interface IMultipartBody {

    companion object {
        const val FORM = "multipart/form-data"
        const val MIXED = "multipart/mixed"
        const val ALTERNATIVE = "multipart/alternative"
        const val DIGEST = "multipart/digest"
        const val PARALLEL = "multipart/parallel"
    }

    fun getMimeType(): String

    fun getName(): String

    fun getFile(): File

    fun getFileName(): String?
}
