/*
 * Checks the start-up sequence of BizBaseActivity through a small subclass that records which
 * hooks run. shouldInit reads the "init" extra, which defaults to true, so one test runs the whole
 * sequence and the other stops it before any hook.
 */
package com.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.prirara.vstyle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tracker.ActivityTracker

@RunWith(RobolectricTestRunner::class)
class BizBaseActivityTest {
    /** A screen of the app's kind, built on the base activities. */
    class Screen : BizBaseActivity() {
        /**
         * Each hook appends its name when it runs, so the list order is the order in which the
         * base class calls them.
         */
        val steps = mutableListOf<String>()

        override fun getLayoutId() = R.layout.activity_main

        override fun shouldInit() = intent.getBooleanExtra("init", true)

        override fun initParams(savedInstanceState: Bundle?) {
            steps += "params"
        }

        override fun initViews() {
            steps += "views"
        }

        override fun onPostInit(savedInstanceState: Bundle?) {
            steps += "post"
        }
    }

    @Test
    fun screenSetsItsLayoutAndBarsThenInitsInOrder() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertEquals(listOf("params", "views", "post"), screen.steps)
        // The content frame must hold exactly one child, the layout from getLayoutId.
        assertEquals(1, screen.findViewById<ViewGroup>(android.R.id.content)!!.childCount)
        // The status bar must be transparent, and the light-status-bar flag must be set.
        assertEquals(Color.TRANSPARENT, screen.window.statusBarColor)
        @Suppress("DEPRECATION")
        assertTrue(screen.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR != 0)
        // The tracker must report this screen as the current activity once setup ends.
        assertSame(screen, ActivityTracker.getInstance().currentActivity())
    }

    @Test
    fun screenThatShouldNotInitFinishes() {
        val intent = Intent(RuntimeEnvironment.getApplication(), Screen::class.java).putExtra("init", false)
        // Only create runs. A screen that should not initialise finishes during create, and none
        // of its hooks run.
        val screen = Robolectric.buildActivity(Screen::class.java, intent).create().get()
        assertTrue(screen.isFinishing)
        assertTrue(screen.steps.isEmpty())
    }
}
