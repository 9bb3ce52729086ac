/*
 * Reads Play install referrer details, reports them as a tracker event and sets a
 * SharedPreferences flag so later calls skip the work. initConnectionIfNeeded checks the flag, and
 * initConnection starts an asynchronous connection. On an OK response it reads the details,
 * handleInstallData sends the event and sets the flag, and endConnection closes the client. The
 * flag is set only on success, so error codes, null details or exceptions leave it false and the
 * next call tries again.
 */
package com.prirara.vstyle.util

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.dralavo.commonutil.util.SharedPrefUtils
import tracker.ActivityTracker
import tv.athena.klog.api.KLog

class InstallReferenceHelper(private val context: Context) {

    /**
     * Renaming the generated getter avoids a JVM signature clash with the explicit
     * getReferenceClient function below.
     */
    @get:JvmName("referenceClientLazy")
    private val referenceClient: InstallReferrerClient by lazy {
        InstallReferrerClient.newBuilder(context).build()
    }

    private fun getReferenceClient(): InstallReferrerClient {
        return referenceClient
    }

    private fun handleInstallData(details: ReferrerDetails) {
        val eArgs = hashMapOf<String, String>()
        // Null strings become empty, and the instant flag is sent as "true" or "false".
        eArgs["c_install_referrer"] = details.installReferrer ?: ""
        eArgs["c_gp_instant_para"] = details.googlePlayInstantParam.toString()
        eArgs["c_version"] = details.installVersion ?: ""
        eArgs["c_ref_begin_timestamp"] = details.installBeginTimestampSeconds.toString()

        eArgs["c_ref_begin_s_timestamp"] = details.installBeginTimestampServerSeconds.toString()

        eArgs["c_ref_click_timestamp"] = details.referrerClickTimestampSeconds.toString()
        eArgs["c_ref_click_s_timestamp"] = details.referrerClickTimestampServerSeconds.toString()
        ActivityTracker.getInstance().onEvent("key_install__referrer", "install referrer", eArgs)
        // The flag is set only after onEvent returns. If anything throws first, the caller's catch
        // ends the connection and the flag stays false.
        SharedPrefUtils.putBoolean("key_is_already_handle_referrer", true)
        KLog.i(TAG, "handleInstallData complete")
    }

    private fun initConnection() {
        KLog.i(TAG, "initConnection")
        try {
            // startConnection returns at once, and the outcome arrives later through this
            // listener.
            getReferenceClient().startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            // Connection established.
                            try {
                                // Reading the details can throw; the catch below logs the error
                                // and still ends the connection.
                                val details: ReferrerDetails? = getReferenceClient().installReferrer
                                if (details != null) {
                                    handleInstallData(details)
                                } else {
                                    KLog.w(
                                        TAG,
                                        "initConnection onInstallReferrerSetupFinished referrerDetails is null"
                                    )
                                }
                                // One read is all that is needed, so the connection is closed on
                                // every path through the OK branch.
                                endConnection()
                            } catch (e: Exception) {
                                KLog.w(
                                    TAG,
                                    "initConnection onInstallReferrerSetupFinished exception ${e.message}"
                                )
                                endConnection()
                            }
                        }

                        else -> {
                            KLog.w(
                                TAG,
                                "initConnection onInstallReferrerSetupFinished failed with code $responseCode"
                            )
                            // Non-OK codes end the connection without setting the flag, so a later
                            // initConnectionIfNeeded retries.
                            endConnection()
                        }
                    }
                }

                // This only logs; no reconnection is attempted.
                override fun onInstallReferrerServiceDisconnected() {
                    KLog.w(TAG, "initConnection onInstallReferrerServiceDisconnected")
                }
            })
        } catch (e: Exception) {
            KLog.w(TAG, "initConnection exception ${e.message}")
            endConnection()
        }
    }

    /**
     * This is called from several failure paths, so its own errors are swallowed.
     */
    private fun endConnection() {
        try {
            getReferenceClient().endConnection()
        } catch (e: Exception) {
            KLog.w(TAG, "end exception ${e.message}")
        }
    }

    fun initConnectionIfNeeded() {
        // The flag becomes true only inside handleInstallData.
        if (!SharedPrefUtils.getBoolean("key_is_already_handle_referrer", false)) {
            initConnection()
        }
    }

    companion object {
        private const val TAG = "InstallReferenceHelper"
    }

}
