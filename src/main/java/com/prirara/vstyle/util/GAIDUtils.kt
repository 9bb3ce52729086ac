/*
 * Looks up the Google advertising ID on the IO dispatcher and passes it to a callback once the
 * coroutine is back in the caller's context. Any failure is logged and yields null.
 */
package com.prirara.vstyle.util

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.klog.api.KLog

/**
 * Google Advertising ID 工具类
 */
object GAIDUtils {

    suspend fun getGoogleAdId(context: Context, callback: (String?) -> Unit) {
        // getAdvertisingIdInfo blocks, hence IO. withContext returns the block's last expression,
        // the id or null.
        val gaid= withContext(Dispatchers.IO) {
            var info: AdvertisingIdClient.Info?=null
            try {
                info = AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (e: IOException) {
                KLog.w("GAIDUtils","IOException")
            } catch (e: GooglePlayServicesNotAvailableException) {
                KLog.w("GAIDUtils","GooglePlayServicesNotAvailableException")
            } catch (e: Exception) {
                KLog.w("GAIDUtils","Exception:$e")
            }
            KLog.i("GAIDUtils","gaid:${info?.id}")
            info?.id
        }
        // This runs after withContext returns, so the callback executes on the caller's
        // dispatcher.
        callback(gaid)
    }
}
