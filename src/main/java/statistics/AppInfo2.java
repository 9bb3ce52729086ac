/*
 * Mutable holder for an app's id, key, from and version strings, exposed both as public fields and
 * through getters and setters; all four start as null.
 */
package statistics;

public class AppInfo2{
    public String appId;

    public String appKey;

    public String from;

    public String version;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getFrom() {
        return from;
    }

    public String getVersion() {
        return version;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setVersion(String version) {
        this.version = version;
    }

}
