/*
 * Answers testOverlay with the result of tryDisplayDialog on the activity alone, without
 * consulting AppOpsManager.
 */
package tv.athena.util.permissions.overlay

import androidx.fragment.app.FragmentActivity

class LOverlayRequest(private val fragmentActivity: FragmentActivity) :
    BaseOverlayRequest(fragmentActivity) {
    /**
     * Below API 23 the dialog probe alone decides the result.
     */
    override fun testOverlay(): Boolean {
        return tryDisplayDialog(fragmentActivity)
    }
}
