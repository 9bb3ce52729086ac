/*
 * A full-screen overlay that inflates its own layout, can be laid over an activity's content area
 * with attachToParent, and is toggled by show and hide, which keep the isShowing flag in step with
 * visibility. Calling init(true) makes the view clickable so it consumes taps meant for the views
 * beneath it.
 */
package com.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout

class CommonLoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RelativeLayout(context, attrs) {
    private var isShowing = false
    private var mIntercept = false

    init {
        inflate(context, R.layout.common_loading_view, this)
        // Runs while mIntercept is still false, so a new view lets touches through until
        // init(true) is called.
        init(mIntercept)
    }

    fun init(intercept: Boolean) {
        mIntercept = intercept
        isClickable = intercept
    }

    fun attachToParent(activity: Activity?) {
        if (activity == null) {
            return
        }
        val decorView: FrameLayout = activity.window.decorView.findViewById(android.R.id.content)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER
        )
        decorView.addView(this, params)
    }

    fun show() {
        isShowing = true
        visibility = View.VISIBLE
    }

    fun hide() {
        isShowing = false
        visibility = View.GONE
    }

    fun isShowing(): Boolean {
        return isShowing
    }

}
