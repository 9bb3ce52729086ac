/*
 * Holds one video push entry as five nullable strings: title, subtitle, cover picture, button text
 * and action. Gson fills them from the matching JSON keys, and the class is Serializable. equals
 * and hashCode use all five fields, with a null matching only a null and hashing as 0.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class VideoPushMsg : Serializable {
    companion object {
        private const val serialVersionUID = -82L
    }

    @SerializedName("title")
    var title: String? = null

    @SerializedName("subTitle")
    var subTitle: String? = null

    @SerializedName("coverPic")
    var coverPic: String? = null

    @SerializedName("btnText")
    var btnText: String? = null

    @SerializedName("action")
    var action: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoPushMsg) return false
        if (title != other.title) return false
        if (subTitle != other.subTitle) return false
        if (coverPic != other.coverPic) return false
        if (btnText != other.btnText) return false
        if (action != other.action) return false
        return true
    }

    override fun hashCode(): Int {
        // Order matters: with only action set to "a", the hash is 97, because the last field is
        // added after the final multiply, while with only title set to "a" it is 97·31⁴.
        var result = title?.hashCode() ?: 0
        result = 31 * result + (subTitle?.hashCode() ?: 0)
        result = 31 * result + (coverPic?.hashCode() ?: 0)
        result = 31 * result + (btnText?.hashCode() ?: 0)
        result = 31 * result + (action?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VideoPushMsg(title=$title, subTitle=$subTitle, coverPic=$coverPic, btnText=$btnText, action=$action)"
    }

}
