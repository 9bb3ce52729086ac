/*
 * Holds one feedback submission: identity strings, the message, contact info, image and log file
 * lists, upload settings and a status listener. The nested Builder fills a single instance, and
 * its string setters skip null or empty input, so the string fields keep their defaults. The
 * defaults are "" for the plain strings and null for contentType and uploadUrl. The list and
 * listener setters assign whatever they are given. create hands back that same instance, so the
 * Builder and the result share state.
 */
package tv.athena.feedback.api

import android.text.TextUtils
import java.io.File

/**
 * @Description: 数据来源
 *
 */
class FeedbackData {

    //app 渠道
    var appId = ""

    //用户id
    var uid = ""

    //主渠道
    var marketChannel = ""

    //联系方式：邮箱/电话
    var contactInfo = ""

    //设备唯一id
    var guid = ""

    // 用户账号
    var yyId = ""

    //反馈内容
    var feedbackMsg = ""

    //图片路径(各端OS自定义，各端自行处理上传路径)
    var imagePathlist: List<String>? = null

    //日志路径：只需要外层配置日志根目录
    var externPathlist: List<File>? = null

    //自定义日志路径
    var customPathlist: List<File>? = null

    /*服务器接收内容类型（Content-Type），目前支持1,2：
  1:multipart/form-data  以流的形式提交
  2:application/json       以json文件形式提交*/
    var contentType:String? = null

    //服务器上传路径：
    var uploadUrl:String? = null

    /**
     * 状态监听回调
     *
     */
    var statusListener: FeedbackStatusListener? = null

    /**
     * Lets the caller follow one submission through its progress updates, completion or failure;
     * FailReason tells log collection failures apart from upload failures.
     */
    interface FeedbackStatusListener {
        enum class FailReason{
            CollectLogFail,
            UploadFail
        }
        fun onFailure(reason:FailReason)
        fun onProgressChange(progress:Int)
        fun onComplete()
    }

    class Builder {

        private val feedbackData = FeedbackData()
        /**
         * uid is always stored as its decimal string, for example 42L becomes "42", while an empty
         * appId or feedbackMsg leaves the field as "".
         */
        constructor(appId: String, uid: Long, feedbackMsg: String) {
            if (!TextUtils.isEmpty(appId)) {
                feedbackData.appId = appId
            }
            feedbackData.uid = uid.toString()

            if (!TextUtils.isEmpty(feedbackMsg)) {
                feedbackData.feedbackMsg = feedbackMsg
            }
        }

        fun setYYId(yyId: String?): Builder {
            if (!TextUtils.isEmpty(yyId)) {
                // The non-null assertion cannot throw here, because TextUtils.isEmpty returns true
                // for null, so this branch only runs for non-empty text.
                feedbackData.yyId = yyId!!
            }

            return this
        }

        fun setGuid(guid: String?): Builder {
            if (!TextUtils.isEmpty(guid)) {
                feedbackData.guid = guid!!
            }

            return this
        }

        fun setMarketChannel(marketChannel: String?): Builder {
            if (!TextUtils.isEmpty(marketChannel)) {
                feedbackData.marketChannel = marketChannel!!
            }

            return this
        }

        fun setContactInfo(contactName: String?): Builder {
            if (!TextUtils.isEmpty(contactName)) {
                feedbackData.contactInfo = contactName!!
            }

            return this
        }

        fun setExternPathlist(externPathlist: List<File>): Builder {
            feedbackData.externPathlist = externPathlist
            return this
        }

        fun setCustomPathlist(customPathlist: List<File>): Builder {
            feedbackData.customPathlist = customPathlist
            return this
        }

        fun setImagePathlist(imagePathlist: List<String>): Builder {
            feedbackData.imagePathlist = imagePathlist
            return this
        }

        /**
         * Unlike the plain string fields, contentType stays null rather than "" when no value is
         * given.
         */
        fun setContentType(contentType: String?): Builder {
            if (!TextUtils.isEmpty(contentType)){
                feedbackData.contentType = contentType
            }
            return this
        }

        fun setUploadUrl(uploadUrl: String?): Builder {
            if (!TextUtils.isEmpty(uploadUrl)){
                feedbackData.uploadUrl = uploadUrl
            }
            return this
        }

        fun setFeedbackStatusListener(statusListener: FeedbackStatusListener?): Builder {
            feedbackData.statusListener = statusListener
            return this
        }

        /**
         * Returns the builder's own instance, not a copy, so setters called after create still
         * change the returned object, and repeated create calls return that same object.
         */
        fun create(): FeedbackData {
            return feedbackData
        }

    }
}
