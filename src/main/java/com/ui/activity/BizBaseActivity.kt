/*
 * Forces a dark status bar font with keyboard handling off, and reports each pause and resume to
 * ActivityTracker after the base class updates its own state.
 */
package com.ui.activity

import com.gyf.immersionbar.ImmersionBar
import tracker.ActivityTracker

abstract class BizBaseActivity : PermissionBaseActivity() {

    override fun configImmersionBar(immersionBar: ImmersionBar) {
        immersionBar.statusBarDarkFont(true).keyboardEnable(false)
    }

    override fun onPause() {
        super.onPause()
        ActivityTracker.getInstance().onActivityPaused(this)
    }

    override fun onResume() {
        super.onResume()
        ActivityTracker.getInstance().onActivityResumed(this)
    }
}
