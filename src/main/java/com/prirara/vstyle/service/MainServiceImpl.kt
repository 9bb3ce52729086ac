/*
 * Implements MainService for code that reaches the app through the service registry: it returns
 * the simple user profile and launches MainActivity with the given action string.
 */
package com.prirara.vstyle.service

import android.content.Context
import com.dalvovio.push.api.MainService
import com.prirara.vstyle.MainActivity
import com.prirara.vstyle.util.getSimpleProfile
import profile.UserProfile
import tv.athena.annotation.ServiceRegister

@ServiceRegister(serviceInterface = MainService::class)
class MainServiceImpl : MainService {
    override fun getSimpleUserProfile(): UserProfile? = getSimpleProfile()

    override fun start(context: Context, action: String) {
        MainActivity.launch(context, action)
    }
}
