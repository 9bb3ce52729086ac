/*
 * Wraps another request body so that upload progress is reported while it is written. Content type
 * and length come straight from the wrapped body. writeTo places a counting ForwardingSink between
 * the wrapped body and the real sink. Every chunk that passes through that sink updates a running
 * byte total, and the total is sent to the listener along with the content length.
 */
package tv.athena.http

import android.util.Log
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer
import tv.athena.http.api.callback.IProgressListener

class ProgressRequestBody(var requestBody: RequestBody,var callback: IProgressListener?) : RequestBody() {

    private var bufferedSink : BufferedSink? = null

    /**
     * The counters live in each wrapper, so every writeTo counts from zero. The content length is
     * read on the first write. It is read again only while it is still 0, so a -1 result (unknown
     * length) is kept. A 1000-byte body sent in chunks of 400 and 600 reports (1000, 400) and then
     * (1000, 1000).
     */
    private fun sink(sink: Sink): Sink {
        return object : ForwardingSink(sink) {
            var bytesWritten = 0L
            var contentLength = 0L
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                if (contentLength == 0L) {
                    contentLength = contentLength();
                    Log.d("ProgressRequestBody","ProgressRequestBody contentLength : "+contentLength)
                }
                bytesWritten += byteCount
                callback?.onProgressChange(contentLength, bytesWritten)
            }
        }
    }

    override fun contentLength(): Long {
        return requestBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return requestBody.contentType()
    }

    override fun writeTo(sink: BufferedSink) {
        // Each call writes to the sink it is given, as a retry or a second write brings a new one.
        bufferedSink = sink(sink).buffer()
        requestBody.writeTo(bufferedSink!!)
        // Bytes left in the buffer reach the counting sink only when they are emitted, so without
        // this flush the last progress update could be missing.
        bufferedSink?.flush()
    }
}
