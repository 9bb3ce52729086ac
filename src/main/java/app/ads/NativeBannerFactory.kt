/*
 * Builds the banner-row native ad from ad_native_banner and holds the binding that both factories
 * share. createNativeAd inflates the layout, hands it to bindHeadlineIconAction, then attaches the
 * ad. bindHeadlineIconAction sets each asset's content and registers its view with the
 * NativeAdView.
 */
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
 * A native ad in a banner row ("nativeBannerFactory"): icon, headline and call-to-action button.
 */
class NativeBannerFactory(private val layoutInflater: LayoutInflater) : GoogleMobileAdsPlugin.NativeAdFactory {
    override fun createNativeAd(nativeAd: NativeAd, customOptions: MutableMap<String, Any>?): NativeAdView {
        val adView = layoutInflater.inflate(R.layout.ad_native_banner, null) as NativeAdView
        bindHeadlineIconAction(adView, nativeAd)
        adView.setNativeAd(nativeAd)
        return adView
    }
}

/** Binds the headline, icon and call-to-action views that both native ad layouts have. */
internal fun bindHeadlineIconAction(adView: NativeAdView, nativeAd: NativeAd) {
    // requireViewById throws when an id is missing, so every layout passed here must define all
    // three views.
    val headline = adView.requireViewById<TextView>(R.id.ad_headline)
    val icon = adView.requireViewById<ImageView>(R.id.ad_icon)
    val callToAction = adView.requireViewById<Button>(R.id.ad_call_to_action)

    headline.text = nativeAd.headline
    adView.headlineView = headline
    icon.setImageDrawable(nativeAd.icon?.drawable)
    icon.visibility = if (nativeAd.icon == null) View.GONE else View.VISIBLE
    adView.iconView = icon
    // A null call to action leaves the button's layout text in place, yet the button is still
    // registered.
    nativeAd.callToAction?.let { callToAction.text = it }
    adView.callToActionView = callToAction
}
