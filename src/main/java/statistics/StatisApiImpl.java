/*
 * Collects statistics reports and hands them to a Sender after adding shared app, session and time
 * fields. Each StatisApi report call queues its work on the shared ThreadPool. reportEvent reaches
 * sendEvent and reportLogin builds its content directly; both paths meet in reportAct and then
 * reportContentAll, which appends common fields and calls sender.send. init creates the dispatcher
 * and sender and records the context and option, while the setters keep their values in fields so
 * init can reapply them to a dispatcher created later.
 */
package statistics;

import android.app.Application;
import android.content.Context;

import com.marki.hiidostatis.api.StatisContent;
import com.marki.hiidostatis.defs.obj.Act;
import com.marki.hiidostatis.defs.obj.EventElementInfo;
import com.marki.hiidostatis.defs.obj.EventInfo;
import com.marki.hiidostatis.defs.obj.Info;
import com.marki.hiidostatis.defs.obj.Property;
import com.marki.hiidostatis.inner.implementation.EventContentFiller;

import e5.DefaultDispatcher;
import f5.PackerBootstrap;
import h4.AppOption;
import m4.ActExtraInfo;
import m4.EventBuilder;
import n4.Dispatcher;
import n4.Sender;
import n4.SenderFactory;
import o4.CommonUtil;
import o4.ThreadPool;
import o4.Utils;
import q4.GaidHelper;
import q4.HostInfo;
import s4.Logger;

public class StatisApiImpl implements StatisApi {
    public Dispatcher dispatcher;
    public Context context;
    public AppOption option;
    public Sender sender;
    /**
     * Set after the first init task runs, whether or not context, option and app key were usable,
     * so later init calls never retry setting up context, option or sender.
     */
    public boolean initialized = false;
    public String sessionId = null;
    public EventBuilder eventBuilder = new EventBuilder();
    public Long serverTime = null;
    public String mdsr;
    /**
     * Buffered settings: the setters store them here and init pushes them to the dispatcher, so
     * values set before init still apply; debugMode starts false, channel null and reportInterval
     * 100.
     */
    public boolean debugMode = false;
    public String channel;
    public int reportInterval = 100;

    public StatisApiImpl(){
        // Runs on the constructing thread, before any init or report call can reach this instance.
        PackerBootstrap.prepare();
    }

    @Override
    public void setChannel(String channel) {
        this.channel = channel;
        // Before init has created the dispatcher, only the field is updated; the cast relies on
        // init obtaining the dispatcher from DefaultDispatcher.getInstance.
        if (dispatcher != null){
            ((DefaultDispatcher) dispatcher).setChannel(channel);
        }
    }

    @Override
    public void reportEvent(final long uid, final String eid, final String label, final Property property) {

        // copy() is called on the caller's thread before the task is queued; a null property stays
        // null.
        final Property propertyInfo = (property == null) ? null : property.copy();

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Utils.isEmpty(eid)) {
                    Logger.error(this, "eid is not allow null.");
                    return;
                }

                // Oversized eid and label are only logged, and the event is still built and sent;
                // getBytes uses the platform default charset, so the limit counts encoded bytes
                // rather than characters.
                if (eid.getBytes().length > 256) {
                    Logger.warn(this, "eid[%s] bytes[%d] must under %d bytes.", eid, eid.getBytes().length, 256);
                }

                if (!Utils.isEmpty(label) && label.getBytes().length > 256) {
                    Logger.warn(this, "label[%s] bytes[%d] must under %d bytes.", label, label.getBytes().length, 256);
                }

                Info<EventElementInfo> eventInfo = new EventInfo();
                // One element with count 1 carries eid, label and the copied property; getResult
                // turns the EventInfo into the string that sendEvent stores as the event field.
                EventElementInfo eventElementInfo = new EventElementInfo(eid, 1);
                eventElementInfo.setLabel(label);
                eventElementInfo.setProperty(propertyInfo);

                eventInfo.addElem(eventElementInfo);

                String eventInfoStr = eventInfo.getResult();

                sendEvent(uid, eventInfoStr);
            }
        });
    }

    @Override
    public void setReportInterval(int time) {
        reportInterval = time;
        if (dispatcher != null){
            dispatcher.setReportInterval(time);
        }
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        debugMode = isDebugMode;
        if (dispatcher != null) {
            dispatcher.setDebugMode(isDebugMode);
        }
    }

    @Override
    public void reportContent(final String eventId, final StatisContent content, final boolean sessionEvent, final boolean isImmediately) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Only non-session content is filled by EventContentFiller.
                if (!sessionEvent) {
                    EventContentFiller.fill(content, eventId);
                }
                // clone is true, so common fields go onto a copy of the caller's content;
                // sessionEvent fills both flushApp and cache, isImmediately fills cacheOnly, and
                // serverTime is null.
                reportContentAll(eventId, content, true, sessionEvent, sessionEvent, isImmediately, null);
            }
        });
    }

    @Override
    public void init(final Context context, final AppOption option) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The dispatcher is fetched for the option's app key (null when option is null) on
                // every init call. The buffered channel, debug mode and interval are reapplied to
                // it even when the one-time setup below is skipped.
                dispatcher = DefaultDispatcher.getInstance((option == null) ? null : option.getAppKey());
                setChannel(channel);
                setDebugMode(debugMode);
                setReportInterval(reportInterval);
                if (!initialized) {
                    if (context != null) {
                        // An Application is kept as it is; any other Context is replaced by its
                        // application context.
                        StatisApiImpl.this.context = context instanceof Application ? context : context.getApplicationContext();
                    }
                    StatisApiImpl.this.option = option;

                    // A sender is created only when context, option and a non-empty app key are
                    // all present; otherwise sender stays null, so later sends end in
                    // reportContentAll's catch and return false.
                    if (StatisApiImpl.this.context != null && StatisApiImpl.this.option != null && !Utils.isEmpty(StatisApiImpl.this.option.getAppKey())) {
                        sender = SenderFactory.createSender(StatisApiImpl.this.context, dispatcher);
                        Logger.info(this, "init finish! appId:%s; appkey:%s; from:%s; ver:%s; sdkver:%s", StatisApiImpl.this.option.getAppId(), StatisApiImpl.this.option.getAppKey(), StatisApiImpl.this.option.getFrom(), StatisApiImpl.this.option.getVersion(), dispatcher.getSdkVersion());
                    } else {
                        Logger.severe(this, "init incorrect! Input context is null || mOption is null || Appkey is null");
                    }
                    Logger.verbose(this, "statisApi init. Context:%s ;api:%s", StatisApiImpl.this.context, this);
                    initialized = true;
                } else {
                    Logger.notice(this, "statisAPI only be init once");
                }
            }
        });
    }

    @Override
    public void reportLogin(final long uid) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                StatisContent content = new StatisContent();
                content.putLong("uid", uid);
                // The host fields read from context, which stays null until init has stored one.
                content.put("htype", HostInfo.getType(context));
                content.putInt("hfrom", HostInfo.getFrom(context));
                content.putLong("htime", HostInfo.getTime(context));
                content.put("sdpm", HostInfo.getSdpm(context));

                // If fetching the server time fails, the error is logged and the login is still
                // reported, just without srvtm.
                try {
                    content.put("srvtm", SenderFactory.getServerClock(context, dispatcher).getServerTime());
                } catch (Throwable e) {
                    Logger.error(this, "get srvtm error,%s", e);
                }

                // Traced through reportAct, clone true, flushApp true and cache true become
                // reportContentAll's flushApp true and cache true, with serverTime -2.
                reportAct(Act.MBSDK_DO,  content, true,true, true);
            }
        });
    }

    /**
     * With clone false the caller's content itself gets the fields and is returned; with clone
     * true a copy does. sessionid and mdsr are added only when non-null, timezone always, and gaid
     * only when the dispatcher reports it enabled.
     */
    public final StatisContent appendCommonFields(StatisContent content, boolean clone) {
        StatisContent result = content;
        if (clone) {
            result = content.copy();
        }

        AppInfo2 option = currentOption();
        if (option != null) {
            result.put("app", option.getAppId());
            result.put("appkey", option.getAppKey());
            result.put("from", option.getFrom());
            result.put("ver", option.getVersion());
        }
        if (sessionId != null) {
            result.put("sessionid", sessionId);
        }
        if (mdsr != null) {
            result.put("mdsr", mdsr);
        }
        result.put("timezone", CommonUtil.getTimeZone());
        if (dispatcher != null && dispatcher.isGaidEnabled()) {
            result.put("gaid", GaidHelper.getGaid(context));
        }
        return result;
    }

    public AppOption currentOption() {
        return option;
    }

    /**
     * Queues a further task, so reportEvent's work takes two hops on the thread pool. An empty
     * serialized event is dropped with a warning.
     */
    public void sendEvent(final long uid, final String event) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (Utils.isEmpty(event)) {
                    Logger.warn(StatisApiImpl.class, "Input event is null ");
                    return;
                }
                StatisContent statisContent = new StatisContent();
                statisContent.putLong("uid", uid);
                statisContent.put("event", event);
                try {
                    statisContent.put("srvtm", SenderFactory.getServerClock(context, dispatcher).getServerTime());
                } catch (Throwable e) {
                    Logger.error(this, "get srvtm error,%s", e);
                }
                Logger.debug(this, "add mbsdkevent %s", event);
                // cache false leaves serverTime null in reportAct.
                reportAct(Act.MBSDK_EVENT,  statisContent, true,true, false);
            }
        });
    }

    /**
     * Returns false without sending when context is null, eventId is empty or content is null. Any
     * exception from adding fields or sending is logged and also yields false; otherwise the
     * sender's result is returned.
     */
    public final boolean reportContentAll(String eventId, StatisContent content, boolean clone, boolean flushApp, boolean cache, boolean cacheOnly, Long serverTime) {
        if (context == null || Utils.isEmpty(eventId) || Utils.hasNull(new StatisContent[]{content})) {
            Logger.error(StatisManager.class, "Input error! context is null || act is null || content is null ");
            return false;
        }
        boolean result = false;
        try {
            StatisContent statisContent = appendCommonFields(content, clone);
            result = this.sender.send(context, eventId, statisContent, flushApp, cache, cacheOnly, serverTime);
        }catch (Throwable t){
            Logger.severe(this, "reportStatisticContentAll exception .%s", t);
        }
        return result;
    }

    public final boolean reportAct(Act act, StatisContent content, boolean clone, boolean flushApp, boolean cache) {
        boolean result = false;
        try {
            // The builder's content for this act is merged into the caller's content object, so
            // that object is changed in place.
            ActExtraInfo extraContent = eventBuilder.getExtraInfo(act);
            StatisContent newContent = eventBuilder.buildContent(act, extraContent);
            if (newContent != null) {
                content.putContent(newContent, false);
            }

            // -2 for cached acts, -1 for the app list
            Long serverTime = null;
            // Without cache, serverTime stays null, and MBSDK_APPLIST gets -1 only when cache is
            // true.
            if (cache)  {
                serverTime = -2L;
                if (Act.MBSDK_APPLIST == act){
                    serverTime = -1L;
                }
            }
            // Arguments shift here: content is not cloned again, this method's clone goes to
            // flushApp, its flushApp goes to cache, and cacheOnly is false. Exceptions, including
            // those from the builder, are logged and give false.
            result = reportContentAll(act.toString(), content, false, clone, flushApp, false, serverTime);
        }catch (Throwable t){
            Logger.severe(StatisManager.class, "reportStatisticContentInner act:%s ,exception:%s", act.toString(), t);
        }
        return result;
    }
}
