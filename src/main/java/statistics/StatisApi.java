/*
 * Declares the statistics operations that StatisManager forwards to: channel, interval and debug
 * setters, an init taking a Context and AppOption, and reports for events, raw content and logins.
 */
package statistics;

import android.content.Context;

import com.marki.hiidostatis.api.StatisContent;
import com.marki.hiidostatis.defs.obj.Property;

import h4.AppOption;

public interface StatisApi {

    void setChannel(String channel);

    void reportEvent(long uid, String eid, String label, Property property);

    void setReportInterval(int time);

    void setDebugMode(boolean isDebugMode);

    void reportContent(String eventId, StatisContent content, boolean sessionEvent, boolean isImmediately);

    void init(Context context, AppOption option);

    void reportLogin(long uid);
}
