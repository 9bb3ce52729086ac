/*
 * Pairs a user's push token with the platform and device info.
 */
package com.dalvovio.push.bean

import androidx.annotation.Keep

@Keep
data class PushTokenData(
    val userId: UserId,
    val platform: Int,
    val token: String,//推送token
    val mobileInfo: String //手机设备信息
)
