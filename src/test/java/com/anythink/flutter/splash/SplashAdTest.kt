/*
 * Drives the splash and app-open ad code inside a Robolectric app. DartSide sends the channel
 * calls Dart would, and AdNetwork's fill, noFill and closeShownAd decide each load's outcome per
 * placement. Every test starts from a reset network and a released app-open helper. It then checks
 * the channel replies, the number of pending loads and the ad views in the activity's window.
 */
package com.anythink.flutter.splash

import android.view.View
import android.view.ViewGroup
import com.anythink.core.api.AdNetwork
import com.anythink.flutter.AnyThinkFlutterPlugin
import com.prirara.vstyle.flutter.FlutterBizActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import testutil.DartSide

@RunWith(RobolectricTestRunner::class)
class SplashAdTest {
    private lateinit var screen: ActivityController<FlutterBizActivity>

    @Before
    fun start() {
        // Nothing of an earlier test's ads is left: its loads go unfilled and its ad is gone.
        AdNetwork.reset()
        TopOnAppOpenHelper.release()
        screen = DartSide.startApp()
    }

    private fun call(method: String, arguments: Any? = null) = DartSide.call(AnyThinkFlutterPlugin.CHANNEL, method, arguments)

    /** The ad views shown over the screen. */
    private fun adsShown(): Int {
        // Recursive: it counts 1 when this view is described as "Ad", plus the sum over its
        // children. So one ad image nested two layouts deep still counts 1.
        fun count(view: View): Int = (if (view.contentDescription == "Ad") 1 else 0) +
            ((view as? ViewGroup)?.let { group -> (0 until group.childCount).sumOf { count(group.getChildAt(it)) } } ?: 0)
        return count(screen.get().window.decorView)
    }

    @Test
    fun splashMethodsFromDartAnswerEveryCall() {
        // loadSplashAd replies done with a null value before any fill, leaving one pending load
        // and the ad still not ready.
        assertEquals(false, call("isSplashAdReady").value)
        val load = call("loadSplashAd", mapOf("placementID" to "splash1"))
        assertTrue(load.done)
        assertNull(load.value)
        assertEquals(1, AdNetwork.pendingLoads("splash1"))
        assertEquals(false, call("isSplashAdReady").value)

        // The fill's extras come back unchanged from getAdExtraMap once the ad shows as one ad
        // view.
        AdNetwork.fill("splash1", mapOf("network_firm_id" to 8))
        assertEquals(true, call("isSplashAdReady").value)
        assertEquals(true, call("showSplashAdIfAvailable").value)
        assertEquals(1, adsShown())
        assertEquals(mapOf("network_firm_id" to 8), call("getAdExtraMap").value)

        AdNetwork.closeShownAd()
        assertEquals(0, adsShown())
        // A closed ad is used up: it is not ready and is not shown again. loadBannerAd has no
        // handler and replies not implemented.
        assertEquals(false, call("isSplashAdReady").value)
        assertEquals(false, call("showSplashAdIfAvailable").value)
        assertTrue(call("removeSplashAd").done)
        assertTrue(call("loadBannerAd").notImplemented)
    }

    @Test
    fun removedSplashAdLeavesTheScreenAndTheNextLoadStarts() {
        call("loadSplashAd", mapOf("placementID" to "splash2"))
        AdNetwork.fill("splash2", emptyMap())
        assertEquals(true, call("showSplashAdIfAvailable").value)
        call("removeSplashAd")
        assertEquals(0, adsShown())

        // A load still waiting when the ad is removed does not hold up the next one.
        call("loadSplashAd", mapOf("placementID" to "splash2"))
        call("removeSplashAd")
        call("loadSplashAd", mapOf("placementID" to "splash2"))
        // One pending request, not two: after the remove, only the last load waits on the network.
        assertEquals(1, AdNetwork.pendingLoads("splash2"))
    }

    @Test
    fun appOpenAdLoadsOnceAtATimeAndShowsOverTheCurrentActivity() {
        val helper = TopOnAppOpenHelper
        // With nothing loaded, show returns false. A second loadAd while one waits sends no new
        // request.
        assertFalse(helper.showAdIfAvailable())
        helper.loadAd("open1")
        helper.loadAd("open1")
        assertEquals(1, AdNetwork.pendingLoads("open1"))

        // No fill: nothing to show, and the next load asks again.
        AdNetwork.noFill("open1")
        assertFalse(helper.isAdAvailable())
        assertFalse(helper.showAdIfAvailable())
        helper.loadAd("open1")
        assertEquals(1, AdNetwork.pendingLoads("open1"))
        AdNetwork.fill("open1", emptyMap())
        assertTrue(helper.isAdAvailable())
        // While it holds a filled ad, loadAd sends no request either.
        helper.loadAd("open1")
        assertEquals(0, AdNetwork.pendingLoads("open1"))

        assertTrue(helper.showAdIfAvailable())
        assertEquals(1, adsShown())
        // Showing consumes the ad, so showing again right away fails.
        assertFalse(helper.showAdIfAvailable())
        AdNetwork.closeShownAd()
        assertEquals(0, adsShown())

        // Once the activity is gone there is nothing to show over.
        helper.loadAd("open1")
        AdNetwork.fill("open1", emptyMap())
        screen.pause().stop().destroy()
        // The ad is filled, yet with the activity destroyed show returns false; release then drops
        // the held ad.
        assertFalse(helper.showAdIfAvailable())
        helper.release()
        assertFalse(helper.isAdAvailable())
    }
}
