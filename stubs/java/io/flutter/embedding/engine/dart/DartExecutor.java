// Stand-in for the Flutter embedding (not served). No Dart runs here: the engine's messenger joins
// the app (platform side) to a second messenger, getDartMessenger(), through which a run plays
// Dart's part. A message sent to a side with no handler for its channel waits there until one is
// set, as Flutter's channel buffers do; calls are delivered on the sending thread.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Side platform = new Side();
    private final Side dart = new Side();
    private final BinaryMessenger dartMessenger = new BinaryMessenger() {
        @Override
        public void send(String channel, ByteBuffer message) {
            platform.deliver(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            platform.deliver(channel, message, callback);
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            dart.setHandler(channel, handler);
        }
    };

    /** The messenger of Dart's side of this engine. */
    public BinaryMessenger getDartMessenger() {
        return dartMessenger;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        dart.deliver(channel, message, null);
    }

    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        dart.deliver(channel, message, callback);
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        platform.setHandler(channel, handler);
    }

    private static final class Pending {
        final ByteBuffer message;
        final BinaryReply reply;

        Pending(ByteBuffer message, BinaryReply reply) {
            this.message = message;
            this.reply = reply;
        }
    }

    private static final class Side {
        private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
        private final Map<String, List<Pending>> waiting = new HashMap<>();

        void deliver(String channel, ByteBuffer message, BinaryReply reply) {
            BinaryMessageHandler handler;
            synchronized (this) {
                handler = handlers.get(channel);
                if (handler == null) {
                    // Keeps every waiting message of a channel, with no limit; Flutter's Dart-side
                    // channel buffers keep only one by default and drop the older message.
                    waiting.computeIfAbsent(channel, key -> new ArrayList<>()).add(new Pending(message, reply));
                    return;
                }
            }
            // An exception the handler throws reaches the sender here; Flutter's messenger catches
            // it, logs it and answers with an empty reply.
            handler.onMessage(message, reply == null ? ignored -> { } : reply);
        }

        void setHandler(String channel, BinaryMessageHandler handler) {
            List<Pending> pending;
            synchronized (this) {
                if (handler == null) {
                    handlers.remove(channel);
                    return;
                }
                handlers.put(channel, handler);
                pending = waiting.remove(channel);
            }
            if (pending != null) {
                for (Pending item : pending) {
                    handler.onMessage(item.message, item.reply == null ? ignored -> { } : item.reply);
                }
            }
        }
    }
}
