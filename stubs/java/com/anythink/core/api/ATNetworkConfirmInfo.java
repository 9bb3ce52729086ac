// Stand-in for the TopOn/AnyThink ad SDK (an ad service, not rebuilt): only the members this app calls.
package com.anythink.core.api;

public class ATNetworkConfirmInfo {
}
