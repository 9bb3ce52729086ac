package engine

import com.dralavo.commonutil.system.RuntimeContext
import com.prirara.vstyle.flutter.FlutterBizActivity
import holder.FlutterActivityHolder
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache

/**
 * Creates the app's one Flutter engine, caches it under the id FlutterBizActivity attaches to, and
 * registers the app's channels and plugins on it.
 */
object EngineHolder {
    const val ENGINE_ID = "team_engine_id"

    var engine: FlutterEngine? = null
        private set

    fun prepare() {
        if (engine != null) {
            return
        }
        val flutterEngine = FlutterEngine(RuntimeContext.getContext())
        FlutterEngineCache.getInstance().put(ENGINE_ID, flutterEngine)
        engine = flutterEngine
    }

    fun bindActivity(activity: FlutterBizActivity?) {
        FlutterActivityHolder.activity = activity
    }
}
