/*
 * Injects an Activity's intent extras or a Fragment's arguments into that object. It loads a
 * helper class named after the object's class plus a "$$BundleBinder" suffix, creates it by
 * reflection and calls its inject method if it implements BundleHandler. Any exception, such as a
 * missing helper class, is logged and swallowed.
 */
package tv.athena.core.wisp

import android.app.Activity
import android.app.Fragment
import android.os.Bundle
import android.util.Log

/**
 * desc: 给Activity，Fragment注入Bundle参数的类,会根据Activity，Fragment获取Bundle 值.
 */
object BundleAssembly {

    private const val TAG = "BundleAssembly"

    /**
     * 给Activity或者Fragment注入Bundle的参数的方法
     */
    fun injectBundle(obj: Any) {
        // Only platform Activities, platform Fragments and AndroidX Fragments are accepted;
        // anything else is logged and ignored.
        if (obj !is Activity && obj !is Fragment && obj !is androidx.fragment.app.Fragment) {
            Log.e(TAG, "$obj can't inject Bundle, because it isn't activity or fragment")
            return
        }

        try {
            val bundle: Bundle?
            val bundleHandler = Class.forName(obj.javaClass.canonicalName + "\$\$" + "BundleBinder").newInstance()

            // A helper that does not implement BundleHandler is skipped without logging.
            if (bundleHandler is BundleHandler) {
                if (obj is Activity) {
                    bundle = (obj).intent.extras
                } else if (obj is Fragment) {
                    bundle = (obj).arguments
                } else if (obj is androidx.fragment.app.Fragment) {
                    bundle = (obj).arguments
                } else {
                    bundle = null
                }

                // A null bundle, meaning no extras or no arguments, skips injection.
                if (bundle != null) {
                    bundleHandler.inject(bundle, obj)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "$obj inject Bundle fail, the reason is ${e.message}")
        }
    }

    interface BundleHandler {
        fun inject(bundle: Bundle, obj: Any)
    }

}
