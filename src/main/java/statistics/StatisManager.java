/*
 * Chooses and holds the StatisApi implementation that every other method forwards to. impl starts
 * as a no-op, so calls made before init3 are dropped, settings included. init3 loads the AB test
 * config and, when the new packer module flag is on, builds and starts a PackerStatisApi from the
 * option's key, from, id and version; otherwise it creates and inits a StatisApiImpl.
 */
package statistics;

import android.content.Context;

import com.marki.hiidostatis.api.StatisContent;
import com.marki.hiidostatis.config.ABNameDefine;
import com.marki.hiidostatis.defs.obj.Property;

import f5.PackerBuilder;
import f5.PackerFactory;
import h4.AppOption;
import j4.AbTestConfig;

public class StatisManager {
    public StatisApi impl = new NoOpStatisApi();

    /**
     * option must be non-null on the packer path, where its getters are called directly; the
     * StatisApiImpl path accepts null. On that path impl is switched before init, and init's setup
     * runs later on the thread pool.
     */
    public void init3(Context context, AppOption option) {
        AbTestConfig.init(context);
        if (AbTestConfig.isEnabled(ABNameDefine.NEW_PACKER_MODULE)) {
            PackerBuilder builder = PackerFactory.newBuilder(context, option.getAppKey());
            builder.setFrom(option.getFrom());
            builder.setAppId(option.getAppId());
            builder.setVersion(option.getVersion());
            PackerStatisApi managerV2 = new PackerStatisApi(builder);
            managerV2.start();
            impl = managerV2;
        } else {
            StatisApiImpl statisApi = new StatisApiImpl();
            impl = statisApi;
            statisApi.init(context, option);
        }
    }

    public void reportLogin2(long uid) {
        impl.reportLogin(uid);
    }

    public void reportContent2(String eventId, StatisContent content, boolean sessionEvent, boolean isImmediately) {
        impl.reportContent(eventId, content, sessionEvent, isImmediately);
    }

    public void reportEvent2(long uid, String eid, String label, Property property) {
        impl.reportEvent(uid, eid, label, property);
    }

    public void setDebugMode2(boolean isDebugMode) {
        impl.setDebugMode(isDebugMode);
    }

    public void setReportInterval2(int time) {
        impl.setReportInterval(time);
    }

    public void setChannel2(String channel) {
        impl.setChannel(channel);
    }
}
