/*
 * Supplies the token callback that PushManager.init passes to the SDK.
 */
package com.midaza.push

import com.yy.pushsvc.bridge.IYYPushTokenCallback

// pushSDK result 回调，空实现
    internal class TokenCallbackImpl : IYYPushTokenCallback {
        override fun onSuccess(token: String?) {}
        override fun onFailed(code: Int) {}
    }
