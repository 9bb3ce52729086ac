/*
 * Lends the push configuration the current user profile through getSimpleUserProfile.
 */
package app.push;

import profile.UserProfile;

public interface ProfileProvider {
    /**
     * Nullable, so callers must handle the case where no profile is present.
     */
    UserProfile getSimpleUserProfile();
}
