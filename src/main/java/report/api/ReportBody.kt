/*
 * Generic Gson envelope for a report that holds an event name, timestamp, nonce and signature
 * alongside a typed data payload; any field may be null.
 */
package report.api

import com.google.errorprone.annotations.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ReportBody<T>(
    @SerializedName("event")
    val event: String?,

    @SerializedName("timestamp")
    val timestamp: Long?,

    @SerializedName("nonce")
    val nonce: String?,

    @SerializedName("signature")
    val signature: String?,

    @SerializedName("data")
    val data: T?,
)
