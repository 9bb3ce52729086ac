/*
 * Holds the push type names, one shared JsonParser and the processor table that both payload
 * classifiers use. The classifiers extend this open class so they can read the companion members
 * without qualifying them. Each type name is a private constant with a @JvmStatic getter, so Java
 * callers see it as a static method. The processor map is built once, when the companion
 * initialises, and gives every one of the eleven type names a processor instance.
 */
package app.push.payload

import com.google.gson.JsonParser
import com.midaza.push.processor.ActionPushProcessor
import com.midaza.push.processor.CityMaterialPicProcessor
import com.midaza.push.processor.CustomStyleProcessor
import com.midaza.push.processor.EFoxStyleProcessor
import com.midaza.push.processor.MaterialPicProcessor
import com.midaza.push.processor.MaterialProfileStyleProcessor
import com.midaza.push.processor.PushLogStyleProcessor
import com.midaza.push.processor.PushMsgProcessor
import com.midaza.push.processor.ScreenLockProcessor
import com.midaza.push.processor.VFlyProcessor

open class PushConfig {

    companion object {
        private val TAG: String = "PushMsgDispatcher"

        private val EFOX_CUSTOM_TYPE: String = "efox_custom"
        @JvmStatic
        val efoxCustomType: String get() = EFOX_CUSTOM_TYPE

        private val MATERIAL_PIC_TYPE: String = "material_pic_push"
        @JvmStatic
        val materialPicType: String get() = MATERIAL_PIC_TYPE

        private val PROFILE_TYPE: String = "profile_push"
        @JvmStatic
        val profileType: String get() = PROFILE_TYPE

        private val LOCATION_TYPE: String = "location_push"
        @JvmStatic
        val locationType: String get() = LOCATION_TYPE

        private val PIC_LOCATION_TYPE: String = "pic_location_push"
        @JvmStatic
        val picLocationType: String get() = PIC_LOCATION_TYPE

        private val URL_NICKNAME_TYPE: String = "url_nickname"
        @JvmStatic
        val urlNicknameType: String get() = URL_NICKNAME_TYPE

        private val EFOX_STYLE_TYPE: String = "efox_style"
        @JvmStatic
        val efoxStyleType: String get() = EFOX_STYLE_TYPE

        private val FIREBASE_STYLE_TYPE: String = "firebase_style"
        @JvmStatic
        val firebaseStyleType: String get() = FIREBASE_STYLE_TYPE

        private val LOCK_SCREEN_STYLE_TYPE: String = "lock_screen_style"
        @JvmStatic
        val lockScreenStyleType: String get() = LOCK_SCREEN_STYLE_TYPE

        /**
         * "vfly" serves both as a type name and as the value matched against a whole payload or a
         * bizPlatform field.
         */
        private val VFLY_TYPE: String = "vfly"
        @JvmStatic
        val vflyType: String get() = VFLY_TYPE

        private val LOG_STYLE_TYPE: String = "log_style"
        @JvmStatic
        val logStyleType: String get() = LOG_STYLE_TYPE

        /**
         * A single parser instance is reused for every payload parse in both classifiers.
         */
        private val JSON_PARSER: JsonParser = JsonParser()
        @JvmStatic
        val jsonParser: JsonParser get() = JSON_PARSER

        // Maps each push type to the processor that handles it
        private val PROCESSORS: HashMap<String, PushMsgProcessor> = hashMapOf<String, PushMsgProcessor>().also { map ->
            map[EFOX_CUSTOM_TYPE] = CustomStyleProcessor()
            // Each processor is created once here and reused for every message of its type.
            map[LOCK_SCREEN_STYLE_TYPE] = ScreenLockProcessor()
            map[MATERIAL_PIC_TYPE] = MaterialPicProcessor()
            // profile_push uses the same processor class as material_pic_push, but through a
            // separate instance.
            map[PROFILE_TYPE] = MaterialPicProcessor()
            // location_push and url_nickname share the MaterialProfileStyleProcessor class.
            map[LOCATION_TYPE] = MaterialProfileStyleProcessor()
            map[PIC_LOCATION_TYPE] = CityMaterialPicProcessor()
            map[URL_NICKNAME_TYPE] = MaterialProfileStyleProcessor()
            map[EFOX_STYLE_TYPE] = EFoxStyleProcessor()
            // firebase_style, which is chosen when the payload is exactly "vfly", goes to
            // ActionPushProcessor.
            map[FIREBASE_STYLE_TYPE] = ActionPushProcessor()
            map[VFLY_TYPE] = VFlyProcessor()
            map[LOG_STYLE_TYPE] = PushLogStyleProcessor()
        }
        /**
         * The getter returns the map object itself, so any write through it changes lookups for
         * every caller.
         */
        @JvmStatic
        val processors: HashMap<String, PushMsgProcessor> get() = PROCESSORS
    }
}
