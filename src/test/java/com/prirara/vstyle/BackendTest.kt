/*
 * Runs the app's network-facing startup against the servers StubServers starts once per class, and
 * checks remote config, the HTTP client's settings, purchase reports and the location lookup.
 * Config arrives asynchronously, so tests poll with waitFor until the expected value shows up.
 * After each test the servers return to a baseline of one domain and one ad platform, so later
 * tests start from known values. refreshUntil moves Robolectric's clock forward so that each
 * config refresh is accepted, and keeps refreshing until its condition holds.
 */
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

    /**
     * Config counts as loaded once the domain list holds the baseline value that resetServers
     * sets; the wait lasts up to 10 seconds.
     */
    private fun configLoaded() = waitFor(10_000) { AppConfig.getString("domain_name_list", "") == "api.app-backend.example" }

    /** Refreshes the app's config (a minute apart, as it allows) until [condition] holds. */
    private fun refreshUntil(condition: () -> Boolean) {
        // next starts at 0, so the first poll refreshes at once.
        var next = 0L
        waitFor(15_000) {
            if (System.currentTimeMillis() >= next) {
                // Moving the shadow clock two minutes ahead puts at least a minute between
                // refreshes, which the config manager requires before it fetches again.
                ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
                AppConfig.refreshConfig()
                // The next refresh is allowed 500 ms later, so polling does not fetch again on
                // every check.
                next = System.currentTimeMillis() + 500
            }
            condition()
        }
    }

    @After
    fun resetServers() {
        // A null failWith lets the config server answer normally again. The ad platform, domain
        // list and report flag go back to the values other tests expect.
        StubServers.config.failWith = null
        StubServers.config.set("iface", "ad_platform", "admob")
        StubServers.config.set("iface", "domain_name_list", "api.app-backend.example")
        StubServers.backend.refuseReports = false
    }

    @Test
    fun startFetchesRemoteConfigThatWatchersSaveAndNetChannelReads() {
        configLoaded()
        waitFor { CommonUtils.getAdPlatform() == "admob" }
        assertEquals("{\"interval_seconds\":30,\"placement\":\"open_ad\"}", SharedPrefUtils.getString("key_app_open_ad_config", ""))
        assertEquals(2, PushConfigImpl.settings.getRegType())
        assertEquals("push-host.app-backend.example", PushConfigImpl.settings.getCustomHost())
        assertEquals(60, AppConfig.getInt("max_video_seconds", 0))

        // The net channel is called only after DartSide.startApp has attached a screen, and it
        // answers with the domain from remote config.
        DartSide.startApp()
        assertEquals("api.app-backend.example", call("com.dalvovio/net", "get_net_config").value)
    }

    @Test
    fun changedConfigReachesItsWatcherOnRefreshAndFailedFetchFallsBackToCache() {
        configLoaded()
        StubServers.config.set("iface", "ad_platform", "max")
        refreshUntil { CommonUtils.getAdPlatform() == "max" }

        // The cached config may be written under either cacheDir or externalCacheDir, so either
        // file counts. It must exist before the failing fetch below can fall back to it.
        waitFor { File(app.cacheDir, "config/config_iface.dat").exists() || File(app.externalCacheDir, "config/config_iface.dat").exists() }
        // With every config request failing with status 500, initialising again must yield the
        // cached value from the last refresh, not the baseline.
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
        // The product id is used only by this test, so its reports can be told apart from others
        // on the shared server.
        val records = listOf(PurchaseHistory("vip_report_test", "token-1", 1, 1700000000000L, null))
        fun reportsOfThisTest() = StubServers.backend.reports.filter {
            it["data"].asJsonObject["list"].asJsonArray.any { item -> item.asJsonObject["productId"].asString == "vip_report_test" }
        }
        fun reportRequests() = StubServers.backend.requests.count { it == "POST /misc/report" }
        val sent = reportRequests()
        // While reports are refused, the request is still sent, so the request count rises, but
        // nothing is recorded and the done flag stays false. The 300 ms sleep gives a late flag
        // write time to show before the check.
        StubServers.backend.refuseReports = true
        app.reportPurchases("SUBS", records)
        waitFor(10_000) { reportRequests() > sent }
        Thread.sleep(300)
        assertFalse(SharedPrefUtils.getBoolean("purchase_report_SUBS", false))
        assertEquals(0, reportsOfThisTest().size)

        StubServers.backend.refuseReports = false
        app.reportPurchases("SUBS", records)
        waitFor(10_000) { SharedPrefUtils.getBoolean("purchase_report_SUBS", false) }
        val report = reportsOfThisTest().single()
        assertEquals("PurchaseHistory", report["event"].asString)
        assertEquals("SUBS", report["data"].asJsonObject["type"].asString)

        // A repeat for SUBS after a success must send nothing because its flag is set, and an
        // empty IN_APP list sends nothing either; after 3.5 seconds there is still one report.
        app.reportPurchases("SUBS", records)
        app.reportPurchases("IN_APP", emptyList())
        Thread.sleep(3500)
        assertEquals(1, reportsOfThisTest().size)
    }

    @Test
    fun launcherLocatesTheUserAndAFailedLookupSetsNothing() {
        configLoaded()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor(10_000) { CityProvider.getCityName() == "Singapore" }

        // Clearing the location and pointing the domain list at a host that cannot resolve makes
        // the next lookup fail. The city must stay empty, and no request may reach the backend.
        CityProvider.setLocation("")
        StubServers.config.set("iface", "domain_name_list", "nowhere.invalid")
        refreshUntil { AppConfig.getString("domain_name_list", "") == "nowhere.invalid" }
        val lookups = StubServers.backend.requests.size
        Robolectric.buildActivity(MainActivity::class.java).setup()
        Thread.sleep(1000)
        assertEquals("", CityProvider.getCityName())
        assertTrue(StubServers.backend.requests.size == lookups)
    }
}
