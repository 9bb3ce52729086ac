/*
 * Defines map-backed message beans and channel APIs for a media player and timeline bridge. Calls
 * from Dart arrive as maps that fromMap decodes into the beans taken and returned by
 * SkyTimelineApi, SkyMediaPlayerApi and SkyMediaConfigApi. Host events go the other way:
 * EncodingCallbackApi and OnPlayerListenerApi send toMap output on named BasicMessageChannels.
 * Players are addressed by TargetMessage ids and timelines by NativeAddressMessage addresses, and
 * entries that hold nested beans must hold maps. Integer fields accept Integer or Long, while
 * Double, Boolean and String fields are plain casts that throw on any other type.
 */
package flutter.player.messages;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;

import java.util.HashMap;
import java.util.Map;

/** Message classes and channel APIs exchanged with the Dart side over pigeon channels. */
public class Messages {
    /**
     * Returns the same map as errorToMap, typed as a raw Map.
     */
    @NonNull
    public static Map wrapError(@NonNull Throwable exception) {
        return errorToMap(exception);
    }

    @NonNull
    public static Map<String, Object> errorToMap(@NonNull Throwable exception) {
        // A fresh map is built on every call, so callers may modify it.
        Map<String, Object> errorMap = new HashMap<>();
        // toString includes the class name and message. For example, an IllegalStateException with
        // message "closed" gives "java.lang.IllegalStateException: closed", while "code" gets
        // "IllegalStateException".
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        // The key is always present with a null value, so the Dart side sees an explicit null for
        // details rather than a missing entry.
        errorMap.put("details", null);
        return errorMap;
    }

    /**
     * Names one player instance. createSkyMediaPlayer returns it, and most SkyMediaPlayerApi calls
     * pass it back.
     */
    public static class TargetMessage {
        public Long id;

        @NonNull
        public Long getId() {
            return id;
        }

        public void setId(@NonNull Long id) {
            this.id = id;
        }

        @Nullable
        public static TargetMessage fromMap(@NonNull Map<String, Object> map) {
            TargetMessage fromMapResult = new TargetMessage();
            // The conditional mixes Integer and Long, so Java unboxes both branches to long and
            // boxes the result as Long. For example, an Integer 7 becomes 7L. A Double or String
            // here throws ClassCastException, and a missing key leaves id null.
            Object id = map.get("id");
            // The codec delivers small integers as Integer and larger ones as Long.
            fromMapResult.id =
                    (id == null)
                            ? null
                            : ((id instanceof Integer) ? (Integer) id : (Long) id);
            // An empty map yields a bean with a null id rather than a null bean.
            return fromMapResult;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // A null id is written as an explicit null entry, so the key is always present.
            toMapResult.put("id", id);
            return toMapResult;
        }
    }

    /**
     * Holds the native address of a timeline. createTimeline returns one, and dispose,
     * snapCurrentVideo and the timeline-bound messages take it.
     */
    public static class NativeAddressMessage {
        public Long nativeAddress;

        @Nullable
        public Long getNativeAddress() {
            return nativeAddress;
        }

        public void setNativeAddress(@Nullable Long nativeAddress) {
            this.nativeAddress = nativeAddress;
        }

        @Nullable
        public static NativeAddressMessage fromMap(@NonNull Map<String, Object> map) {
            NativeAddressMessage fromMapResult = new NativeAddressMessage();
            // Uses the same Integer-or-Long widening as TargetMessage.fromMap. An address above
            // Integer range arrives as Long and passes through unchanged.
            Object nativeAddress = map.get("nativeAddress");
            fromMapResult.nativeAddress =
                    (nativeAddress == null)
                            ? null
                            : ((nativeAddress instanceof Integer)
                            ? (Integer) nativeAddress
                            : (Long) nativeAddress);
            return fromMapResult;
        }

        @NonNull
        public Map<String, Object> toMap() {
            // Inverse of fromMap: fromMap(toMap()) yields an equal address, including null.
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("nativeAddress", nativeAddress);
            return toMapResult;
        }
    }

    /**
     * A single long value. getMaxGPUTextureSize returns it, and shouldBeCancelledInner and
     * onFinishInner send it to Dart.
     */
    public static class LongValueMessage {
        public Long value;

        public void setValue(@Nullable Long value) {
            this.value = value;
        }

        @Nullable
        public static LongValueMessage fromMap(@NonNull Map<String, Object> map) {
            LongValueMessage fromMapResult = new LongValueMessage();
            // Widened to Long exactly as in TargetMessage.fromMap.
            Object value = map.get("value");
            fromMapResult.value =
                    (value == null)
                            ? null
                            : ((value instanceof Integer) ? (Integer) value : (Long) value);
            return fromMapResult;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // Writes only the "value" key, which is all that fromMap reads back.
            toMapResult.put("value", value);
            return toMapResult;
        }
    }

    /**
     * Has toMap but no fromMap, so it only travels from host to Dart, as the result of
     * getCurrentTime.
     */
    public static class DoubleValueMessage {
        public Double value;

        public void setValue(@Nullable Double value) {
            this.value = value;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // A null value is sent as an explicit null under "value".
            toMapResult.put("value", value);
            return toMapResult;
        }
    }

    /**
     * Carries raw bytes, the result that snapCurrentVideo hands to its callback.
     */
    public static class BytesValueMessage {
        public byte[] value;

        public void setValue(@Nullable byte[] value) {
            this.value = value;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // The array reference itself is stored. The codec encodes byte[] as a byte list on the
            // Dart side.
            toMapResult.put("value", value);
            return toMapResult;
        }
    }

    /**
     * The answer to getTexture, carrying the texture id for the player named in the request.
     */
    public static class TextureMessage {
        public Long textureId;

        public void setTextureId(@Nullable Long textureId) {
            this.textureId = textureId;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // The texture id is sent under "textureId". Null is allowed and sent as null.
            toMapResult.put("textureId", textureId);
            return toMapResult;
        }
    }

    /**
     * Argument of snapVideoAtTime: the timeline to snap and the time to snap at.
     */
    public static class TimelineTimeMessage {
        public NativeAddressMessage timeline;
        public Double time;

        @Nullable
        public Double getTime() {
            return time;
        }

        public NativeAddressMessage getTimeline() {
            return timeline;
        }

        @Nullable
        public static TimelineTimeMessage fromMap(@NonNull Map<String, Object> map) {
            TimelineTimeMessage fromMapResult = new TimelineTimeMessage();
            // The timeline address travels under the key "target", not "timeline". Senders must
            // use "target", and the value must be a map.
            fromMapResult.timeline =
                    NativeAddressMessage.fromMap((Map<String, Object>) map.get("target"));
            // "time" must arrive as a Dart double. A Dart int would arrive as Integer or Long and
            // fail this cast.
            fromMapResult.time = (Double) map.get("time");
            return fromMapResult;
        }
    }

    /**
     * A pair of begin and end times, used by TargetRangeMessage for setPlayRange.
     */
    public static class TimeRange {
        public Double beginTime;
        public Double endTime;

        @Nullable
        public Double getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(@Nullable Double beginTime) {
            this.beginTime = beginTime;
        }

        @Nullable
        public Double getEndTime() {
            return endTime;
        }

        public void setEndTime(@Nullable Double endTime) {
            this.endTime = endTime;
        }

        @Nullable
        public static TimeRange fromMap(@NonNull Map<String, Object> map) {
            TimeRange fromMapResult = new TimeRange();
            // Both casts require Dart doubles: 2.0 passes, but the int 2 throws
            // ClassCastException. Missing keys give null, and no begin-before-end order is
            // checked.
            fromMapResult.beginTime = (Double) map.get("beginTime");
            fromMapResult.endTime = (Double) map.get("endTime");
            return fromMapResult;
        }
    }

    /**
     * Argument of attachTimeline: the player, the timeline to attach, and a listener id.
     */
    public static class TimelineListenerMessage {
        public TargetMessage target;
        public NativeAddressMessage timeline;
        public Long onPlayerListenerId;

        public TargetMessage getTarget() {
            return target;
        }

        public NativeAddressMessage getTimeline() {
            return timeline;
        }

        @Nullable
        public static TimelineListenerMessage fromMap(@NonNull Map<String, Object> map) {
            TimelineListenerMessage fromMapResult = new TimelineListenerMessage();
            // The "target" entry must be present and hold a map. The nested fromMap does not
            // accept a null map.
            fromMapResult.target = TargetMessage.fromMap((Map<String, Object>) map.get("target"));
            // The "timeline" entry must also hold a map.
            fromMapResult.timeline =
                    NativeAddressMessage.fromMap((Map<String, Object>) map.get("timeline"));
            // A missing listener id stays null. Integer and Long are both widened to Long.
            Object onPlayerListenerId = map.get("onPlayerListenerId");
            fromMapResult.onPlayerListenerId =
                    (onPlayerListenerId == null)
                            ? null
                            : ((onPlayerListenerId instanceof Integer)
                            ? (Integer) onPlayerListenerId
                            : (Long) onPlayerListenerId);
            return fromMapResult;
        }
    }

    /**
     * Argument of setListener, pairing a player with a listener id.
     */
    public static class ListenerTargetMessage {
        public TargetMessage target;
        public Long onPlayerListenerId;

        public TargetMessage getTarget() {
            return target;
        }

        @Nullable
        public Long getOnPlayerListenerId() {
            return onPlayerListenerId;
        }

        @Nullable
        public static ListenerTargetMessage fromMap(@NonNull Map<String, Object> map) {
            ListenerTargetMessage fromMapResult = new ListenerTargetMessage();
            // The "target" entry must hold a map. The listener id may be absent and then stays
            // null.
            fromMapResult.target = TargetMessage.fromMap((Map<String, Object>) map.get("target"));
            Object onPlayerListenerId = map.get("onPlayerListenerId");
            fromMapResult.onPlayerListenerId =
                    (onPlayerListenerId == null)
                            ? null
                            : ((onPlayerListenerId instanceof Integer)
                            ? (Integer) onPlayerListenerId
                            : (Long) onPlayerListenerId);
            return fromMapResult;
        }
    }

    /**
     * Argument of setSize: the player and its new width and height.
     */
    public static class SizeMessage {
        public TargetMessage target;
        public Double width;
        public Double height;

        public TargetMessage getTarget() {
            return target;
        }

        @Nullable
        public Double getWidth() {
            return width;
        }

        @Nullable
        public Double getHeight() {
            return height;
        }

        @Nullable
        public static SizeMessage fromMap(@NonNull Map<String, Object> map) {
            SizeMessage fromMapResult = new SizeMessage();
            // The "target" entry must hold a map. Width and height must be doubles on the wire.
            fromMapResult.target = TargetMessage.fromMap((Map<String, Object>) map.get("target"));
            // For example, 1080.0 from Dart passes, while 1080 sent as a Dart int arrives as
            // Integer and throws.
            fromMapResult.width = (Double) map.get("width");
            fromMapResult.height = (Double) map.get("height");
            return fromMapResult;
        }
    }

    /**
     * Argument of setPlayRange: the player and a TimeRange.
     */
    public static class TargetRangeMessage {
        public TargetMessage target;
        public TimeRange range;

        public TargetMessage getTarget() {
            return target;
        }

        public TimeRange getRange() {
            return range;
        }

        @Nullable
        public static TargetRangeMessage fromMap(@NonNull Map<String, Object> map) {
            TargetRangeMessage fromMapResult = new TargetRangeMessage();
            // Read first, so a missing "target" fails before "range" is looked at.
            fromMapResult.target = TargetMessage.fromMap((Map<String, Object>) map.get("target"));
            // The "range" entry must hold a map. Its bounds are read by TimeRange.fromMap.
            fromMapResult.range = TimeRange.fromMap((Map<String, Object>) map.get("range"));
            return fromMapResult;
        }
    }

    /**
     * Argument of seek: the player, the timestamp to go to, and the draw flag.
     */
    public static class FrameDrawMessage {
        public TargetMessage target;
        public Double timestamp;
        public Boolean draw;

        public TargetMessage getTarget() {
            return target;
        }

        @Nullable
        public Double getTimestamp() {
            return timestamp;
        }

        /**
         * Returns the boxed value. Unboxing a null result into a boolean throws
         * NullPointerException.
         */
        public Boolean isDraw() {
            return draw;
        }

        @Nullable
        public static FrameDrawMessage fromMap(@NonNull Map<String, Object> map) {
            FrameDrawMessage fromMapResult = new FrameDrawMessage();
            // The "target" entry must hold a map. "timestamp" must be a double and "draw" a
            // Boolean.
            fromMapResult.target = TargetMessage.fromMap((Map<String, Object>) map.get("target"));
            fromMapResult.timestamp = (Double) map.get("timestamp");
            fromMapResult.draw = (Boolean) map.get("draw");
            return fromMapResult;
        }
    }

    /**
     * Argument of setLoopCount.
     */
    public static class LoopMessage {
        public TargetMessage target;
        public Long numberOfLoops;

        public TargetMessage getTarget() {
            return target;
        }

        @Nullable
        public Long getNumberOfLoops() {
            return numberOfLoops;
        }

        @Nullable
        public static LoopMessage fromMap(@NonNull Map<String, Object> map) {
            LoopMessage fromMapResult = new LoopMessage();
            // The "target" entry must hold a map. "numberOfLoops" accepts Integer or Long and is
            // stored as Long.
            fromMapResult.target = TargetMessage.fromMap((Map<String, Object>) map.get("target"));
            // Loop counts are widened to Long with no range check, so 0 or negative values pass
            // through.
            Object numberOfLoops = map.get("numberOfLoops");
            fromMapResult.numberOfLoops =
                    (numberOfLoops == null)
                            ? null
                            : ((numberOfLoops instanceof Integer)
                            ? (Integer) numberOfLoops
                            : (Long) numberOfLoops);
            return fromMapResult;
        }
    }

    /**
     * Argument of setDurationMode. The same key also appears in PlayParamsMessage.
     */
    public static class DurationModeMessage {
        public TargetMessage target;
        public Long durationMode;

        public TargetMessage getTarget() {
            return target;
        }

        @Nullable
        public Long getDurationMode() {
            return durationMode;
        }

        @Nullable
        public static DurationModeMessage fromMap(@NonNull Map<String, Object> map) {
            DurationModeMessage fromMapResult = new DurationModeMessage();
            // The "target" entry must hold a map. The mode is stored as Long as received.
            fromMapResult.target = TargetMessage.fromMap((Map<String, Object>) map.get("target"));
            // Any Integer or Long passes. Which modes are valid is left to the receiving code.
            Object durationMode = map.get("durationMode");
            fromMapResult.durationMode =
                    (durationMode == null)
                            ? null
                            : ((durationMode instanceof Integer)
                            ? (Integer) durationMode
                            : (Long) durationMode);
            return fromMapResult;
        }
    }

    /**
     * Argument of createTimeline, a single string value.
     */
    public static class StringValueMessage {
        public String value;

        public String getValue() {
            return value;
        }

        @Nullable
        public static StringValueMessage fromMap(@NonNull Map<String, Object> map) {
            StringValueMessage fromMapResult = new StringValueMessage();
            // A non-string value throws ClassCastException, and a missing key gives null.
            fromMapResult.value = (String) map.get("value");
            return fromMapResult;
        }
    }

    /**
     * Travels in both directions. isPlaying and getAutoRedrawWhenTimelineChanged return it,
     * snapVideoAtTime delivers it to its callback, and shouldBeCancelledInner decodes Dart's reply
     * into it.
     */
    public static class BooleanValueMessage {
        public Boolean value;

        @Nullable
        public Boolean getValue() {
            return value;
        }

        public void setValue(@Nullable Boolean value) {
            this.value = value;
        }

        @Nullable
        public static BooleanValueMessage fromMap(@NonNull Map<String, Object> map) {
            BooleanValueMessage fromMapResult = new BooleanValueMessage();
            // A missing key leaves null, which callers must treat separately from false.
            fromMapResult.value = (Boolean) map.get("value");
            return fromMapResult;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // Mirrors fromMap, so a round trip keeps true, false and null.
            toMapResult.put("value", value);
            return toMapResult;
        }
    }

    /**
     * Argument of setAutoRedrawWhenTimelineChanged.
     */
    public static class FlagMessage {
        public TargetMessage target;
        public Boolean flag;

        public TargetMessage getTarget() {
            return target;
        }

        public Boolean getFlag() {
            return flag;
        }

        @Nullable
        public static FlagMessage fromMap(@NonNull Map<String, Object> map) {
            FlagMessage fromMapResult = new FlagMessage();
            // The "target" entry must hold a map. A missing "flag" leaves the field null.
            fromMapResult.target = TargetMessage.fromMap((Map<String, Object>) map.get("target"));
            fromMapResult.flag = (Boolean) map.get("flag");
            return fromMapResult;
        }
    }

    /**
     * Audio settings nested under "audioParams" in PlayParamsMessage.
     */
    public static class AudioParamsMessage {
        public Long format;
        public Long channelCount;
        public Long sampleRate;

        @Nullable
        public Long getFormat() {
            return format;
        }

        public void setFormat(@Nullable Long format) {
            this.format = format;
        }

        @Nullable
        public Long getChannelCount() {
            return channelCount;
        }

        public void setChannelCount(@Nullable Long channelCount) {
            this.channelCount = channelCount;
        }

        @Nullable
        public Long getSampleRate() {
            return sampleRate;
        }

        public void setSampleRate(@Nullable Long sampleRate) {
            this.sampleRate = sampleRate;
        }

        @Nullable
        public static AudioParamsMessage fromMap(@NonNull Map<String, Object> map) {
            AudioParamsMessage fromMapResult = new AudioParamsMessage();
            // Each of the three values accepts Integer or Long independently and is stored as
            // Long. Missing keys stay null.
            Object format = map.get("format");
            fromMapResult.format =
                    (format == null)
                            ? null
                            : ((format instanceof Integer) ? (Integer) format : (Long) format);
            Object channelCount = map.get("channelCount");
            fromMapResult.channelCount =
                    (channelCount == null)
                            ? null
                            : ((channelCount instanceof Integer)
                            ? (Integer) channelCount
                            : (Long) channelCount);
            Object sampleRate = map.get("sampleRate");
            fromMapResult.sampleRate =
                    (sampleRate == null)
                            ? null
                            : ((sampleRate instanceof Integer) ? (Integer) sampleRate : (Long) sampleRate);
            return fromMapResult;
        }
    }

    /**
     * Video settings nested under "videoParams" in PlayParamsMessage.
     */
    public static class VideoParamsMessage {
        public Long width;
        public Long height;
        public Double frameRate;
        public Long scaleMode;

        @Nullable
        public Long getWidth() {
            return width;
        }

        public void setWidth(@Nullable Long width) {
            this.width = width;
        }

        @Nullable
        public Long getHeight() {
            return height;
        }

        public void setHeight(@Nullable Long height) {
            this.height = height;
        }

        @Nullable
        public Double getFrameRate() {
            return frameRate;
        }

        public void setFrameRate(@Nullable Double frameRate) {
            this.frameRate = frameRate;
        }

        @Nullable
        public Long getScaleMode() {
            return scaleMode;
        }

        public void setScaleMode(@Nullable Long scaleMode) {
            this.scaleMode = scaleMode;
        }

        @Nullable
        public static VideoParamsMessage fromMap(@NonNull Map<String, Object> map) {
            VideoParamsMessage fromMapResult = new VideoParamsMessage();
            // For example, width 1280 and height 720 sent as Dart ints arrive as Integer and are
            // stored as 1280L and 720L.
            Object width = map.get("width");
            fromMapResult.width =
                    (width == null) ? null : ((width instanceof Integer) ? (Integer) width : (Long) width);
            Object height = map.get("height");
            fromMapResult.height =
                    (height == null)
                            ? null
                            : ((height instanceof Integer) ? (Integer) height : (Long) height);
            // frameRate must be a double on the wire. The other three fields accept Integer or
            // Long.
            fromMapResult.frameRate = (Double) map.get("frameRate");
            // scaleMode is widened like width and height, and its values are not checked here.
            Object scaleMode = map.get("scaleMode");
            fromMapResult.scaleMode =
                    (scaleMode == null)
                            ? null
                            : ((scaleMode instanceof Integer) ? (Integer) scaleMode : (Long) scaleMode);
            return fromMapResult;
        }
    }

    /**
     * Export settings nested under "params" in PlayFileMessage. Its fromMap reads both nested
     * parameter maps, so both must be present.
     */
    public static class PlayParamsMessage {
        public Boolean videoEnabled;
        public Boolean videoHardencode;
        public Long videoBitRate;
        public VideoParamsMessage videoParams;
        public Boolean audioEnabled;
        public Long audioBitRate;
        public AudioParamsMessage audioParams;
        public Long notifyProgressInterval;
        public Long durationMode;

        @Nullable
        public Boolean isVideoEnabled() {
            return videoEnabled;
        }

        public void setVideoEnabled(@Nullable Boolean videoEnabled) {
            this.videoEnabled = videoEnabled;
        }

        @Nullable
        public Boolean isVideoHardencode() {
            return videoHardencode;
        }

        public void setVideoHardencode(@Nullable Boolean videoHardencode) {
            this.videoHardencode = videoHardencode;
        }

        @Nullable
        public Long getVideoBitRate() {
            return videoBitRate;
        }

        public void setVideoBitRate(@Nullable Long videoBitRate) {
            this.videoBitRate = videoBitRate;
        }

        @Nullable
        public VideoParamsMessage getVideoParams() {
            return videoParams;
        }

        public void setVideoParams(@Nullable VideoParamsMessage videoParams) {
            this.videoParams = videoParams;
        }

        @Nullable
        public Boolean isAudioEnabled() {
            return audioEnabled;
        }

        public void setAudioEnabled(@Nullable Boolean audioEnabled) {
            this.audioEnabled = audioEnabled;
        }

        @Nullable
        public Long getAudioBitRate() {
            return audioBitRate;
        }

        public void setAudioBitRate(@Nullable Long audioBitRate) {
            this.audioBitRate = audioBitRate;
        }

        @Nullable
        public AudioParamsMessage getAudioParams() {
            return audioParams;
        }

        public void setAudioParams(@Nullable AudioParamsMessage audioParams) {
            this.audioParams = audioParams;
        }

        @Nullable
        public Long getNotifyProgressInterval() {
            return notifyProgressInterval;
        }

        public void setNotifyProgressInterval(@Nullable Long notifyProgressInterval) {
            this.notifyProgressInterval = notifyProgressInterval;
        }

        @Nullable
        public Long getDurationMode() {
            return durationMode;
        }

        public void setDurationMode(@Nullable Long durationMode) {
            this.durationMode = durationMode;
        }

        @Nullable
        public static PlayParamsMessage fromMap(@NonNull Map<String, Object> map) {
            PlayParamsMessage fromMapResult = new PlayParamsMessage();
            // Wire keys for the flags carry an "is" prefix ("isVideoEnabled", "isVideoHardencode",
            // "isAudioEnabled") that the field names drop.
            fromMapResult.videoEnabled = (Boolean) map.get("isVideoEnabled");
            fromMapResult.videoHardencode = (Boolean) map.get("isVideoHardencode");
            // Bit rates arrive as Integer or Long and are stored as Long. A missing key leaves
            // null.
            Object videoBitRate = map.get("videoBitRate");
            fromMapResult.videoBitRate =
                    (videoBitRate == null)
                            ? null
                            : ((videoBitRate instanceof Integer)
                            ? (Integer) videoBitRate
                            : (Long) videoBitRate);
            // The "videoParams" entry must hold a map, since the nested fromMap does not accept
            // null.
            fromMapResult.videoParams =
                    VideoParamsMessage.fromMap((Map<String, Object>) map.get("videoParams"));
            fromMapResult.audioEnabled = (Boolean) map.get("isAudioEnabled");
            Object audioBitRate = map.get("audioBitRate");
            fromMapResult.audioBitRate =
                    (audioBitRate == null)
                            ? null
                            : ((audioBitRate instanceof Integer)
                            ? (Integer) audioBitRate
                            : (Long) audioBitRate);
            // The "audioParams" entry must also hold a map.
            fromMapResult.audioParams =
                    AudioParamsMessage.fromMap((Map<String, Object>) map.get("audioParams"));
            // The interval is widened to Long in the same way as the bit rates.
            Object notifyProgressInterval = map.get("notifyProgressInterval");
            fromMapResult.notifyProgressInterval =
                    (notifyProgressInterval == null)
                            ? null
                            : ((notifyProgressInterval instanceof Integer)
                            ? (Integer) notifyProgressInterval
                            : (Long) notifyProgressInterval);
            // Same key and handling as DurationModeMessage.fromMap.
            Object durationMode = map.get("durationMode");
            fromMapResult.durationMode =
                    (durationMode == null)
                            ? null
                            : ((durationMode instanceof Integer)
                            ? (Integer) durationMode
                            : (Long) durationMode);
            return fromMapResult;
        }
    }

    /**
     * Argument of exportVideoAsync: the timeline address, a file path, the export parameters and a
     * callback id.
     */
    public static class PlayFileMessage {
        public NativeAddressMessage target;
        public String filePath;
        public PlayParamsMessage params;
        public Long callbackId;

        public NativeAddressMessage getTarget() {
            return target;
        }

        public String getFilePath() {
            return filePath;
        }

        public PlayParamsMessage getParams() {
            return params;
        }

        @Nullable
        public Long getCallbackId() {
            return callbackId;
        }

        @Nullable
        public static PlayFileMessage fromMap(@NonNull Map<String, Object> map) {
            PlayFileMessage fromMapResult = new PlayFileMessage();
            // The target here is a native address, not a TargetMessage. The "target" entry must
            // hold a map with a "nativeAddress" key.
            fromMapResult.target =
                    NativeAddressMessage.fromMap((Map<String, Object>) map.get("target"));
            // The path is cast as is: a missing key leaves null, and a non-string throws.
            fromMapResult.filePath = (String) map.get("filePath");
            // The "params" entry must hold a map with the keys read by PlayParamsMessage.fromMap.
            fromMapResult.params = PlayParamsMessage.fromMap((Map<String, Object>) map.get("params"));
            // Widened to Long like the other integer fields.
            Object callbackId = map.get("callbackId");
            fromMapResult.callbackId =
                    (callbackId == null)
                            ? null
                            : ((callbackId instanceof Integer) ? (Integer) callbackId : (Long) callbackId);
            return fromMapResult;
        }
    }

    /**
     * Sent by onErrorInner. Both fields are plain Longs set through the setters.
     */
    public static class CallbackErrorMessage {
        public Long callbackId;
        public Long error;

        public void setCallbackId(@Nullable Long callbackId) {
            this.callbackId = callbackId;
        }

        public void setError(@Nullable Long error) {
            this.error = error;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // Both entries are always written, and null values appear as explicit nulls.
            toMapResult.put("callbackId", callbackId);
            toMapResult.put("error", error);
            return toMapResult;
        }
    }

    /**
     * Sent by onPlayProgress with the player, its current and total time, and the listener id.
     */
    public static class PlayProgressMessage {
        public TargetMessage target;
        public Double currentTime;
        public Double totalTime;
        public Long onPlayerListenerId;

        public TargetMessage getTarget() {
            return target;
        }

        /**
         * Must be called before toMap. The other setters may be skipped, and their fields are then
         * sent as nulls.
         */
        public void setTarget(@NonNull TargetMessage setterArg) {
            this.target = setterArg;
        }

        public void setCurrentTime(Double setterArg) {
            this.currentTime = setterArg;
        }

        public void setTotalTime(Double setterArg) {
            this.totalTime = setterArg;
        }

        public void setOnPlayerListenerId(Long setterArg) {
            this.onPlayerListenerId = setterArg;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // onPlayerListenerId is sent alongside the target so the Dart side can route the event
            // to the right listener.
            toMapResult.put("onPlayerListenerId", onPlayerListenerId);
            // toMap dereferences target, so setTarget must be called first. A missing target
            // throws NullPointerException before anything is sent.
            toMapResult.put("target", target.toMap());
            // The two times are written as given, and null entries are allowed.
            toMapResult.put("currentTime", currentTime);
            toMapResult.put("totalTime", totalTime);
            return toMapResult;
        }
    }

    /**
     * Sent by onProgressInner. Unlike PlayProgressMessage it names no player, only a callback id.
     */
    public static class ProgressMessage {
        public Long callbackId;
        public Double currentTime;
        public Double totalTime;

        public void setCallbackId(@Nullable Long callbackId) {
            this.callbackId = callbackId;
        }

        public void setCurrentTime(@Nullable Double currentTime) {
            this.currentTime = currentTime;
        }

        public void setTotalTime(@Nullable Double totalTime) {
            this.totalTime = totalTime;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // All three keys are always written, and missing values appear as explicit nulls.
            toMapResult.put("callbackId", callbackId);
            toMapResult.put("currentTime", currentTime);
            toMapResult.put("totalTime", totalTime);
            return toMapResult;
        }
    }

    /**
     * Sent by onPlayFinish, carrying the player and the listener id.
     */
    public static class PlayFinishMessage {
        public Long onPlayerListenerId;
        public TargetMessage target;

        public TargetMessage getTarget() {
            return target;
        }

        public void setTarget(@NonNull TargetMessage setterArg) {
            this.target = setterArg;
        }

        public void setOnPlayerListenerId(Long setterArg) {
            this.onPlayerListenerId = setterArg;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            // The listener id may be null and is then written as an explicit null.
            toMapResult.put("onPlayerListenerId", onPlayerListenerId);
            // As in PlayProgressMessage, target must be set before toMap is called.
            toMapResult.put("target", target.toMap());
            return toMapResult;
        }
    }

    /**
     * Sent by onPlayStateChanged with the states before and after the change.
     */
    public static class PlayStateChangedMessage {
        public TargetMessage target;
        public Long fromState;
        public Long toState;
        public Long onPlayerListenerId;

        public TargetMessage getTarget() {
            return target;
        }

        public void setTarget(@NonNull TargetMessage setterArg) {
            this.target = setterArg;
        }

        public void setFromState(Long setterArg) {
            this.fromState = setterArg;
        }

        public void setToState(Long setterArg) {
            this.toState = setterArg;
        }

        public void setOnPlayerListenerId(Long setterArg) {
            this.onPlayerListenerId = setterArg;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("onPlayerListenerId", onPlayerListenerId);
            // target must be set before toMap. The two state values are passed through as Long
            // without range checks.
            toMapResult.put("target", target.toMap());
            toMapResult.put("fromState", fromState);
            toMapResult.put("toState", toState);
            return toMapResult;
        }
    }

    /**
     * Sent by onRenderFrameFinish, carrying the player and the listener id.
     */
    public static class RenderFrameFinishMessage {
        public Long onPlayerListenerId;
        public TargetMessage target;

        public TargetMessage getTarget() {
            return target;
        }

        public void setTarget(@NonNull TargetMessage setterArg) {
            this.target = setterArg;
        }

        public void setOnPlayerListenerId(Long setterArg) {
            this.onPlayerListenerId = setterArg;
        }

        @NonNull
        public Map<String, Object> toMap() {
            Map<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("onPlayerListenerId", onPlayerListenerId);
            // target must be set before toMap is called.
            toMapResult.put("target", target.toMap());
            return toMapResult;
        }
    }

    /**
     * Host-side timeline operations. snapVideoAtTime and snapCurrentVideo answer through a callback
     * instead of a return value.
     */
    public interface SkyTimelineApi {
        /**
         * Returns the NativeAddressMessage that the other timeline calls take back.
         */
        NativeAddressMessage createTimeline(StringValueMessage arg);

        /**
         * Takes the address that createTimeline returned.
         */
        void dispose(NativeAddressMessage arg);

        /**
         * Returns nothing, so the caller gets no result from this call itself.
         */
        void exportVideoAsync(PlayFileMessage arg);

        /**
         * The BooleanValueMessage result reaches the callback rather than a return value.
         */
        void snapVideoAtTime(TimelineTimeMessage arg, ResultCallback<BooleanValueMessage> callback);

        /**
         * The callback receives the bytes wrapped in a BytesValueMessage.
         */
        void snapCurrentVideo(NativeAddressMessage arg, ResultCallback<BytesValueMessage> callback);
    }

    /**
     * Host-side player operations. Most take a TargetMessage that identifies the player instance.
     */
    public interface SkyMediaPlayerApi {
        /**
         * Takes no argument. The returned TargetMessage names the new player in every later call.
         */
        TargetMessage createSkyMediaPlayer();

        /**
         * Takes the TargetMessage returned by createSkyMediaPlayer.
         */
        void release(TargetMessage arg);

        /**
         * Binds a timeline to a player. detachTimeline takes only the player.
         */
        void attachTimeline(TimelineListenerMessage arg);

        /**
         * play, pause and reset each take only the player's TargetMessage.
         */
        void pause(TargetMessage arg);

        void reset(TargetMessage arg);

        /**
         * The loop count comes as a Long from LoopMessage.
         */
        void setLoopCount(LoopMessage arg);

        void setDurationMode(DurationModeMessage arg);

        void detachTimeline(TargetMessage arg);

        /**
         * Takes only the player; no frame data travels with it.
         */
        void redrawLastFrame(TargetMessage arg);

        void play(TargetMessage arg);

        /**
         * Getter paired with setAutoRedrawWhenTimelineChanged.
         */
        BooleanValueMessage getAutoRedrawWhenTimelineChanged(TargetMessage arg);

        /**
         * The current time comes back as a DoubleValueMessage.
         */
        DoubleValueMessage getCurrentTime(TargetMessage arg);

        void setAutoRedrawWhenTimelineChanged(FlagMessage arg);

        /**
         * Returns the playing state as a BooleanValueMessage.
         */
        BooleanValueMessage isPlaying(TargetMessage arg);

        /**
         * Seeks using FrameDrawMessage's timestamp and draw flag.
         */
        void seek(FrameDrawMessage arg);

        /**
         * The range comes from TargetRangeMessage, whose TimeRange may hold nulls.
         */
        void setPlayRange(TargetRangeMessage arg);

        /**
         * Width and height arrive as Doubles from SizeMessage.
         */
        void setSize(SizeMessage arg);

        /**
         * The returned TextureMessage carries the player's texture id.
         */
        TextureMessage getTexture(TargetMessage arg);

        /**
         * Sets the listener id that ListenerTargetMessage pairs with the player.
         */
        void setListener(ListenerTargetMessage arg);
    }

    /**
     * Completion callback for asynchronous host calls. The result may be null.
     */
    public interface ResultCallback<T> {
        void onResult(@Nullable T result);
    }

    public interface SkyMediaConfigApi {

        /**
         * Takes no argument and returns the size as a LongValueMessage.
         */
        LongValueMessage getMaxGPUTextureSize();
    }

    /**
     * Sends encoding events from Java to Dart. Every call is asynchronous and answers through
     * Reply.
     */
    public static class EncodingCallbackApi {
        /**
         * Flutter requires BasicMessageChannel.send to be called on the platform main thread, so
         * every send method here must be called there.
         */
        public final BinaryMessenger binaryMessenger;

        /**
         * The messenger is kept and used to open a channel on every call.
         */
        public EncodingCallbackApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /**
         * Each send method reports back through this interface once Dart replies.
         */
        public interface Reply<T> {
            void reply(T reply);
        }

        /**
         * If no Dart handler answers, the reply is null and fromMap throws NullPointerException on
         * it.
         */
        public static void replyShouldBeCancelledInner(Reply<BooleanValueMessage> callback, Object message) {
            // The reply from the Dart handler is cast to a map and must carry a "value" entry
            // holding a Boolean. A missing key leaves the result's value null.
            callback.reply(BooleanValueMessage.fromMap((Map<String, Object>) message));
        }

        public static void replyOnErrorInner(Reply<Void> callback, Object message) {
            // The Dart reply carries no payload for this call, so it is ignored. The callback only
            // signals that the message was answered.
            callback.reply(null);
        }

        /**
         * Ignores Dart's payload. The callback receives null once the reply arrives.
         */
        public static void replyOnProgressInner(Reply<Void> callback, Object message) {
            callback.reply(null);
        }

        /**
         * Same as replyOnProgressInner: the payload is dropped.
         */
        public static void replyOnFinishInner(Reply<Void> callback, Object message) {
            callback.reply(null);
        }

        /**
         * Sends the LongValueMessage and passes Dart's Boolean answer back through the callback.
         */
        public void shouldBeCancelledInner(
                LongValueMessage msgArg, Reply<BooleanValueMessage> callback) {
            // A new channel object is built per call. Channels with the same name over the same
            // messenger reach the same Dart handler.
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger,
                            "dev.flutter.pigeon.SkyEncodingCallbackApi.shouldBeCancelledInner",
                            new StandardMessageCodec());
            // The Dart side must listen on exactly this channel name, with the
            // "SkyEncodingCallbackApi" prefix rather than the Java class name. It must also use a
            // codec compatible with StandardMessageCodec.
            channel.send(msgArg.toMap(), channelReply -> replyShouldBeCancelledInner(callback, channelReply));
        }

        /**
         * Sends callbackId, currentTime and totalTime from ProgressMessage.toMap.
         */
        public void onProgressInner(ProgressMessage msgArg, Reply<Void> callback) {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, "dev.flutter.pigeon.SkyEncodingCallbackApi.onProgressInner",
                            new StandardMessageCodec());
            // The reply payload is ignored. The callback receives null once Dart answers.
            channel.send(msgArg.toMap(), channelReply -> replyOnProgressInner(callback, channelReply));
        }

        /**
         * The channel name ends in onFinishInner, under the same SkyEncodingCallbackApi prefix as
         * the other calls.
         */
        public void onFinishInner(LongValueMessage msgArg, Reply<Void> callback) {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.SkyEncodingCallbackApi.onFinishInner",
                            new StandardMessageCodec());
            // Sends the LongValueMessage map with its single "value" key.
            channel.send(msgArg.toMap(), channelReply -> replyOnFinishInner(callback, channelReply));
        }

        /**
         * Its reply is handled by replyOnErrorInner, which drops the payload.
         */
        public void onErrorInner(CallbackErrorMessage msgArg, Reply<Void> callback) {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.SkyEncodingCallbackApi.onErrorInner",
                            new StandardMessageCodec());
            // The error is sent as a Long code together with the callback id it belongs to.
            channel.send(msgArg.toMap(), channelReply -> replyOnErrorInner(callback, channelReply));
        }
    }

    /**
     * Sends player events from Java to Dart, one channel per event kind.
     */
    public static class OnPlayerListenerApi {
        /**
         * Used as in EncodingCallbackApi, opening a new channel per call on the platform main
         * thread.
         */
        public final BinaryMessenger binaryMessenger;

        /**
         * The messenger is kept and used to open a channel on every call.
         */
        public OnPlayerListenerApi(BinaryMessenger argBinaryMessenger) {
            this.binaryMessenger = argBinaryMessenger;
        }

        /**
         * Separate from EncodingCallbackApi.Reply, so a callback of one API cannot be passed to
         * the other.
         */
        public interface Reply<T> {
            void reply(T reply);
        }

        /**
         * All four reply helpers here ignore Dart's payload and pass null.
         */
        public static void replyRenderFrameFinish(Reply<Void> callback, Object message) {
            callback.reply(null);
        }

        public static void replyPlayStateChanged(Reply<Void> callback, Object message) {
            callback.reply(null);
        }

        public static void replyPlayProgress(Reply<Void> callback, Object message) {
            callback.reply(null);
        }

        public static void replyPlayFinish(Reply<Void> callback, Object message) {
            callback.reply(null);
        }

        /**
         * Unlike EncodingCallbackApi, the channel names here use the Java class name
         * OnPlayerListenerApi as their prefix.
         */
        public void onRenderFrameFinish(RenderFrameFinishMessage msgArg, Reply<Void> callback) {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger,
                            "dev.flutter.pigeon.OnPlayerListenerApi.onRenderFrameFinish",
                            new StandardMessageCodec());
            channel.send(msgArg.toMap(), channelReply -> replyRenderFrameFinish(callback, channelReply));
        }

        /**
         * fromState and toState go out as given in PlayStateChangedMessage.toMap.
         */
        public void onPlayStateChanged(PlayStateChangedMessage msgArg, Reply<Void> callback) {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger,
                            "dev.flutter.pigeon.OnPlayerListenerApi.onPlayStateChanged",
                            new StandardMessageCodec());
            channel.send(msgArg.toMap(), channelReply -> replyPlayStateChanged(callback, channelReply));
        }

        /**
         * The message's target must be set first, because PlayProgressMessage.toMap dereferences
         * it.
         */
        public void onPlayProgress(PlayProgressMessage msgArg, Reply<Void> callback) {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(
                            binaryMessenger, "dev.flutter.pigeon.OnPlayerListenerApi.onPlayProgress",
                            new StandardMessageCodec());
            // Progress reports for one target may be sent often, and each call builds a fresh
            // channel object over the same messenger.
            channel.send(msgArg.toMap(), channelReply -> replyPlayProgress(callback, channelReply));
        }

        public void onPlayFinish(PlayFinishMessage msgArg, Reply<Void> callback) {
            BasicMessageChannel<Object> channel =
                    new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.OnPlayerListenerApi.onPlayFinish",
                            new StandardMessageCodec());
            // The callback fires with null once the Dart side has replied.
            channel.send(msgArg.toMap(), channelReply -> replyPlayFinish(callback, channelReply));
        }
    }
}
