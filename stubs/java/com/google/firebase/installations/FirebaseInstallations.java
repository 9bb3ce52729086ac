// Stand-in for Firebase Installations (a Google service, not served here). Once a FirebaseApp is
// initialized, this installation gets a random id and an auth token for it, valid for an hour
// and renewed when forced or expired; without a FirebaseApp the token request fails.
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import java.util.UUID;

public final class FirebaseInstallations {
    private static final FirebaseInstallations INSTANCE = new FirebaseInstallations();
    private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000L;

    private final String installationId = UUID.randomUUID().toString();
    private InstallationTokenResult token;

    public static FirebaseInstallations getInstance() {
        // This returns even with no FirebaseApp, failing only later in getToken. Firebase's
        // getInstance throws IllegalStateException at once in that case.
        return INSTANCE;
    }

    public synchronized Task<InstallationTokenResult> getToken(boolean forceRefresh) {
        if (FirebaseApp.getApps(null).isEmpty()) {
            return Task.forException(new IllegalStateException("Default FirebaseApp is not initialized"));
        }
        long now = System.currentTimeMillis();
        if (forceRefresh || token == null || token.getTokenExpirationTimestamp() <= now) {
            token = new InstallationTokenResult(installationId + "." + UUID.randomUUID(), now + TOKEN_LIFETIME_MS);
        }
        return Task.forResult(token);
    }
}
