/*
 * Carries one screen push: video and material entry lists, an optional picture-text entry, ids,
 * and display, channel and upload settings, each filled by Gson from its annotated key. showed and
 * receivedTime carry no SerializedName and start as false and 0. equals and hashCode cover every
 * field, including these two. Marking a message as shown or stamping its receive time therefore
 * changes its equality and hash, so don't mutate an instance while it sits in a HashSet or serves
 * as a HashMap key.
 */
package com.melvirex.vfly.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ScreenPushMsg : Serializable {
    companion object {
        private const val serialVersionUID = -32L
    }

    @SerializedName("videoPushMsgList")
    var videoPushMsgList: List<VideoPushMsg>? = null

    @SerializedName("materialPushMsgList")
    var materialPushMsgList: List<MaterialPushMsg>? = null

    @SerializedName("picTextPushMsg")
    var picTextPushMsg: PicTextPushMsg? = null

    @SerializedName("msgId")
    var msgId: Long = 0

    @SerializedName("pushId")
    var pushId: Long = 0

    @SerializedName("showType")
    var showType = 0

    var showed = false

    var receivedTime: Long = 0

    @SerializedName("channelType")
    var channelType: String? = null

    @SerializedName("uploadPush")
    var uploadPush = 0

    @SerializedName("styleType")
    var styleType = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScreenPushMsg) return false
        if (msgId != other.msgId) return false
        if (pushId != other.pushId) return false
        if (showType != other.showType) return false
        if (showed != other.showed) return false
        if (receivedTime != other.receivedTime) return false
        if (channelType != other.channelType) return false
        if (uploadPush != other.uploadPush) return false
        if (styleType != other.styleType) return false
        // List equality compares elements in order using VideoPushMsg and MaterialPushMsg equals,
        // so the same entries in another order make two messages unequal.
        if (videoPushMsgList != other.videoPushMsgList) return false
        if (materialPushMsgList != other.materialPushMsgList) return false
        if (picTextPushMsg != other.picTextPushMsg) return false
        return true
    }

    override fun hashCode(): Int {
        // Long.hashCode xors the two 32-bit halves together, so msgId 5 contributes 5 and high
        // bits still affect the result.
        var result = msgId.hashCode()
        result = 31 * result + pushId.hashCode()
        result = 31 * result + showType
        result = 31 * result + (if (showed) 1 else 0)
        result = 31 * result + receivedTime.hashCode()
        result = 31 * result + (channelType?.hashCode() ?: 0)
        result = 31 * result + uploadPush
        result = 31 * result + styleType.hashCode()
        result = 31 * result + (videoPushMsgList?.hashCode() ?: 0)
        result = 31 * result + (materialPushMsgList?.hashCode() ?: 0)
        result = 31 * result + (picTextPushMsg?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "ScreenPushMsg(msgId=$msgId, pushId=$pushId, showType=$showType, showed=$showed, receivedTime=$receivedTime, channelType=$channelType, uploadPush=$uploadPush, styleType=$styleType, videoPushMsgList=$videoPushMsgList, materialPushMsgList=$materialPushMsgList, picTextPushMsg=$picTextPushMsg)"
    }
}
