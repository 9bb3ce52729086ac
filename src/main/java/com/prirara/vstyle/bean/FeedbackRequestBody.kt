/*
 * Describes the feedback request body for Gson, which maps each nullable field to a snake_case
 * JSON key. With Gson's default settings, null fields are left out of the JSON. @Keep keeps the
 * class through code shrinking.
 */
package com.prirara.vstyle.bean

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

@Keep
data class FeedbackRequestBody(
    @SerializedName("content")
    val content: String?,

    @SerializedName("user_id")
    val user_id: Int?,

    @SerializedName("phone")
    val phone: String?,

    @SerializedName("email")
    val email: String?,

    @SerializedName("screen")
    val screen: String?,

    @SerializedName("images")
    val images: ArrayList<String>?,

    @SerializedName("log_url")
    val log_url: String?,
)
