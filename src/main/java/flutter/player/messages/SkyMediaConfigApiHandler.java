/*
 * Connects one native query, the maximum GPU texture size, to a named Flutter message channel.
 * setUp registers a handler on the messenger, or clears it when no implementation is given. Each
 * incoming message then goes through handleGetMaxGPUTextureSize, which calls the implementation
 * and answers with a map. That map holds either a "result" entry, the returned object's map form,
 * or an "error" entry built by Messages.wrapError.
 */
package flutter.player.messages;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import flutter.player.messages.Messages.SkyMediaConfigApi;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public final class SkyMediaConfigApiHandler {
  /**
   * Sets up an instance of `SkyMediaConfigApi` to handle messages through the `binaryMessenger`.
   */
  public static void setUp(
      @NonNull BinaryMessenger binaryMessenger, @Nullable SkyMediaConfigApi api) {
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaConfigApi.getMaxGPUTextureSize",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleGetMaxGPUTextureSize(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }

  public static void handleGetMaxGPUTextureSize(
      @NonNull SkyMediaConfigApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      // If getMaxGPUTextureSize or toMap throws, the "result" key is never written, so the reply
      // carries only "error".
      wrapped.put("result", api.getMaxGPUTextureSize().toMap());
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }
}
