/*
 * Gets the response code and purchase list of each update GoogleBillingMgr receives.
 */
package com.dalvovio.iap.api.listener

import com.android.billingclient.api.Purchase

/**
 * Told of every purchase update from the billing service while registered.
 */
interface OnGlobalPurchasesUpdateListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?)
}
