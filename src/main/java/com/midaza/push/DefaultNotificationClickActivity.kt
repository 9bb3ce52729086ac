/*
 * Handles a tap on a push notification in an activity that finishes inside onCreate. onCreate
 * passes the launch intent to handleIntent, which rebuilds the message from the extras, reports
 * it, and hands its action to the host's action handler after PushNotifier tags it.
 */
package com.midaza.push

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.melvirex.vfly.bean.PushMessage
import pushhost.PushAppHost
import app.push2.PushNotifier
import app.push2.PushReporter

open class DefaultNotificationClickActivity : AppCompatActivity() {

    fun handleIntent(intent: Intent) {
        PushMessage.fromBundle(intent.extras).build().run {
            val action = this.action
            // A push id of zero or below skips both reports, but the action still reaches the
            // handler; with no handler registered the action is dropped.
            if (this.pushId > 0) {
                PushReporter.reportEfoxClick(this)
                PushReporter.reportArrival(this)
            }
            PushAppHost.getActionHandler()?.handleAction(PushNotifier.appendPushActionTag(action))
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
        intent?.let {
            handleIntent(it)
        }
        finish()
    }
}
