// Stand-in for the SkyMedia SDK (a renderer, not served): only the members this app calls.
package com.yy.skymedia;

public interface SkyEncodingCallback {
    void onProgress(double currentTime, double totalTime);

    void onFinish();

    void onError(int error);

    boolean shouldBeCancelled();
}
