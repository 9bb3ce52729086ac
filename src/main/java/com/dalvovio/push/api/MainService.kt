/*
 * Push code reads the user profile, possibly null, through it, and starts an action with a
 * context.
 */
package com.dalvovio.push.api

import android.content.Context
import androidx.annotation.Keep
import profile.UserProfile

/**
 * What the push code needs from the app: the user's profile and opening an action.
 */
@Keep
interface MainService {
    fun getSimpleUserProfile(): UserProfile?

    fun start(context: Context, action: String)
}
