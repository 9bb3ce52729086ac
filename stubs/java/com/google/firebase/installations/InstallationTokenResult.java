// Stand-in for Firebase Installations (a Google service, not served here).
package com.google.firebase.installations;

/**
 * Unlike Firebase's class, it keeps no token creation timestamp.
 */
public final class InstallationTokenResult {
    private final String token;
    private final long tokenExpirationTimestamp;

    public InstallationTokenResult(String token, long tokenExpirationTimestamp) {
        this.token = token;
        this.tokenExpirationTimestamp = tokenExpirationTimestamp;
    }

    public String getToken() {
        return token;
    }

    public long getTokenExpirationTimestamp() {
        return tokenExpirationTimestamp;
    }
}
