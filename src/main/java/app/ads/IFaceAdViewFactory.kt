/*
 * Builds the native ad view that carries a body text: it inflates ad_iface_native, lets
 * bindHeadlineIconAction fill and register the headline, icon and button, adds the body, and calls
 * setNativeAd last, once every asset view is registered.
 */
package app.ads

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.prirara.vstyle.R
import io.flutter.plugins.googlemobileads.GoogleMobileAdsPlugin

/**
 * The app's native ad ("iFaceAdFactory"): icon, headline, body and call-to-action button.
 */
class IFaceAdViewFactory(private val layoutInflater: LayoutInflater) : GoogleMobileAdsPlugin.NativeAdFactory {
    override fun createNativeAd(nativeAd: NativeAd, customOptions: MutableMap<String, Any>?): NativeAdView {
        val adView = layoutInflater.inflate(R.layout.ad_iface_native, null) as NativeAdView
        bindHeadlineIconAction(adView, nativeAd)
        val body = adView.requireViewById<TextView>(R.id.ad_body)
        body.text = nativeAd.body
        // An empty body hides the text, but INVISIBLE, unlike GONE, keeps its space in the layout.
        body.visibility = if (nativeAd.body.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        adView.bodyView = body

        adView.setNativeAd(nativeAd)
        return adView
    }
}
