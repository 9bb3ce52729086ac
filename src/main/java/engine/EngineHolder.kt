/*
 * Builds the single FlutterEngine. prepare registers the app's method channels on the engine's
 * Dart executor, adds seven plugins, puts the engine in FlutterEngineCache under ENGINE_ID, and
 * only then exposes it through engine. bindActivity separately records the current
 * FlutterBizActivity in FlutterActivityHolder.
 */
package engine

import app.adjust.AdjustPlugin
import app.ads.AdsPlugin
import com.anythink.flutter.AnyThinkFlutterPlugin
import com.dalvovio.iap.IapPlugin
import com.dralavo.commonutil.system.RuntimeContext
import com.prirara.vstyle.flutter.FlutterBizActivity
import com.prirara.vstyle.flutter.channel.ConfigChannel
import com.prirara.vstyle.flutter.channel.DevChannel
import com.prirara.vstyle.flutter.channel.LogChannel
import com.prirara.vstyle.flutter.channel.NetConfigChannel
import com.prirara.vstyle.flutter.channel.PushChannel
import device.info.DeviceInfoPlugin
import flutter.player.messages.SkyMediaPlugin
import holder.FlutterActivityHolder
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import share.SharePlugin

/**
 * Creates the app's one Flutter engine, caches it under the id FlutterBizActivity attaches to, and
 * registers the app's channels and plugins on it.
 */
object EngineHolder {
    const val ENGINE_ID = "team_engine_id"

    var engine: FlutterEngine? = null
        private set

    fun prepare() {
        // Later calls return at once, so channels and plugins are registered only on the first
        // successful call.
        if (engine != null) {
            return
        }
        val flutterEngine = FlutterEngine(RuntimeContext.getContext())
        listOf(ConfigChannel(), DevChannel(), LogChannel(), NetConfigChannel(), PushChannel()).forEach {
            it.registerChannels(flutterEngine.dartExecutor)
        }
        flutterEngine.plugins.run {
            add(DeviceInfoPlugin())
            add(SharePlugin())
            add(AdjustPlugin())
            add(AdsPlugin())
            add(IapPlugin())
            add(SkyMediaPlugin())
            add(AnyThinkFlutterPlugin())
        }
        FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine)
        // engine is assigned last. If any registration above throws, engine stays null and a later
        // prepare builds a fresh engine.
        engine = flutterEngine
    }

    fun bindActivity(activity: FlutterBizActivity?) {
        // Passing null clears the stored activity.
        FlutterActivityHolder.activity = activity
    }
}
