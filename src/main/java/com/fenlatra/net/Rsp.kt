/*
 * A generic response envelope that Gson maps from the code, msg, data, nextId and err keys, where
 * err shares the data type T.
 */
package com.fenlatra.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Rsp<T>(
    @SerializedName("code")
    val code: Int = -1,
    @SerializedName("msg")
    val msg: String = "",
    @SerializedName("data")
    val data: T? = null,
    @SerializedName("nextId")
    val nextId: Long = -1L,
    @SerializedName("err")
    val err: T? = null
)
