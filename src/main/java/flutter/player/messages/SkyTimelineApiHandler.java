/*
 * Routes timeline commands from Dart to a native SkyTimelineApi over five message channels, bound
 * by setUp or all cleared when api is null. Three handlers answer synchronously, like the player
 * handlers: decode the request with fromMap, call the api, then reply with a "result" or "error"
 * map. The two snapshot handlers instead pass the api a callback and reply only from inside it.
 * Their Dart calls therefore complete when the api delivers a result, not when the handler
 * returns; a failure before that still replies at once with "error".
 */
package flutter.player.messages;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.NonNull;
import flutter.player.messages.Messages.NativeAddressMessage;
import flutter.player.messages.Messages.PlayFileMessage;
import flutter.player.messages.Messages.SkyTimelineApi;
import flutter.player.messages.Messages.StringValueMessage;
import flutter.player.messages.Messages.TimelineTimeMessage;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public final class SkyTimelineApiHandler {
  /**
   * Each block binds one fixed channel name. The Dart side's names for createTimeline,
   * exportVideoAsync, snapCurrentVideo, snapVideoAtTime and destroy must match these strings
   * exactly.
   */
  public static void setUp(BinaryMessenger binaryMessenger, SkyTimelineApi api) {
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyTimelineApi.createTimeline",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleCreateTimeline(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyTimelineApi.exportVideoAsync",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleExportVideoAsync(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyTimelineApi.snapCurrentVideo",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSnapCurrentVideo(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyTimelineApi.snapVideoAtTime",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSnapVideoAtTime(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // The "destroy" name reaches api.dispose through handleDestroy.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyTimelineApi.destroy",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleDestroy(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }

  /**
   * Builds a timeline from a StringValueMessage and answers with the map form of the returned
   * object. A null return or a throw yields an "error" reply.
   */
  public static void handleCreateTimeline(
      @NonNull SkyTimelineApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      StringValueMessage inputMap = StringValueMessage.fromMap((Map<String, Object>) message);
      wrapped.put("result", api.createTimeline(inputMap).toMap());
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Replies with a null result as soon as exportVideoAsync returns.
   */
  public static void handleExportVideoAsync(
      @NonNull SkyTimelineApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      PlayFileMessage inputMap = PlayFileMessage.fromMap((Map<String, Object>) message);
      api.exportVideoAsync(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  public static void handleSnapCurrentVideo(
      @NonNull SkyTimelineApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      NativeAddressMessage inputMap = NativeAddressMessage.fromMap((Map<String, Object>) message);
      // The wrapped map and reply are captured by the callback, so the answer is sent whenever the
      // api invokes it, possibly after this method has returned. If the callback is never invoked,
      // the Dart call gets no answer.
      api.snapCurrentVideo(
          inputMap,
          resultMsg -> {
            // A null resultMsg is sent as a null "result" instead of calling toMap on it.
            wrapped.put("result", resultMsg == null ? null : resultMsg.toMap());
            reply.reply(wrapped);
          });
    } catch (Error | RuntimeException exception) {
      // Only an exception thrown before the api call returns lands here. The catch must reply
      // itself because nothing after the try sends a reply.
      wrapped.put("error", Messages.wrapError(exception));
      reply.reply(wrapped);
    }
  }

  /**
   * Follows the same callback flow as handleSnapCurrentVideo, but the request is decoded as a
   * TimelineTimeMessage.
   */
  public static void handleSnapVideoAtTime(
      @NonNull SkyTimelineApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TimelineTimeMessage inputMap = TimelineTimeMessage.fromMap((Map<String, Object>) message);
      api.snapVideoAtTime(
          inputMap,
          resultMsg -> {
            wrapped.put("result", resultMsg == null ? null : resultMsg.toMap());
            reply.reply(wrapped);
          });
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
      reply.reply(wrapped);
    }
  }

  /**
   * Forwards the NativeAddressMessage to api.dispose and replies with a null result once dispose
   * returns.
   */
  public static void handleDestroy(
      @NonNull SkyTimelineApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      NativeAddressMessage inputMap = NativeAddressMessage.fromMap((Map<String, Object>) message);
      api.dispose(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }
}
