package app.ads

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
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
        val headline = adView.requireViewById<TextView>(R.id.ad_headline)
        val body = adView.requireViewById<TextView>(R.id.ad_body)
        val icon = adView.requireViewById<ImageView>(R.id.ad_icon)
        val callToAction = adView.requireViewById<Button>(R.id.ad_call_to_action)

        headline.text = nativeAd.headline
        adView.headlineView = headline
        body.text = nativeAd.body
        body.visibility = if (nativeAd.body.isNullOrEmpty()) View.INVISIBLE else View.VISIBLE
        adView.bodyView = body
        icon.setImageDrawable(nativeAd.icon?.drawable)
        icon.visibility = if (nativeAd.icon == null) View.GONE else View.VISIBLE
        adView.iconView = icon
        nativeAd.callToAction?.let { callToAction.text = it }
        adView.callToActionView = callToAction

        adView.setNativeAd(nativeAd)
        return adView
    }
}
