/*
 * Holds one picture-and-text push entry as four nullable strings: title, subtitle, cover picture
 * and action. Gson fills them from the matching keys, and the class is Serializable. equals and
 * hashCode use all four fields and treat a null as equal to null and as hash 0.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class PicTextPushMsg : Serializable {
    companion object {
        private const val serialVersionUID = -9L
    }

    @SerializedName("title")
    var title: String? = null

    @SerializedName("subTitle")
    var subTitle: String? = null

    @SerializedName("coverPic")
    var coverPic: String? = null

    @SerializedName("action")
    var action: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PicTextPushMsg) return false
        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (coverPic != other.coverPic) return false
        if (action != other.action) return false
        return true
    }

    override fun hashCode(): Int {
        // With only title set to "a" (hash 97), the three later multiplies give 97·31³ =
        // 2,889,727.
        var result = title?.hashCode() ?: 0
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (coverPic?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PicTextPushMsg(title=$title, subTitle=$subTitle, coverPic=$coverPic, action=$action)"
    }
}
