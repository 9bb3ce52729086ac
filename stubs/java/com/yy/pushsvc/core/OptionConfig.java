// Stand-in for the YY push SDK (not served): the options the app sets before BasePush.init.
package com.yy.pushsvc.core;

import com.yy.pushsvc.core.config.ReportThirdTokenOption;

public final class OptionConfig {
    private static final OptionConfig INSTANCE = new OptionConfig();
    private boolean testModle;
    private boolean innerOnShow;
    private boolean enableTemplate;
    private boolean enableOutline;
    private boolean enableExtReport;
    private ReportThirdTokenOption reportThirdTokenOption;

    public static OptionConfig instance() {
        return INSTANCE;
    }

    public OptionConfig setOptTestModle(boolean testModle) {
        this.testModle = testModle;
        return this;
    }

    public OptionConfig setOptInnerOnShow(boolean innerOnShow) {
        this.innerOnShow = innerOnShow;
        return this;
    }

    public OptionConfig setOptEnableTemplate(boolean enableTemplate) {
        this.enableTemplate = enableTemplate;
        return this;
    }

    public OptionConfig setOptEnableOutline(boolean enableOutline) {
        this.enableOutline = enableOutline;
        return this;
    }

    public OptionConfig setOptEnableExtReport(boolean enableExtReport) {
        this.enableExtReport = enableExtReport;
        return this;
    }

    public OptionConfig setReportThirdTokenOption(ReportThirdTokenOption option) {
        this.reportThirdTokenOption = option;
        return this;
    }

    public boolean isTestModle() {
        return testModle;
    }

    public boolean isEnableExtReport() {
        return enableExtReport;
    }

    public ReportThirdTokenOption getReportThirdTokenOption() {
        return reportThirdTokenOption;
    }
}
