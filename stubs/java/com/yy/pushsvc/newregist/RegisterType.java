// Stand-in for the YY push SDK (not served).
package com.yy.pushsvc.newregist;

public enum RegisterType {
    MID_PLATFORM, BIZ_PLATFORM, MID_BIZ_PLATFORM
}
