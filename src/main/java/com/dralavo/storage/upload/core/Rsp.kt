/*
 * Generic JSON response envelope matched to keys by SerializedName; its defaults are code -1,
 * empty msg, null data and nextId -1.
 */
package com.dralavo.storage.upload.core

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class Rsp<T>(
    @SerializedName("code")
    val code: Int = -1,
    @SerializedName("msg")
    val msg: String? = "",
    @SerializedName("data")
    val data: T? = null,
    @SerializedName("nextId")
    val nextId: Long = -1L,
)
