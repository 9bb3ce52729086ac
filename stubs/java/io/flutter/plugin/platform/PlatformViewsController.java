// Stand-in for the Flutter embedding (not served). Holds the registered view factories; create()
// is Dart's request for a view of a type, with creation params encoded by the factory's codec.
package io.flutter.plugin.platform;

import android.content.Context;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController {
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();
    private final Map<Integer, PlatformView> views = new HashMap<>();

    public PlatformViewRegistry getRegistry() {
        return (viewTypeId, factory) -> {
            if (factories.containsKey(viewTypeId)) {
                return false;
            }
            factories.put(viewTypeId, factory);
            return true;
        };
    }

    public PlatformView create(Context context, String viewType, int viewId, ByteBuffer params) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        Object args = params == null ? null : factory.getCreateArgsCodec().decodeMessage(params);
        PlatformView view = factory.create(context, viewId, args);
        // Here a reused viewId silently replaces the earlier view, where Flutter throws for an id
        // already created.
        views.put(viewId, view);
        return view;
    }

    public void dispose(int viewId) {
        PlatformView view = views.remove(viewId);
        if (view != null) {
            view.dispose();
        }
    }
}
