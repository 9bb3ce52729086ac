// Stand-in for the Play Store's billing service (a billing service, not rebuilt). It knows the
// app's product catalog and keeps this device's purchases. It answers unpaid: nothing is owned and
// there is no history until a test's own call buys a product (completePendingPurchase after the
// app launched a purchase flow, or addPurchase); cancelPendingPurchase answers the flow as the
// user cancelling it, and setAvailable(false) makes billing unavailable.
package com.android.billingclient.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public final class PlayStore {
    private static final PlayStore INSTANCE = new PlayStore();

    private final Map<String, JSONObject> catalog = new LinkedHashMap<>();
    private final List<JSONObject> owned = new ArrayList<>();
    private final List<JSONObject> history = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean available = true;
    private int nextOrder = 1;
    private SkuDetails pendingFlow;
    private PurchasesUpdatedListener pendingListener;

    private PlayStore() {
        // The catalog is fixed here, priced in USD for every device, while Play serves the
        // products the app's developer set up, in the buyer's currency.
        product("com.voo.edit.ly1", BillingClient.SkuType.SUBS, "Yearly VIP", "$29.99", 29_990_000L, "P1Y");
        product("com.voo.edit.ly2", BillingClient.SkuType.SUBS, "Yearly VIP plus", "$39.99", 39_990_000L, "P1Y");
        product("com.voo.edit.ly3", BillingClient.SkuType.SUBS, "Yearly VIP pro", "$49.99", 49_990_000L, "P1Y");
        product("com.voo.edit.m2", BillingClient.SkuType.SUBS, "Monthly VIP", "$4.99", 4_990_000L, "P1M");
        product("com.voo.edit.m3", BillingClient.SkuType.SUBS, "Monthly VIP pro", "$6.99", 6_990_000L, "P1M");
        product("com.voo.edit.effects", BillingClient.SkuType.INAPP, "Effect pack", "$1.99", 1_990_000L, "");
    }

    public static PlayStore getInstance() {
        return INSTANCE;
    }

    private void product(String sku, String type, String title, String price, long micros, String period) {
        try {
            catalog.put(sku, new JSONObject()
                    .put("productId", sku).put("type", type).put("title", title).put("description", title)
                    .put("price", price).put("price_amount_micros", micros).put("price_currency_code", "USD")
                    .put("subscriptionPeriod", period).put("skuDetailsToken", UUID.randomUUID().toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Back to a device that owns nothing, with billing available. */
    public synchronized void reset() {
        owned.clear();
        history.clear();
        pendingFlow = null;
        pendingListener = null;
        available = true;
    }

    public synchronized void setAvailable(boolean available) {
        this.available = available;
    }

    /** Buys [sku] as if earlier: it is owned (not yet acknowledged) and in the history. */
    public synchronized Purchase addPurchase(String sku) {
        return buy(catalog.get(sku));
    }

    /** The user completes the purchase flow the app launched last. */
    public void completePendingPurchase() {
        PurchasesUpdatedListener listener;
        Purchase purchase;
        synchronized (this) {
            listener = pendingListener;
            purchase = buy(json(pendingFlow));
            pendingFlow = null;
            pendingListener = null;
        }
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        main.post(() -> listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.OK), purchases));
    }

    /** The user backs out of the purchase flow the app launched last. */
    public void cancelPendingPurchase() {
        PurchasesUpdatedListener listener;
        synchronized (this) {
            listener = pendingListener;
            pendingFlow = null;
            pendingListener = null;
        }
        main.post(() -> listener.onPurchasesUpdated(result(BillingClient.BillingResponseCode.USER_CANCELED), null));
    }

    public synchronized String pendingPurchaseSku() {
        return pendingFlow == null ? null : pendingFlow.getSku();
    }

    private Purchase buy(JSONObject product) {
        try {
            JSONObject purchase = new JSONObject()
                    .put("orderId", "GPA.0000-" + (nextOrder++))
                    .put("productId", product.getString("productId"))
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("purchaseState", 1)
                    .put("quantity", 1)
                    .put("acknowledged", false)
                    .put("type", product.getString("type"));
            // Purchases left unacknowledged stay owned here indefinitely, while Play refunds and
            // revokes them after three days.
            owned.add(purchase);
            history.add(purchase);
            return new Purchase(purchase.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject json(SkuDetails details) {
        try {
            return new JSONObject(details.getOriginalJson());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    BillingClient newClient(PurchasesUpdatedListener listener) {
        return new Client(listener);
    }

    private final class Client extends BillingClient {
        private final PurchasesUpdatedListener listener;
        private boolean connected;

        Client(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        @Override
        public void startConnection(BillingClientStateListener stateListener) {
            boolean ok;
            synchronized (PlayStore.this) {
                ok = available;
            }
            connected = ok;
            // Setup succeeds or fails at once, and this client never calls
            // onBillingServiceDisconnected, which Play Billing calls when a live connection to the
            // service is lost.
            main.post(() -> stateListener.onBillingSetupFinished(
                    result(ok ? BillingResponseCode.OK : BillingResponseCode.BILLING_UNAVAILABLE)));
        }

        @Override
        public void endConnection() {
            connected = false;
        }

        @Override
        public boolean isReady() {
            return connected;
        }

        private boolean ready() {
            synchronized (PlayStore.this) {
                return connected && available;
            }
        }

        @Override
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
            // The activity is ignored and no purchase screen opens, unlike Play Billing. The flow
            // stays pending until a test calls completePendingPurchase or cancelPendingPurchase,
            // and a later launch replaces it.
            if (!ready()) {
                return result(BillingResponseCode.SERVICE_DISCONNECTED);
            }
            synchronized (PlayStore.this) {
                pendingFlow = params.getSkuDetails();
                pendingListener = listener;
            }
            return result(BillingResponseCode.OK);
        }

        @Override
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
            List<SkuDetails> details = new ArrayList<>();
            boolean ok = ready();
            if (ok) {
                synchronized (PlayStore.this) {
                    for (String sku : params.getSkusList()) {
                        JSONObject product = catalog.get(sku);
                        if (product != null && product.optString("type").equals(params.getSkuType())) {
                            try {
                                details.add(new SkuDetails(product.toString()));
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }
            main.post(() -> responseListener.onSkuDetailsResponse(
                    result(ok ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), details));
        }

        @Override
        public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
            List<Purchase> purchases = new ArrayList<>();
            boolean ok = ready();
            if (ok) {
                synchronized (PlayStore.this) {
                    for (JSONObject purchase : owned) {
                        if (purchase.optString("type").equals(skuType)) {
                            try {
                                purchases.add(new Purchase(purchase.toString(), ""));
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }
            main.post(() -> responseListener.onQueryPurchasesResponse(
                    result(ok ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), purchases));
        }

        @Override
        public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener responseListener) {
            List<PurchaseHistoryRecord> records = new ArrayList<>();
            boolean ok = ready();
            if (ok) {
                synchronized (PlayStore.this) {
                    for (JSONObject purchase : history) {
                        if (purchase.optString("type").equals(skuType)) {
                            try {
                                records.add(new PurchaseHistoryRecord(purchase.toString(), ""));
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                }
            }
            main.post(() -> responseListener.onPurchaseHistoryResponse(
                    result(ok ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED), ok ? records : null));
        }

        @Override
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
            int code = update(params.getPurchaseToken(), false);
            main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(code)));
        }

        @Override
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
            int code = update(params.getPurchaseToken(), true);
            main.post(() -> responseListener.onConsumeResponse(result(code), params.getPurchaseToken()));
        }

        /** Acknowledges, or consumes (no longer owned), the purchase of [token]. */
        private int update(String token, boolean consume) {
            if (!ready()) {
                return BillingResponseCode.SERVICE_DISCONNECTED;
            }
            synchronized (PlayStore.this) {
                for (JSONObject purchase : owned) {
                    if (purchase.optString("purchaseToken").equals(token)) {
                        if (consume) {
                            owned.remove(purchase);
                        } else {
                            try {
                                purchase.put("acknowledged", true);
                            } catch (JSONException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                        return BillingResponseCode.OK;
                    }
                }
            }
            return BillingResponseCode.ITEM_NOT_OWNED;
        }
    }
}
