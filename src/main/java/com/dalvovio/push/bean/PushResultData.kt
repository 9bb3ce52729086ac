/*
 * Holds a push result for one user, platform, pushid and type.
 */
package com.dalvovio.push.bean

import androidx.annotation.Keep

@Keep
data class PushResultData(
    val userId: UserId,
    val platform: Int,
    val pushid: Long,
    val type: Int
)
