// Stand-in for the TopOn/AnyThink ad SDK (an ad service, not rebuilt): only the members this app calls.
package com.anythink.core.api;

public class AdError {
    private final String desc;

    AdError(String desc) {
        this.desc = desc;
    }

    @Override
    public String toString() {
        return "AdError(" + desc + ")";
    }
}
