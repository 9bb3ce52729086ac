/*
 * Calls the engine's method channels as Dart would, through DartSide.call, and checks each answer
 * against the platform, the remote config and Robolectric's shadows. Each test starts the app
 * afresh with DartSide.startApp and keeps its activity controller, so the share test can recreate
 * the screen. The servers start once for the class. Tests assert an answer's value, its errorCode
 * or its notImplemented flag, which keeps a method that answers null apart from one the channel
 * does not know.
 */
package com.prirara.vstyle

import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.util.Log
import android.widget.TextView
import app.util.CommonUtils
import com.dralavo.commonutil.util.SharedPrefUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.nativead.NativeAd
import com.prirara.vstyle.R
import deviceid.DeviceIdProvider
import engine.EngineHolder
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubservers.StubServers
import testutil.DartSide
import testutil.DartSide.waitFor
import testutil.DartSide.call

@RunWith(RobolectricTestRunner::class)
class ChannelsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var launched: org.robolectric.android.controller.ActivityController<com.prirara.vstyle.flutter.FlutterBizActivity>
    /**
     * This is read through the controller each time, so after recreate it returns the new
     * activity.
     */
    private val screen get() = launched.get()

    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            StubServers.start()
        }
    }

    @Before
    fun start() {
        launched = DartSide.startApp()
    }

    @Test
    fun configChannelAnswersFromInstallationsAdIdAndRemoteConfig() {
        // Firebase's default app exists from the app's start.
        val token = call("com.dalvovio/config", "getInstallToken").value as String
        // The token must be non-empty and must differ from the text the channel returns when
        // fetching the install token fails.
        assertTrue(token.isNotEmpty() && token != "get install token fail")

        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).id, call("com.dalvovio/config", "getGAID").value)

        // The remote config's values, as its watchers saved them.
        waitFor(10_000) { SharedPrefUtils.getString("key_app_open_ad_config", "").isNotEmpty() && CommonUtils.getAdPlatform() == "admob" }
        assertEquals("{\"interval_seconds\":30,\"placement\":\"open_ad\"}", call("com.dalvovio/config", "open_ad_config").value)
        assertEquals("{\"api\":\"api.app-backend.example\",\"cdn\":\"cdn.app-backend.example\"}", call("com.dalvovio/config", "getDomainMap").value)
        assertEquals("admob", call("com.dalvovio/config", "getAdPlatform").value)
        assertEquals(true, call("com.dalvovio/config", "isRewardToInterstitial").value)
        // remoteInt takes a key and a default. A configured key yields its remote value, 60 rather
        // than the default 1. A key that is not configured yields the default 7, and a call with
        // no arguments yields 0.
        assertEquals(60, call("com.dalvovio/config", "remoteInt", mapOf("key" to "max_video_seconds", "default" to 1)).value)
        assertEquals(7, call("com.dalvovio/config", "remoteInt", mapOf("key" to "not_configured", "default" to 7)).value)
        assertEquals(0, call("com.dalvovio/config", "remoteInt").value)
        assertTrue(call("com.dalvovio/config", "noSuchMethod").notImplemented)
    }

    @Test
    fun devLogPushAndAdjustChannels() {
        // The method succeeds with an empty map as its argument, but with no argument it answers
        // error code "error".
        assertEquals(true, call("com.ai.fly/dev", "launch_mediation_test_suite", mapOf<String, Any>()).value)
        assertEquals("error", call("com.ai.fly/dev", "launch_mediation_test_suite").errorCode)

        // Level 3 is logged at Log.WARN under the tag given, which ShadowLog records.
        assertEquals(true, call("com.ai.fly/log", "log", mapOf("level" to 3, "tag" to "DartTag", "msg" to "from dart")).value)
        val logged = ShadowLog.getLogsForTag("DartTag").last()
        assertEquals(Log.WARN, logged.type)
        assertEquals("from dart", logged.msg)

        // With no push registration the token is an empty string; the id comes from
        // DeviceIdProvider.
        assertEquals("", call("com.dalvovio/push", "getPushToken").value)
        assertEquals(DeviceIdProvider.getDeviceId(app), call("com.dalvovio/push", "getHidoId").value)
        assertTrue(call("com.dalvovio/push", "other").notImplemented)

        assertEquals("Android ${Build.VERSION.RELEASE}", call("my_adjust", "getPlatformVersion").value)
        assertTrue(call("my_adjust", "other").notImplemented)
    }

    @Test
    fun deviceInfoPluginAnswersAllMethods() {
        // Every method on the "vms" channel is called once and the answers are compared as one
        // map, so a wrong value shows up next to all the others.
        val answers = listOf(
            "getPhoneModel", "getDeviceId", "getSysVerCode", "getFlutterBizVer", "getSysCountry", "getAppName",
            "getPkgName", "getAppVerCode", "getAppVerName", "getPlatformVersion", "getSysLanguage"
        ).associateWith { call("vms", it).value }
        assertEquals(
            mapOf(
                "getPhoneModel" to Build.MODEL, "getDeviceId" to DeviceIdProvider.getDeviceId(app),
                "getSysVerCode" to "35", "getFlutterBizVer" to "1.0.0", "getSysCountry" to "US",
                "getAppName" to "VStyle", "getPkgName" to "com.prirara.vstyle", "getAppVerCode" to "1",
                "getAppVerName" to "1.0.0", "getPlatformVersion" to "Android ${Build.VERSION.RELEASE}",
                "getSysLanguage" to "en"
            ),
            answers
        )
        assertTrue(call("vms", "other").notImplemented)
    }

    @Test
    fun shareStartsTheChosenAppsSendIntentOrSaysItIsMissing() {
        // Only the file's path matters to the share, so three bytes are enough.
        val picture = File(app.filesDir, "share.jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // When the chosen app is not installed, sharePic returns false and shows a toast naming
        // the missing app.
        assertEquals(false, call("com.dalvovio/share", "sharePic", mapOf("platform" to "Snapchat", "imagePath" to picture.path)).value)
        assertEquals(app.getString(R.string.str_snapchat_is_not_installed), ShadowToast.getTextOfLatestToast())

        // Installing the package in the shadow package manager makes the next share succeed. It
        // produces an ACTION_SEND intent aimed at that package, with the file passed as a
        // FileProvider content URI under the "files" path.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        assertEquals(true, call("com.dalvovio/share", "sharePic", mapOf("platform" to "Whatsapp", "imagePath" to picture.path)).value)
        val sent = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertEquals("com.whatsapp", sent.`package`)
        assertEquals("content://com.prirara.vstyle.fileprovider/files/share.jpg", sent.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())

        // The platform "Other" is accepted and opens a chooser rather than a single app.
        assertEquals(true, call("com.dalvovio/share", "sharePic", mapOf("platform" to "Other", "imagePath" to picture.path)).value)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(screen).nextStartedActivity.action)

        // A platform the plugin does not list returns false. A missing imagePath or an empty
        // platform answers the error code "Share Error".
        assertEquals(false, call("com.dalvovio/share", "sharePic", mapOf("platform" to "Tumblr", "imagePath" to picture.path)).value)
        assertEquals("Share Error", call("com.dalvovio/share", "sharePic", mapOf("platform" to "Whatsapp")).errorCode)
        assertEquals("Share Error", call("com.dalvovio/share", "sharePic", mapOf("platform" to "", "imagePath" to picture.path)).errorCode)
        // A rotation recreates the screen: shares then start from the new one.
        val rotated = launched.recreate().get()
        assertEquals(true, call("com.dalvovio/share", "sharePic", mapOf("platform" to "Whatsapp", "imagePath" to picture.path)).value)
        assertEquals(Intent.ACTION_SEND, shadowOf(rotated).nextStartedActivity.action)
        // After recreation the plugin's activityRef must point at the new activity, or shares
        // would start from the destroyed one.
        assertSame(rotated, (EngineHolder.engine!!.plugins.get(share.SharePlugin::class.java) as share.SharePlugin).activityRef?.get())
        assertTrue(call("com.dalvovio/share", "other").notImplemented)
    }

    @Test
    fun adsPluginAddsMobileAdsAndItsFactoriesBuildTheNativeAdView() {
        val engine = EngineHolder.engine!!
        assertTrue(engine.plugins.has(GoogleMobileAdsPlugin::class.java))
        // This NativeAd subclass supplies fixed assets and no advertiser, so the factories can be
        // run without loading an ad.
        val ad = object : NativeAd() {
            override fun getHeadline() = "Best filters"
            override fun getBody() = "Try them now"
            override fun getCallToAction() = "Open"
            override fun getIcon() = object : Image() {
                override fun getDrawable() = ColorDrawable(0xFF00FF00.toInt())
            }
            override fun getAdvertiser(): String? = null
        }
        // The "iFaceAdFactory" view fills the headline, body and call to action. The
        // "nativeBannerFactory" view fills the headline and leaves the body view unset.
        val full = GoogleMobileAdsPlugin.createNativeAd(engine, "iFaceAdFactory", ad, null)
        assertEquals("Best filters", (full.headlineView as TextView).text)
        assertEquals("Try them now", (full.bodyView as TextView).text)
        assertEquals("Open", (full.callToActionView as TextView).text)
        assertEquals(ad, full.nativeAd)
        val banner = GoogleMobileAdsPlugin.createNativeAd(engine, "nativeBannerFactory", ad, null)
        assertEquals("Best filters", (banner.headlineView as TextView).text)
        assertNull(banner.bodyView)
        // A second registration under an id that is already taken returns false.
        assertFalse(GoogleMobileAdsPlugin.registerNativeAdFactory(engine, "iFaceAdFactory", null))
    }
}
