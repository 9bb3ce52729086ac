// Stand-in for the YY push SDK (not served): how often third-party tokens are re-reported.
package com.yy.pushsvc.core.config;

public class ReportThirdTokenOption {
    private long reportInterval;
    private boolean enableOptimize;

    public void setReportInterval(long reportIntervalMs) {
        this.reportInterval = reportIntervalMs;
    }

    public void setEnableOptimize(boolean enableOptimize) {
        this.enableOptimize = enableOptimize;
    }

    public long getReportInterval() {
        return reportInterval;
    }

    public boolean isEnableOptimize() {
        return enableOptimize;
    }
}
