package com.prirara.vstyle

import app.push2.CityProvider
import app.util.CommonUtils
import com.dalvovio.iap.api.bean.PurchaseHistory
import com.dralavo.commonutil.util.SharedPrefUtils
import com.dalvovio.push.PushConfigImpl
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemClock
import stubservers.StubServers
import testutil.DartSide
import testutil.DartSide.call
import testutil.DartSide.waitFor
import tv.athena.config.manager.AppConfig
import tv.athena.http.HttpManager

@RunWith(RobolectricTestRunner::class)
class BackendTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            StubServers.start()
        }
    }

    private val app = RuntimeEnvironment.getApplication() as IFaceApplication

    private fun configLoaded() = waitFor(10_000) { AppConfig.getString("domain_name_list", "") == "api.app-backend.example" }

    @After
    fun resetServers() {
        StubServers.config.failWith = null
        StubServers.config.set("iface", "ad_platform", "admob")
        StubServers.config.set("iface", "domain_name_list", "api.app-backend.example")
        StubServers.backend.refuseReports = false
    }

    @Test
    fun startFetchesRemoteConfigThatWatchersSaveAndChannelsRead() {
        configLoaded()
        waitFor { CommonUtils.getAdPlatform() == "admob" }
        assertEquals("{\"interval_seconds\":30,\"placement\":\"open_ad\"}", SharedPrefUtils.getString("key_app_open_ad_config", ""))
        assertEquals(2, PushConfigImpl.settings.getRegType())
        assertEquals("push-host.app-backend.example", PushConfigImpl.settings.getCustomHost())
        assertEquals(60, AppConfig.getInt("max_video_seconds", 0))

        DartSide.startApp()
        assertEquals("admob", call("com.dalvovio/config", "getAdPlatform").value)
        assertEquals(60, call("com.dalvovio/config", "remoteInt", mapOf("key" to "max_video_seconds", "default" to 1)).value)
        assertEquals(true, call("com.dalvovio/config", "isRewardToInterstitial").value)
        assertEquals("api.app-backend.example", call("com.dalvovio/net", "get_net_config").value)
    }

    @Test
    fun changedConfigReachesItsWatcherOnRefreshAndFailedFetchFallsBackToCache() {
        configLoaded()
        StubServers.config.set("iface", "ad_platform", "max")
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        AppConfig.refreshConfig()
        waitFor(10_000) { CommonUtils.getAdPlatform() == "max" }

        waitFor { File(app.cacheDir, "config/config_iface.dat").exists() || File(app.externalCacheDir, "config/config_iface.dat").exists() }
        StubServers.config.failWith = 500
        AppConfig.initConfigs("iface", "https://config.app-backend.example")
        waitFor(10_000) { AppConfig.getString("ad_platform", "") == "max" }
    }

    @Test
    fun httpClientTimeoutsAreTenSeconds() {
        assertEquals(10_000, HttpManager.mOkHttpClient.connectTimeoutMillis())
        assertEquals(10_000, HttpManager.mOkHttpClient.readTimeoutMillis())
        assertEquals(10_000, HttpManager.mOkHttpClient.writeTimeoutMillis())
    }

    @Test
    fun purchaseReportIsSignedSentOncePerTypeAndMarkedDoneOnlyOnSuccess() {
        configLoaded()
        val records = listOf(PurchaseHistory("vip_month", "token-1", 1, 1700000000000L, null))
        StubServers.backend.refuseReports = true
        app.reportPurchases("SUBS", records)
        waitFor(10_000) { StubServers.backend.requests.count { it == "POST /misc/report" } >= 1 }
        Thread.sleep(300)
        assertFalse(SharedPrefUtils.getBoolean("purchase_report_SUBS", false))

        StubServers.backend.refuseReports = false
        val before = StubServers.backend.reports.size
        app.reportPurchases("SUBS", records)
        waitFor(10_000) { SharedPrefUtils.getBoolean("purchase_report_SUBS", false) }
        val report = StubServers.backend.reports.last()
        assertEquals(before + 1, StubServers.backend.reports.size)
        assertEquals("PurchaseHistory", report["event"].asString)
        assertEquals("SUBS", report["data"].asJsonObject["type"].asString)
        assertEquals("vip_month", report["data"].asJsonObject["list"].asJsonArray[0].asJsonObject["productId"].asString)

        app.reportPurchases("SUBS", records)
        app.reportPurchases("IN_APP", emptyList())
        Thread.sleep(3500)
        assertEquals(before + 1, StubServers.backend.reports.size)
    }

    @Test
    fun launcherLocatesTheUserAndAFailedLookupSetsNothing() {
        configLoaded()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor(10_000) { CityProvider.getCityName() == "Singapore" }

        CityProvider.setLocation("")
        StubServers.config.set("iface", "domain_name_list", "nowhere.invalid")
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        AppConfig.refreshConfig()
        waitFor(10_000) { AppConfig.getString("domain_name_list", "") == "nowhere.invalid" }
        val lookups = StubServers.backend.requests.size
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Thread.sleep(1000)
        assertEquals("", CityProvider.getCityName())
        assertTrue(StubServers.backend.requests.size == lookups)
    }
}
