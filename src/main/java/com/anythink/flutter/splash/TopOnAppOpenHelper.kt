/*
 * Keeps a single app-open splash ad ready and shows it over whichever activity is currently in
 * front. setApplication must run first: loadAd refuses to load without an application, and
 * registering here starts the activity tracking. loadAd creates an ATSplashAd with this object as
 * its listener, so the SDK callbacks below update the same fields. showAdIfAvailable adds a
 * full-width FrameLayout to the activity's decor view and shows the ad into it. onAdDismiss drops
 * the ad and removes that container. All state lives in plain fields with no locking.
 */
package com.anythink.flutter.splash

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATNetworkConfirmInfo
import com.anythink.core.api.AdError
import com.anythink.flutter.R
import com.anythink.flutter.utils.MsgTools
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashExListener
import java.util.Date

/**
 * Being a Kotlin object, its Activity and FrameLayout fields stay reachable for the whole process,
 * which is what this lint suppression silences.
 */
@SuppressLint("StaticFieldLeak")
object TopOnAppOpenHelper: Application.ActivityLifecycleCallbacks, ATSplashExListener {
  private const val LOG_TAG = "AppOpenManager"

  private var myApplication: Application? = null

  /**
   * Null until loadAd runs, and null again after onAdDismiss, so isAdAvailable turns false after
   * each show.
   */
  private var appOpenAd: ATSplashAd? = null
  /**
   * Set in loadAd and cleared by onAdLoaded, onNoAdError and release, so only one load is in
   * flight at a time.
   */
  private var isLoading = false
  /**
   * Set by onAdShow, not by showAdIfAvailable, and cleared on dismiss or release.
   */
  private var isShowingAd = false
  private var adId: String? = null

  /**
   * Epoch milliseconds of the last onAdLoaded; while it is still 0 the age check always fails.
   */
  private var loadTime: Long = 0

  // Whether the current ad was loaded less than numHours ago.
  private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
    // Example: an ad loaded 5 hours ago gives 18,000,000 ms, which is not under 4 × 3,600,000 =
    // 14,400,000, so the result is false.
    val dateDifference = Date().time - loadTime
    val numMilliSecondsPerHour: Long = 3600000
    return dateDifference < numMilliSecondsPerHour * numHours
  }

  /**
   * Set by the created, started and resumed callbacks, and cleared when any activity is destroyed,
   * even one that is not the current one.
   */
  private var currentActivity: Activity? = null

  private var frameLayout: FrameLayout? = null

  private var extInfoMap: Map<String, Any?>? = null

  fun getAdExtraMap(): Map<String, Any>? {
    // Returns the map captured by onAdShow as-is, or null before the first show.
    return extInfoMap as Map<String, Any>?
  }

  fun isAdAvailable(): Boolean {
    // An ad counts as available only if it exists, its isAdReady is not false, and it loaded under
    // 4 hours ago.
    return appOpenAd?.let {
      it.isAdReady
    } != false && (appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4))
  }

  fun loadAd(adId: String?) {
    // A null or empty id returns before the stored adId is changed.
    if (TextUtils.isEmpty(adId)) {
      return
    }
    this.adId = adId

    // Do not load ad if there is an unused ad or one is already loading.
    if (isAdAvailable()) {
      return
    }

    if (myApplication == null) {
      MsgTools.printMsg("AppOpenManager application null")
      return
    }

    if (isLoading) {
      return
    }

    // The flag is set before the ad is created, so a repeat call during the load returns at the
    // isLoading check.
    isLoading = true
    appOpenAd = ATSplashAd(myApplication, adId, null, this, 5000)

    appOpenAd!!.loadAd()
  }

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    currentActivity = activity
    MsgTools.printMsg("AppOpenManager onActivityCreated:$currentActivity")
  }

  override fun onActivityStarted(activity: Activity) {
    currentActivity = activity
    MsgTools.printMsg("AppOpenManager onActivityStarted:$currentActivity")
  }

  override fun onActivityResumed(activity: Activity) {
    currentActivity = activity
    MsgTools.printMsg("AppOpenManager onActivityResumed:$currentActivity")
  }

  override fun onActivityStopped(activity: Activity) {

  }

  override fun onActivityPaused(activity: Activity) {

  }

  override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

  }

  override fun onActivityDestroyed(activity: Activity) {
    currentActivity = null
  }

  fun showAdIfAvailable(): Boolean {

    // Showing needs three things: no ad already showing, an available ad, and a tracked activity.
    if (!isShowingAd && isAdAvailable() && currentActivity != null) {
      MsgTools.printMsg("AppOpenManager Will show ad.")

      frameLayout = FrameLayout(currentActivity!!)
      val layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT)
      frameLayout!!.layoutParams = layoutParams

      // The background colour is applied only when an application has been set.
      myApplication?.resources?.getColor(R.color.trans)?.let {
        frameLayout!!.setBackgroundColor(it)
      }
      (currentActivity?.window!!.decorView as ViewGroup).addView(frameLayout)

      // Returns true as soon as show is requested; isShowingAd waits for onAdShow.
      appOpenAd?.show(currentActivity!!, frameLayout)
      return true
    } else {
      MsgTools.printMsg("AppOpenManager Can not show ad.")
      return false
    }
  }

  fun release() {
    isShowingAd = false
    // A load still waiting is destroyed with its ad and never answers.
    isLoading = false
    currentActivity = null
    appOpenAd?.apply {
      onDestory()
    }
  }

  override fun onAdShow(entity: ATAdInfo?) {
    isShowingAd = true
    extInfoMap = entity?.extInfoMap
  }

  /**
   * Stamping loadTime here starts the 4-hour window used by isAdAvailable; isTimeout does not
   * affect it.
   */
  override fun onAdLoaded(isTimeout: Boolean) {
    isLoading = false
    loadTime = Date().time
  }

  override fun onAdClick(entity: ATAdInfo?) {

  }

  override fun onAdDismiss(entity: ATAdInfo?, extra: ATSplashAdExtraInfo?) {
    appOpenAd = null
    isShowingAd = false
    // The frame is removed and cleared only when the activity still has a decor view and is not
    // finishing; otherwise frameLayout keeps its reference.
    if (frameLayout == null) {
      return
    }
    if (currentActivity?.window?.decorView != null) {
      if (currentActivity != null && currentActivity!!.isFinishing) {
        return
      }
      try {
        val decorView = currentActivity?.window?.decorView as ViewGroup?
        decorView?.removeView(frameLayout)
      } catch (e: java.lang.Exception) {
      }
      frameLayout = null
    }
  }

  override fun onAdLoadTimeout() {
    MsgTools.printMsg("AppOpenManager SplashAd LoadTimeout")
  }

  override fun onNoAdError(error: AdError?) {
    // Clearing the flag lets a later loadAd try again.
    isLoading = false

  }

  override fun onDeeplinkCallback(entity: ATAdInfo?, isSuccess: Boolean) {

  }

  override fun onDownloadConfirm(context: Context?, entity: ATAdInfo?, networkConfirmInfo: ATNetworkConfirmInfo?) {

  }

  fun setApplication(application : Application?) {
    myApplication = application
    myApplication?.registerActivityLifecycleCallbacks(this)
  }
}
