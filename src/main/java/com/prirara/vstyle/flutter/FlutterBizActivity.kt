/*
 * Hosts Flutter screens in an activity that starts on a cached engine with id "team_engine_id" and
 * sends messages to Dart over a BasicMessageChannel named "basicRoute". On create, it prepares the
 * engine, binds itself to EngineHolder, opens the channel, sends "home", registers a screen-off
 * receiver and then sends any action stored in the companion's pendingActionData. Actions reach
 * Dart as maps with type "action", and the pending value is cleared once sent. onDestroy unbinds
 * the activity and removes the receiver that onCreate registered.
 */
package com.prirara.vstyle.flutter

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import com.dalvovio.iap.api.PayService
import com.prirara.vstyle.R
import com.melvirex.vfly.PushService
import engine.EngineHolder
import io.flutter.embedding.android.FlutterActivity
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.StandardMessageCodec
import tv.athena.core.axis.Axis
import tv.athena.klog.api.KLog

class FlutterBizActivity : FlutterActivity() {
    /**
     * Built in initMessageChannel during onCreate, and rebuilt by sendMessage if it is still null
     * when a message is sent.
     */
    private var messageChannel: BasicMessageChannel<Any>? = null


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Prepared before super.onCreate, which is where FlutterActivity attaches to its engine;
        // buildIntent also calls prepare, so either entry path prepares the engine first.
        EngineHolder.prepare()
        super.onCreate(savedInstanceState)
        // Registers this activity with the pay service when Axis returns one; a null service skips
        // the call.
        Axis.getService(PayService::class.java)?.run {
            setEntranceActivity(this@FlutterBizActivity)
        }
        applyWindowStyle(this, true)

        KLog.i(TAG, "onCreate")
        EngineHolder.bindActivity(this)

        // Must run after bindActivity and before handleIntent, which sends "home"; the channel
        // needs EngineHolder.engine and its dartExecutor to be non-null, or the !! throws.
        initMessageChannel()
        handleIntent(intent)

        registerScreenReceiver()

        // Delivers an action that setPendingAction stored before this activity existed;
        // postActionData posts it to the main looper, so it is sent after onCreate returns.
        postActionData(pendingActionData)
    }

    /**
     * Gives the status bar a white background; isLight true adds the light-status-bar flag (dark
     * icons) with fullscreen layout, while false uses fullscreen plus stable layout.
     */
    private fun applyWindowStyle(activity: Activity, isLight: Boolean) {
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.white_ffffff)
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (isLight) {
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    override fun onPause() {
        super.onPause()
        KLog.i(TAG, "onPause isFinishing: $isFinishing")
    }

    private fun initMessageChannel() {
        messageChannel =
                BasicMessageChannel(EngineHolder.engine!!.dartExecutor!!, "basicRoute", StandardMessageCodec.INSTANCE)
    }

    override fun onPostResume() {
        super.onPostResume()
        applyWindowStyle(this, true)
    }

    private fun handleIntent(intent: Intent?) {
        sendMessage("home")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
    }

    /**
     * Sends without a reply callback; if the channel is still null it is built first, which throws
     * if the engine or its dartExecutor is null.
     */
    fun sendMessage(message: Any) {
        if (messageChannel == null) {
            initMessageChannel()
        }
        messageChannel?.send(message)
    }

    override fun onDestroy() {
        super.onDestroy()
        EngineHolder.bindActivity(null)
        // The receiver was registered in onCreate through registerScreenReceiver;
        // unregisterReceiver throws if it was not registered.
        unregisterReceiver(screenBroadcastReceiver)
        KLog.i(TAG, "onDestroy")
    }

    /**
     * Handles only ACTION_SCREEN_OFF and passes it to PushService with this activity as context;
     * other actions, a null intent or a missing service do nothing.
     */
    private val screenBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (Intent.ACTION_SCREEN_OFF == intent?.action) {
                KLog.i(TAG, "Intent.ACTION_SCREEN_OFF")
                val pushService = Axis.getService(PushService::class.java)
                pushService?.onScreenAction(this@FlutterBizActivity, Intent.ACTION_SCREEN_OFF)
            }
        }
    }

    /**
     * 注册锁屏广播监听器
     */
    private fun registerScreenReceiver() {
        // ACTION_SCREEN_OFF is delivered only to receivers registered at runtime, not to ones
        // declared in the manifest, so it is registered here and removed in onDestroy.
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        registerReceiver(screenBroadcastReceiver, filter)
    }


    companion object {
        private const val TAG = "FlutterBizActivity"
        /**
         * A process-wide slot that holds one action string; a later setPendingAction overwrites
         * one that was not yet sent, and sendActionToChannel sets it back to null.
         */
        private var pendingActionData: String? = null

        fun setPendingAction(data: String?) {
            pendingActionData = data
        }

        fun getPendingActionData(): String? = pendingActionData

        /**
         * Prepares the engine and returns an intent that starts this activity on the cached
         * engine, with routeName in the "RouteName" extra.
         */
        fun buildIntent(context: Context, routeName: String): Intent {
            KLog.e("FlutterBizActivity", "routeName=$routeName  action=$pendingActionData")
            EngineHolder.prepare()
            return CachedEngineIntentBuilder("team_engine_id")
                .build(context)
                .putExtra("RouteName", routeName)
        }

        /**
         * Wraps the action as a map, so "open" is sent as {type=action, data=open}, then clears
         * pendingActionData whatever it holds at that moment.
         */
        fun sendActionToChannel(actionData: String, activity: FlutterBizActivity) {
            val mapData = mapOf(
                "type" to "action",
                "data" to actionData
            )
            KLog.e("FlutterFactory", "getFlutterBizActivity: mapData ${mapData}  messageChannel: ${activity.messageChannel == null}")
            activity.sendMessage(mapData)
            pendingActionData = null
        }
    }

    /**
     * Passes FlutterBizActivity as the activity class, so the built intent starts this activity
     * rather than plain FlutterActivity.
     */
    class CachedEngineIntentBuilder(engineId: String) :
        FlutterActivity.CachedEngineIntentBuilder(FlutterBizActivity::class.java, engineId)

    /**
     * A null value sends nothing; otherwise the send is posted to the main looper and runs later
     * as a separate message.
     */
    fun postActionData(actionData: String?) {
        KLog.e("FlutterFactory", "getFlutterBizActivity: actionData ${actionData}")
        if (actionData == null) {
            return
        }
        Handler( Looper.getMainLooper()).post {
            sendActionToChannel(actionData, this)
        }
    }
}
