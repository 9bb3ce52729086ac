// Stand-in for the YY push SDK (not served): the icons of the SDK's template notifications.
package com.yy.pushsvc.template;

public class TemplateConfig {
    private int smallIcon;
    private int largeIcon;
    private ImgFailCallback imgFailCallback;

    public TemplateConfig setNofiticationIcon(int smallIcon, int largeIcon) {
        this.smallIcon = smallIcon;
        this.largeIcon = largeIcon;
        return this;
    }

    public TemplateConfig setImgFailCallback(ImgFailCallback callback) {
        this.imgFailCallback = callback;
        return this;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public ImgFailCallback getImgFailCallback() {
        return imgFailCallback;
    }

    /** The drawable shown when a template picture of that size fails to load. */
    public interface ImgFailCallback {
        int onImgFail(int width, int height);
    }
}
