/*
 * Builds a UserProfile from the main service's simple profile, copying uid, nickname and avatar;
 * if the service is missing, all three are null.
 */
package com.dalvovio.push

import app.push.ProfileProvider
import com.dalvovio.push.api.MainService
import profile.UserProfile
import tv.athena.core.axis.Axis

class UserProfileProvider : ProfileProvider {
    override fun getSimpleUserProfile(): UserProfile {
        val userProfile = Axis.getService(MainService::class.java)?.getSimpleUserProfile()
        return UserProfile(
            userProfile?.getUid(),
            userProfile?.getNickname(),
            userProfile?.getAvatar() ?: null
        )
    }
}
