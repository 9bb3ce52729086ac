/*
 * A background thread with its own Looper that starts the dex-loading Activity in a new task,
 * passing it a Messenger, and then loops waiting for a reply. Any message it receives wakes one
 * waiter on the shared lock and records the current app version as loaded. exit ends the loop.
 */
package tv.athena.platform.multidex

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.util.Log
import com.dralavo.commonutil.util.SharedPrefUtils
import tv.athena.util.VersionUtil

class LoadDexThread internal constructor(private var mBaseContext: Context?, private var mActivityClass: Class<*>, private var mLoadDexLock: Any) :
    Thread() {
    private lateinit var mHandler: Handler
    private lateinit var mLooper: Looper

    /**
     * run must have set mLooper first, or the lateinit access throws.
     */
    fun exit() {
        mLooper.quit()
    }

    override fun run() {
        Looper.prepare()
        mLooper = Looper.myLooper()!!
        // The handler is created after Looper.prepare, so it handles messages on this thread.
        mHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                // Wakes the waiting loader and marks this app version's dex as loaded
                synchronized(mLoadDexLock) {
                    (mLoadDexLock as java.lang.Object).notify()
                    SharedPrefUtils.putBoolean(VersionUtil.getAppVersionName(mBaseContext!!), true)
                }
            }
        }
        val messenger = Messenger(mHandler)
        val intent = Intent()
        intent.component = ComponentName(mBaseContext!!.packageName, mActivityClass.name)
        // This flag is needed to start an Activity from a non-Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra(LoadDexHelper.LOAD_DEX_MESSAGE, messenger)
        Log.e("LoadDexThread", "----------LoadDexThread start in process ${Process.myPid()}----------")
        mBaseContext?.startActivity(intent)
        Looper.loop()
    }

}
