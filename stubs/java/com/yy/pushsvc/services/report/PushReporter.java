// Stand-in for the YY push SDK (not served).
package com.yy.pushsvc.services.report;

public final class PushReporter {
    private static final PushReporter INSTANCE = new PushReporter();
    private boolean closeHiido;

    public static PushReporter getInstance() {
        return INSTANCE;
    }

    public void setCloseHiido(boolean closeHiido) {
        this.closeHiido = closeHiido;
    }

    public boolean isCloseHiido() {
        return closeHiido;
    }
}
