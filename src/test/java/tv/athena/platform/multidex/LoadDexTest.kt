/*
 * Tests the handshake between LoadDexThread and LoadDexActivity. The started thread opens the
 * loader activity, and the activity answers it and then finishes. The test builds that activity
 * from the very intent the thread started, and waits on the preference flag and on isFinishing.
 */
package tv.athena.platform.multidex

import android.content.Intent
import com.dralavo.commonutil.util.SharedPrefUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testutil.DartSide.waitFor
import tv.athena.util.VersionUtil

@RunWith(RobolectricTestRunner::class)
class LoadDexTest {
    @Test
    fun loaderActivityInstallsTheDexAndAnswersTheWaitingThread() {
        val app = RuntimeEnvironment.getApplication()
        val thread = LoadDexThread(app, LoadDexActivity::class.java, Any())
        thread.start()
        var started: Intent? = null
        // Polls the shadow app for the activity intent, because the thread starts it from another
        // thread.
        waitFor { started = shadowOf(app).nextStartedActivity; started != null }
        assertEquals(LoadDexActivity::class.java.name, started!!.component!!.className)

        val loader = Robolectric.buildActivity(LoadDexActivity::class.java, started).create().get()
        // The answer reaches the thread, which marks this version's dex as loaded.
        waitFor { SharedPrefUtils.getBoolean(VersionUtil.getAppVersionName(app), false) }
        waitFor { loader.isFinishing }
        thread.exit()
    }
}
