package app.push

import app.profile.UserProfile

interface ProfileProvider {
    /**
     * Nullable, so callers must handle the case where no profile is present.
     */
    val simpleUserProfile: UserProfile?
}
