/*
 * Sorts a raw push payload string into a push type name by running checks in a fixed order, where
 * the first match wins. It then fetches that type's processor from the shared map. Compared with
 * the Intent-based router, it also recognises screenPush objects and biz_type values, and every
 * path of resolveType ends in a type name.
 */
package app.push.payload

import com.google.gson.JsonObject
import com.midaza.push.processor.PushMsgProcessor
import tv.athena.klog.api.KLog

class PayloadClassifier : PushConfig() {

    private val TAG = "PayloadProcessor"

    companion object

    fun resolveType(payload: String?): String? {
        // A payload that is exactly "vfly" maps to firebase_style.
        if (vflyType == payload) {
            return firebaseStyleType
        }

        var payloadObj: JsonObject? = null
        // If parsing fails, payloadObj stays null, every later check misses, and the result is
        // efox_custom.
        try {
            payloadObj = jsonParser.parse(payload).asJsonObject
        } catch (e: Exception) {
            // parse failure — allow continuation
        }

        val bizPlatform = payloadObj?.get("bizPlatform")?.asString
        // bizPlatform "vfly" takes priority over screenPush and yypushskiplink.
        if (vflyType == bizPlatform) {
            return vflyType
        }

        val screenPushObj = payloadObj?.get("screenPush")?.asJsonObject
        KLog.i(TAG, "whs screenPushStr = $screenPushObj")
        // Any screenPush object, even an empty one, selects lock_screen_style.
        if (screenPushObj != null) {
            return lockScreenStyleType
        }

        if (payloadObj != null && payloadObj.has("yypushskiplink")) {
            return efoxStyleType
        }

        // biz_type is compared with six type names in turn. For example,
        // {"biz_type":"location_push"} gives location_push.
        val bizType = payloadObj?.get("biz_type")?.asString
        if (materialPicType == bizType) {
            return materialPicType
        }

        val profileMatch = payloadObj?.get("biz_type")?.asString
        if (profileType == profileMatch) {
            return profileType
        }

        val locationMatch = payloadObj?.get("biz_type")?.asString
        if (locationType == locationMatch) {
            return locationType
        }

        val picLocMatch = payloadObj?.get("biz_type")?.asString
        if (picLocationType == picLocMatch) {
            return picLocationType
        }

        val urlNickMatch = payloadObj?.get("biz_type")?.asString
        if (urlNicknameType == urlNickMatch) {
            return urlNicknameType
        }

        val logStyleMatch = payloadObj?.get("biz_type")?.asString
        if (logStyleType == logStyleMatch) {
            return logStyleType
        }

        // This is the fallback for a parsed object that matches no rule.
        return efoxCustomType
    }

    fun resolveProcessor(payload: String): PushMsgProcessor? {
        val type = resolveType(payload) ?: return null
        return processors[type]
    }
}
