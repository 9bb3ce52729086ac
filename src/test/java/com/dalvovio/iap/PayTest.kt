/*
 * Exercises the in-app purchase channel the way Dart would call it. DartSide sends the calls, the
 * store from PlayStore.getInstance() decides what billing sees, and StubServers answers backend
 * requests. The store is reset before and after each test, so purchases, availability and pending
 * purchases never carry over. purchase() starts an asynchronous purchaseProduct call and waits
 * until the store holds that sku as pending. It then lets the test complete or cancel it, and
 * waits for the reply.
 */
package com.dalvovio.iap

import com.android.billingclient.api.PlayStore
import com.dalvovio.iap.api.PayService
import com.google.gson.JsonParser
import com.prirara.vstyle.IFaceApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubservers.StubServers
import testutil.DartSide
import testutil.DartSide.call
import testutil.DartSide.waitFor
import testutil.Reply
import tv.athena.core.axis.Axis

@RunWith(RobolectricTestRunner::class)
class PayTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun servers() {
            StubServers.start()
        }
    }

    private val store = PlayStore.getInstance()

    @Before
    fun start() {
        store.reset()
    }

    @After
    fun restore() {
        store.reset()
    }

    /** Starts "purchaseProduct" and returns its reply once the store answered with [answer]. */
    private fun purchase(sku: String, answer: (() -> Unit)?): Reply {
        val reply = Reply()
        DartSide.callAsync("com.ai.fly/iap", "purchaseProduct", mapOf("sku" to sku, "skuType" to "0"), reply)
        // With a null answer nothing is awaited at the store. This is for calls that must end
        // without a store purchase, as for an unknown sku.
        if (answer != null) {
            waitFor { store.pendingPurchaseSku() == sku }
            answer()
        }
        waitFor { reply.done }
        return reply
    }

    @Test
    fun payServiceStartsWithTheAppAndTheFlutterScreenIsItsEntrance() {
        val screen = DartSide.startApp().get()
        assertSame(screen, Axis.getService(PayService::class.java)!!.getEntranceActivity())
    }

    @Test
    fun productsComeFromTheStoreAndTheDefaultsStandForNoIds() {
        DartSide.startApp()
        // Each entry is JSON text. An unknown id is left out, so two ids give one product.
        val asked = call("com.ai.fly/iap", "getProductInfo", mapOf("productIds" to listOf("com.voo.edit.m2", "no.such.sku"), "skuType" to "0"))
        val infos = (asked.value as List<*>).map { JsonParser.parseString(it as String).asJsonObject }
        assertEquals(listOf("com.voo.edit.m2"), infos.map { it["productId"].asString })
        assertEquals("$4.99", infos[0]["price"].asString)
        // An empty id list falls back to IapPlugin.defaultSkuId, answered in that order.
        val defaults = call("com.ai.fly/iap", "getProductInfo", mapOf("productIds" to emptyList<String>(), "skuType" to "0")).value as List<*>
        assertEquals(IapPlugin.defaultSkuId, defaults.map { JsonParser.parseString(it as String).asJsonObject["productId"].asString })
    }

    @Test
    fun purchaseCompletesOnlyWhenTheStoreSellsAndIsRememberedAsPurchased() {
        DartSide.startApp()
        assertEquals(false, call("com.ai.fly/iap", "isPurchased").value)

        // Neither a cancelled purchase nor an unknown sku sets result or isPurchased.
        val cancelled = purchase("com.voo.edit.m2") { store.cancelPendingPurchase() }.value as Map<*, *>
        assertEquals(false, cancelled["result"])
        assertEquals(false, (purchase("no.such.sku", null).value as Map<*, *>)["result"])
        assertEquals(false, call("com.ai.fly/iap", "isPurchased").value)

        // Only a completed store purchase gives result true, purchaseType 0 and an order id
        // starting with "GPA."; isPurchased then stays true.
        val bought = purchase("com.voo.edit.m2") { store.completePendingPurchase() }.value as Map<*, *>
        assertEquals(true, bought["result"])
        assertEquals(0, bought["purchaseType"])
        assertTrue((bought["orderId"] as String).startsWith("GPA."))
        assertEquals(true, call("com.ai.fly/iap", "isPurchased").value)
        assertTrue(call("com.ai.fly/iap", "noSuchMethod").notImplemented)

        // The pay service is released while the store looks up a product it has not cached yet.
        val released = Reply()
        DartSide.callAsync("com.ai.fly/iap", "purchaseProduct", mapOf("sku" to "com.voo.edit.m3", "skuType" to "0"), released)
        // Release comes while com.voo.edit.m3 is still being looked up. The call must still end,
        // with result false.
        Axis.getService(PayService::class.java)!!.release()
        waitFor { released.done }
        assertEquals(false, (released.value as Map<*, *>)["result"])
    }

    @Test
    fun subscribeStatusFollowsTheStoreAndUnavailableBillingAnswersNothing() {
        DartSide.startApp()
        // purchaseList is a JSON string even when empty, here "[]".
        val none = call("com.ai.fly/iap", "checkSubcribeStatus").value as Map<*, *>
        assertEquals(false, none["result"])
        assertEquals("[]", none["purchaseList"])

        val purchase = store.addPurchase("com.voo.edit.ly1")
        val owned = call("com.ai.fly/iap", "checkSubcribeStatus").value as Map<*, *>
        assertEquals(true, owned["result"])
        // Each listed purchase carries its token and sku, and owning one also makes isPurchased
        // true.
        val listed = JsonParser.parseString(owned["purchaseList"] as String).asJsonArray[0].asJsonObject
        assertEquals(purchase.purchaseToken, listed["token"].asString)
        assertEquals("com.voo.edit.ly1", listed["skuId"].asString)
        assertEquals(true, call("com.ai.fly/iap", "isPurchased").value)

        // Unavailable billing turns the status false and answers an empty product list, even for a
        // known id.
        store.setAvailable(false)
        assertEquals(false, (call("com.ai.fly/iap", "checkSubcribeStatus").value as Map<*, *>)["result"])
        assertEquals(emptyList<String>(), call("com.ai.fly/iap", "getProductInfo", mapOf("productIds" to listOf("com.voo.edit.ly1"), "skuType" to "0")).value)
    }

    @Test
    fun purchaseHistoryOfEachTypeIsReportedToTheBackend() {
        val app = RuntimeEnvironment.getApplication() as IFaceApplication
        // Waits up to 10 s for the remote config's domain_name_list before checking the history.
        waitFor(10_000) { tv.athena.config.manager.AppConfig.getString("domain_name_list", "").isNotEmpty() }
        val subs = store.addPurchase("com.voo.edit.ly2")
        val effects = store.addPurchase("com.voo.edit.effects")
        // One check reports both purchases. Each report is found by the token in its data list.
        // The ly2 purchase's report must say SUBS and the effects one IN_APP.
        app.checkPurchaseHistory()
        fun reportOf(token: String) = StubServers.backend.reports.firstOrNull {
            it["data"].asJsonObject["list"].asJsonArray.any { item -> item.asJsonObject["purchaseToken"].asString == token }
        }
        waitFor(15_000) { reportOf(subs.purchaseToken) != null && reportOf(effects.purchaseToken) != null }
        assertEquals("SUBS", reportOf(subs.purchaseToken)!!["data"].asJsonObject["type"].asString)
        assertEquals("IN_APP", reportOf(effects.purchaseToken)!!["data"].asJsonObject["type"].asString)
    }
}
