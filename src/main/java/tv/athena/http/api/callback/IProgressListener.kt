/*
 * Receives progress as a pair: total length and bytes written so far.
 */
package tv.athena.http.api.callback

/**
 * Told, as a body is written, how many of its bytes are out.
 */
interface IProgressListener {
    fun onProgressChange(contentLength: Long, bytesWritten: Long)
}
