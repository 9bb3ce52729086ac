/*
 * Routes the Dart side's player commands to a native SkyMediaPlayerApi over nineteen separate
 * message channels, one per operation. setUp must run with a live BinaryMessenger before any
 * command can arrive; it binds each fixed channel name to a static handle method, or clears every
 * binding when api is null. Except for handleCreateSkyMediaPlayer, each handler casts the incoming
 * message to a string-keyed map, rebuilds the typed request with fromMap and calls the api. It
 * then answers once through reply with a map whose "result" entry holds the returned value's map
 * form or null. On a caught Error or RuntimeException, the map instead holds an "error" entry from
 * Messages.wrapError.
 */
package flutter.player.messages;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.NonNull;
import flutter.player.messages.Messages.DurationModeMessage;
import flutter.player.messages.Messages.FlagMessage;
import flutter.player.messages.Messages.FrameDrawMessage;
import flutter.player.messages.Messages.ListenerTargetMessage;
import flutter.player.messages.Messages.LoopMessage;
import flutter.player.messages.Messages.SizeMessage;
import flutter.player.messages.Messages.SkyMediaPlayerApi;
import flutter.player.messages.Messages.TargetMessage;
import flutter.player.messages.Messages.TargetRangeMessage;
import flutter.player.messages.Messages.TimelineListenerMessage;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

public final class SkyMediaPlayerApiHandler {
  /**
   * Calling setUp again on the same messenger replaces each channel's handler. Passing a null api
   * removes all nineteen, so these channels receive nothing until setUp runs again with an
   * implementation.
   */
  public static void setUp(BinaryMessenger binaryMessenger, SkyMediaPlayerApi api) {
    {
      // The braces give each registration its own scope, so every block can declare a local named
      // channel without clashing. The name string is what the Dart side must send on to reach this
      // handler, and StandardMessageCodec decodes the payload into the maps the handlers cast.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.createSkyMediaPlayer",
              new StandardMessageCodec());
      // A null api takes the else branch, which clears any handler previously bound to this name.
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleCreateSkyMediaPlayer(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // The Dart-side name "destroy" reaches api.release through handleDestroy, not a method named
      // destroy.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.destroy",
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
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.attachTimeline",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleAttachTimeline(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // This name dispatches to api.setListener.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.setOnPlayerListener",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSetOnPlayerListener(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.detachTimeline",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleDetachTimeline(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // This name dispatches to api.setSize.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.setSurfaceSize",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSetSurfaceSize(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.getTexture",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleGetTexture(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.play",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handlePlay(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.pause",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handlePause(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.setPlayRange",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSetPlayRange(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.reset",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleReset(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.seek",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSeek(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      // This name dispatches to api.setLoopCount.
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.setNumberOfLoops",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSetNumberOfLoops(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.isPlaying",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleIsPlaying(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.getCurrentTime",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleGetCurrentTime(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.setDurationMode",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSetDurationMode(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.setAutoRedrawWhenTimelineChanged",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleSetAutoRedrawWhenTimelineChanged(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.getAutoRedrawWhenTimelineChanged",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleGetAutoRedrawWhenTimelineChanged(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
    {
      BasicMessageChannel<Object> channel =
          new BasicMessageChannel<>(
              binaryMessenger,
              "dev.flutter.pigeon.SkyMediaPlayerApi.redrawLastFrame",
              new StandardMessageCodec());
      if (api != null) {
        channel.setMessageHandler(
            (message, reply) -> {
              handleRedrawLastFrame(api, message, reply);
            });
      } else {
        channel.setMessageHandler(null);
      }
    }
  }

  /**
   * Creates a player and answers with the map form of the object the api returns.
   */
  public static void handleCreateSkyMediaPlayer(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      wrapped.put("result", api.createSkyMediaPlayer().toMap());
    } catch (Error | RuntimeException exception) {
      // Only Error and RuntimeException are caught, and reply runs after the try/catch, so both
      // the success path and a caught failure answer exactly once.
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Parses a TargetMessage and passes it to api.release. A message that is not a Map makes the
   * cast throw ClassCastException, which the catch turns into an "error" reply inside the handler.
   */
  public static void handleDestroy(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      // The cast is unchecked, so a map with wrong value types only fails when fromMap or the api
      // reads those values, which still happens inside the try.
      TargetMessage inputMap = TargetMessage.fromMap((Map<String, Object>) message);
      api.release(inputMap);
      // "result" is set to null only after release returns. A void success therefore still sends a
      // map with the key present, while a failure sends only "error".
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Rebuilds a TimelineListenerMessage from the map and hands it to api.attachTimeline. The reply
   * is sent after attachTimeline returns, so the Dart caller waits for that call to finish.
   */
  public static void handleAttachTimeline(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TimelineListenerMessage inputMap =
          TimelineListenerMessage.fromMap((Map<String, Object>) message);
      api.attachTimeline(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Follows the same flow for listener registration: the request is a ListenerTargetMessage and
   * the api method called is setListener.
   */
  public static void handleSetOnPlayerListener(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      ListenerTargetMessage inputMap =
          ListenerTargetMessage.fromMap((Map<String, Object>) message);
      api.setListener(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Detaches using only a TargetMessage; any failure in fromMap or detachTimeline produces an
   * "error" reply.
   */
  public static void handleDetachTimeline(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TargetMessage inputMap = TargetMessage.fromMap((Map<String, Object>) message);
      api.detachTimeline(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Passes a SizeMessage to api.setSize; the reply goes out once setSize returns.
   */
  public static void handleSetSurfaceSize(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      SizeMessage inputMap = SizeMessage.fromMap((Map<String, Object>) message);
      api.setSize(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Unlike the void handlers, this reply's "result" is the toMap form of the object getTexture
   * returns. A null return makes the toMap call throw NullPointerException, which the catch
   * reports as an error.
   */
  public static void handleGetTexture(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TargetMessage inputMap = TargetMessage.fromMap((Map<String, Object>) message);
      wrapped.put("result", api.getTexture(inputMap).toMap());
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Starts playback for the target in the request; the reply is sent when api.play returns.
   */
  public static void handlePlay(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TargetMessage inputMap = TargetMessage.fromMap((Map<String, Object>) message);
      api.play(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Pauses the target; errors from parsing or from api.pause come back under "error".
   */
  public static void handlePause(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TargetMessage inputMap = TargetMessage.fromMap((Map<String, Object>) message);
      api.pause(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * No bounds are checked in this handler, so the range values reach setPlayRange exactly as
   * fromMap decoded them.
   */
  public static void handleSetPlayRange(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TargetRangeMessage inputMap = TargetRangeMessage.fromMap((Map<String, Object>) message);
      api.setPlayRange(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Forwards the target to api.reset and answers with a null result on success.
   */
  public static void handleReset(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TargetMessage inputMap = TargetMessage.fromMap((Map<String, Object>) message);
      api.reset(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Seeking takes a FrameDrawMessage rather than a TargetMessage, so the Dart side must send the
   * fields FrameDrawMessage.fromMap reads.
   */
  public static void handleSeek(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      FrameDrawMessage inputMap = FrameDrawMessage.fromMap((Map<String, Object>) message);
      api.seek(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * The loop count is forwarded as decoded in the LoopMessage; this handler makes no check on its
   * value.
   */
  public static void handleSetNumberOfLoops(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      LoopMessage inputMap = LoopMessage.fromMap((Map<String, Object>) message);
      api.setLoopCount(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Answers with the map form of the object isPlaying returns, not a bare boolean, so the Dart
   * side reads the flag from that map.
   */
  public static void handleIsPlaying(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TargetMessage inputMap = TargetMessage.fromMap((Map<String, Object>) message);
      wrapped.put("result", api.isPlaying(inputMap).toMap());
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Follows the same pattern as isPlaying: the current time comes back as the map produced by the
   * returned object's toMap.
   */
  public static void handleGetCurrentTime(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TargetMessage inputMap = TargetMessage.fromMap((Map<String, Object>) message);
      wrapped.put("result", api.getCurrentTime(inputMap).toMap());
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Forwards a DurationModeMessage to api.setDurationMode and replies with a null result.
   */
  public static void handleSetDurationMode(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      DurationModeMessage inputMap = DurationModeMessage.fromMap((Map<String, Object>) message);
      api.setDurationMode(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * The setter takes a FlagMessage, while its getter partner below takes a TargetMessage and sends
   * back the returned object as a map.
   */
  public static void handleSetAutoRedrawWhenTimelineChanged(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      FlagMessage inputMap = FlagMessage.fromMap((Map<String, Object>) message);
      api.setAutoRedrawWhenTimelineChanged(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Reads the auto-redraw setting for the target. The reply carries the returned object's map, or
   * "error" if the call or toMap throws.
   */
  public static void handleGetAutoRedrawWhenTimelineChanged(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TargetMessage inputMap = TargetMessage.fromMap((Map<String, Object>) message);
      wrapped.put("result", api.getAutoRedrawWhenTimelineChanged(inputMap).toMap());
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }

  /**
   * Asks the api to redraw the last frame for the target; the reply only confirms the call
   * returned, with a null result.
   */
  public static void handleRedrawLastFrame(
      @NonNull SkyMediaPlayerApi api, Object message, @NonNull BasicMessageChannel.Reply<Object> reply) {
    Map<String, Object> wrapped = new HashMap<>();
    try {

      TargetMessage inputMap = TargetMessage.fromMap((Map<String, Object>) message);
      api.redrawLastFrame(inputMap);
      wrapped.put("result", null);
    } catch (Error | RuntimeException exception) {
      wrapped.put("error", Messages.wrapError(exception));
    }
    reply.reply(wrapped);
  }
}
