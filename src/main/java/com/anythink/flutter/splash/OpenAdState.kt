/*
 * Plain mutable holder for a splash ad, its container view and its load and display status; every
 * field starts null, false or zero.
 */
package com.anythink.flutter.splash

import android.view.ViewGroup
import com.anythink.splashad.api.ATSplashAd

class OpenAdState {
    var openAd: ATSplashAd? = null
    var adContainer: ViewGroup? = null
    var isAdLoading = false
    var isAdShowing = false
    var adLoadTime: Long = 0
    var extInfoMap: Map<String, Any?>? = null
}
