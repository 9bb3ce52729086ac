/*
 * Runs install, reply and finish in that order on one worker thread, so the waiting side hears
 * back only after MultiDex.install has returned.
 */
package tv.athena.platform.multidex

import android.app.Activity
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import androidx.multidex.MultiDex

/**
 * The loader's side of the multidex hand-off: LoadDexThread starts LoadDexActivity with its
 * Messenger under LOAD_DEX_MESSAGE; the activity installs the app's secondary dex files here, off
 * its main thread, then answers through the Messenger and closes.
 */
object LoadDexHelper {
    const val LOAD_DEX_MESSAGE = "load_dex_message"

    fun executeLoadDex(activity: Activity) {
        // A missing extra gives null; the install still runs and no reply is sent.
        val messenger = activity.intent.getParcelableExtra<Messenger>(LOAD_DEX_MESSAGE)
        Thread {
            MultiDex.install(activity.applicationContext)
            try {
                messenger?.send(Message.obtain())
            } catch (e: RemoteException) {
                Log.e("LoadDexHelper", "the waiting process is gone", e)
            }
            // finish is posted to the UI thread because this code runs on the worker.
            activity.runOnUiThread { activity.finish() }
        }.start()
    }
}
