// Stand-in for the Flutter embedding (not served): an Activity that attaches to the cached engine
// its intent names (or a new one) and gives that engine's ActivityAware plugins this activity (a
// configuration change detaches them for reattachment). It shows no Flutter view.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    static final String EXTRA_CACHED_ENGINE_ID = "cached_engine_id";

    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String engineId = getIntent().getStringExtra(EXTRA_CACHED_ENGINE_ID);
        if (engineId != null) {
            flutterEngine = FlutterEngineCache.getInstance().get(engineId);
            if (flutterEngine == null) {
                throw new IllegalStateException("The requested cached FlutterEngine did not exist: " + engineId);
            }
        } else {
            flutterEngine = new FlutterEngine(this);
        }
        // Only attaches the engine's plugins, with no FlutterView set as content and no Dart
        // entrypoint run, unlike Flutter's FlutterActivity, which shows the engine's view.
        flutterEngine.attachToActivity(this);
    }

    @Override
    protected void onDestroy() {
        if (flutterEngine != null && isChangingConfigurations()) {
            flutterEngine.detachFromActivityForConfigChanges();
        } else if (flutterEngine != null) {
            // An engine this activity created itself is only detached here and never destroyed,
            // unlike Flutter, which destroys an engine its activity created.
            flutterEngine.detachFromActivity();
        }
        super.onDestroy();
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String engineId;

        public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            this.activityClass = activityClass;
            this.engineId = engineId;
        }

        public Intent build(Context context) {
            return new Intent(context, activityClass).putExtra(EXTRA_CACHED_ENGINE_ID, engineId);
        }
    }
}
