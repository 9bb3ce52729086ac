/*
 * Typed overloads, one per supported host kind, all delegating to BundleAssembly.injectBundle, so
 * callers cannot pass an unsupported object.
 */
package tv.athena.core.wisp

import android.app.Activity
import android.app.Fragment

class Wisp {

    companion object {
        fun injectBundle(activity: Activity) {
            BundleAssembly.injectBundle(activity)
        }

        fun injectBundle(fragment: Fragment) {
            BundleAssembly.injectBundle(fragment)
        }

        fun injectBundle(fragment: androidx.fragment.app.Fragment) {
            BundleAssembly.injectBundle(fragment)
        }

    }
}
