/*
 * Keeps callbacks in registration order and offers each activity result to them until one claims
 * it.
 */
package tv.athena.core.interceptor

import android.content.Intent

class ActivityResultInterceptorImpl: ActivityResultInterceptor {
    private val mActivityResultInterceptorList = mutableListOf<ActivityResultCallback>()

    override fun registerActivityResultInterceptor(callback: ActivityResultCallback) {
        // An equal callback is registered only once, so it is offered each result once.
        if (!mActivityResultInterceptorList.contains(callback)) {
            mActivityResultInterceptorList.add(callback)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        for (c in mActivityResultInterceptorList) {
            // A null Intent becomes an empty one; the first callback returning true ends the loop
            // and the call.
            if (c.onActivityResult(requestCode, resultCode, data ?: Intent())) {
                return true
            }
        }
        return false
    }

    override fun onDestroy() {
        mActivityResultInterceptorList.forEach {
            it.onDestroy()
        }
        // Afterwards no callback is left, so results return false until new registrations.
        mActivityResultInterceptorList.clear()
    }

}
