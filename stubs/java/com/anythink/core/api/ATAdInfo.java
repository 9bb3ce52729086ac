// Stand-in for the TopOn/AnyThink ad SDK (an ad service, not rebuilt): only the members this app calls.
package com.anythink.core.api;

import java.util.Map;

public class ATAdInfo {
    private final Map<String, Object> extInfoMap;

    ATAdInfo(Map<String, Object> extInfoMap) {
        this.extInfoMap = extInfoMap;
    }

    public Map<String, Object> getExtInfoMap() {
        return extInfoMap;
    }
}
