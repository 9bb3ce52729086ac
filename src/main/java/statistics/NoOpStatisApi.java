/*
 * Implements StatisApi with every method body empty, so any call made through it has no effect.
 * StatisManager holds one as its implementation until init3 replaces it.
 */
package statistics;

import android.content.Context;

import com.marki.hiidostatis.api.StatisContent;
import com.marki.hiidostatis.defs.obj.Property;

import h4.AppOption;

public class NoOpStatisApi implements StatisApi {
    @Override
    public void setChannel(String channel) {

    }

    @Override
    public void reportEvent(long uid, String eid, String label, Property property) {

    }

    @Override
    public void setReportInterval(int time) {

    }

    @Override
    public void setDebugMode(boolean isDebugMode) {

    }

    @Override
    public void reportContent(String eventId, StatisContent content, boolean sessionEvent, boolean isImmediately) {

    }

    /**
     * Init does nothing either, so a caller that never reaches StatisManager.init3 keeps losing
     * every report and setting.
     */
    @Override
    public void init(Context context, AppOption option) {

    }

    @Override
    public void reportLogin(long uid) {

    }
}
