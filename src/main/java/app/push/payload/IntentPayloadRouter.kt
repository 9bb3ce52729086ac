/*
 * Turns the "payload" string extra of a push Intent into a push type name, then looks that name up
 * in the processor map shared through PushConfig.
 */
package app.push.payload

import android.content.Intent
import android.text.TextUtils
import com.google.gson.JsonObject
import com.midaza.push.processor.PushMsgProcessor

class IntentPayloadRouter : PushConfig() {

    fun resolveType(intent: Intent?): String? {
        // A null Intent, or one without the extra, is treated as the vfly type.
        if (intent == null || !intent.hasExtra("payload")) {
            return vflyType
        }

        val payloadStr = intent.getStringExtra("payload")
        // An empty payload gives null, so resolveProcessor also returns null.
        if (TextUtils.isEmpty(payloadStr)) {
            return null
        }

        // A payload that is exactly "vfly" maps to firebase_style, not to vfly.
        if (vflyType == payloadStr) {
            return firebaseStyleType
        }

        var payloadObj: JsonObject? = null
        try {
            payloadObj = jsonParser.parse(payloadStr).asJsonObject
        } catch (e: Exception) {
            // malformed payload falls through to the default type
        }

        // The "yypushskiplink" key wins over bizPlatform.
        if (payloadObj != null && payloadObj.has("yypushskiplink")) {
            return efoxStyleType
        }

        val bizPlatform = payloadObj?.get("bizPlatform")?.asString
        // For example, {"bizPlatform":"vfly"} gives vfly, while unparsable JSON or any other value
        // gives efox_custom.
        return if (vflyType == bizPlatform) {
            vflyType
        } else {
            efoxCustomType
        }
    }

    fun resolveProcessor(intent: Intent?): PushMsgProcessor? {
        val type = resolveType(intent) ?: return null
        return processors[type]
    }
}
