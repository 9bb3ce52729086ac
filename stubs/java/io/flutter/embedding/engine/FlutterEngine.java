// Stand-in for the Flutter engine (not served; it is an engine). It runs no Dart and draws
// nothing: it holds the messenger between the app and Dart's side, the plugins added to it with
// their activity, the texture registry and the platform views.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.plugin.platform.PlatformViewsController;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final Plugins plugins = new Plugins();
    private Activity activity;
    private boolean waitingForReattachment;

    public FlutterEngine(Context context) {
        // Loads no native code and registers no plugins by itself, unlike Flutter's engine, which
        // by default adds the app's generated plugins; here every plugin arrives through
        // getPlugins().add.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    /**
     * Called by FlutterActivity: ActivityAware plugins get the activity, as a reattachment when the
     * one before it was destroyed for a configuration change.
     */
    public void attachToActivity(Activity activity) {
        // A second activity replaces the first without the first one's plugins being told of a
        // detach, unlike Flutter, which detaches the earlier activity before it attaches a new
        // one.
        this.activity = activity;
        for (FlutterPlugin plugin : plugins.all()) {
            if (plugin instanceof ActivityAware) {
                if (waitingForReattachment) {
                    ((ActivityAware) plugin).onReattachedToActivityForConfigChanges(binding());
                } else {
                    ((ActivityAware) plugin).onAttachedToActivity(binding());
                }
            }
        }
        waitingForReattachment = false;
    }

    public void detachFromActivityForConfigChanges() {
        for (FlutterPlugin plugin : plugins.all()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivityForConfigChanges();
            }
        }
        activity = null;
        waitingForReattachment = true;
    }

    public void detachFromActivity() {
        for (FlutterPlugin plugin : plugins.all()) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
        }
        activity = null;
    }

    public void destroy() {
        // Only removes the plugins; the messenger, renderer and platform views stay usable
        // afterwards, unlike a destroyed Flutter engine.
        for (FlutterPlugin plugin : plugins.all()) {
            plugins.remove(plugin.getClass());
        }
    }

    private ActivityPluginBinding binding() {
        final Activity current = activity;
        return () -> current;
    }

    private final class Plugins implements PluginRegistry {
        private final Map<Class<? extends FlutterPlugin>, FlutterPlugin> added = new LinkedHashMap<>();

        FlutterPlugin[] all() {
            return added.values().toArray(new FlutterPlugin[0]);
        }

        @Override
        public void add(FlutterPlugin plugin) {
            if (added.containsKey(plugin.getClass())) {
                return;
            }
            added.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, FlutterEngine.this));
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(binding());
            }
        }

        @Override
        public boolean has(Class<? extends FlutterPlugin> pluginClass) {
            return added.containsKey(pluginClass);
        }

        @Override
        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return added.get(pluginClass);
        }

        @Override
        public void remove(Class<? extends FlutterPlugin> pluginClass) {
            FlutterPlugin plugin = added.remove(pluginClass);
            if (plugin == null) {
                return;
            }
            if (activity != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(context, FlutterEngine.this));
        }
    }
}
