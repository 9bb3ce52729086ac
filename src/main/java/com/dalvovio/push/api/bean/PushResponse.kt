/*
 * Holds a push reply with a numeric code and a message.
 */
package com.dalvovio.push.api.bean

import androidx.annotation.Keep

@Keep
data class PushResponse(
    val code: Int,
    val msg: String
)
