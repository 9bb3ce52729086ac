// Stand-in for the YY push SDK (not served).
package com.yy.pushsvc.bridge;

public interface IYYPushTokenCallback {
    void onSuccess(String token);

    void onFailed(int code);
}
