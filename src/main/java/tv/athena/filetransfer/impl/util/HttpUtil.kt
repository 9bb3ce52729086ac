/*
 * Tells whether an HTTP status code is in the 2xx range.
 */
package tv.athena.filetransfer.impl.util

object HttpUtil {
    /**
     * 判断是否成功
     */
    fun checkStatusCode(code: Int): Boolean {
        return code in 200..299
    }

}
