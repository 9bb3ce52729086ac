// Stand-in for the TopOn/AnyThink Flutter plugin (an ad service's plugin, not served): only the
// members this app calls.
package com.anythink.flutter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** A manager of one kind of ad: true when it took the call. */
public interface HandleAnyThinkMethod {
    boolean handleMethodCall(MethodCall call, MethodChannel.Result result);
}
