/*
 * Supplies notification options: sound follows whether the app is in the background, vibration is
 * always off, and the priority is a fixed value.
 */
package com.dalvovio.push

import app.push.NotificationOptions
import com.dralavo.commonutil.system.RuntimeContext
import com.dalvovio.appbase.base.BaseApplication

class AppStateConfig : NotificationOptions {
    override fun getPriority(): Int {
        return 86400
    }

    // 应用处于后台时返回 true
    override fun isSoundEnabled(): Boolean {

        // If the application context is not a BaseApplication, sound stays off.
        if(RuntimeContext.getApplicationContext() is BaseApplication){
            return (RuntimeContext.getApplicationContext() as BaseApplication).appIsBackGround
        }
        return false
    }

    override fun isVibrationEnabled(): Boolean {
        return false
    }

}
