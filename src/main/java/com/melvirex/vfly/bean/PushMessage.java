/*
 * Every source is first flattened into one string map, and Builder's constructor reads all typed
 * fields from it, so JSON, map and Bundle input share the same defaults. fromJson lifts top-level
 * primitives and the members of a nested multiStyle object, and fromBundle stringifies each
 * non-null extra; both end in fromMap. toBundle writes extras and then every field back as
 * strings, so fromBundle on it rebuilds the same fields. The builder's setters patch fields after
 * parsing and leave extras untouched.
 */
package com.melvirex.vfly.bean;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/**
 * One push message: its ids and channel, the texts and action to show, and how to show it. A
 * message is read from the push body (JSON), from a data map or from the extras of a notification
 * intent; every plain field of the source is kept in extras as well.
 */
public class PushMessage {
    public static final String KEY_MSG_ID = "msgid";
    public static final String KEY_PUSH_ID = "pushId";
    public static final String KEY_SEQ_ID = "seqId";
    public static final String KEY_FROM = "from";
    public static final String KEY_CHANNEL_TYPE = "channelType";
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESC = "desc";
    public static final String KEY_ACTION = "action";
    public static final String KEY_SKIP_LINK = "yypushskiplink";
    public static final String KEY_IMPORTANCE = "importance";
    public static final String KEY_GROUP_FLAG = "groupFlag";
    public static final String KEY_GROUP_ID = "groupId";
    public static final String KEY_ONGOING = "ongoing";
    public static final String KEY_STYLE = "style";
    public static final String KEY_SMALL_PIC = "smallPic";
    public static final String KEY_BIG_PIC = "bigPic";
    public static final String KEY_BUTTON_TEXT = "buttonText";

    private long msgId;
    private long pushId;
    private long seqId;
    private int from;
    private String channelType;
    /**
     * Stays -1 when the source has no channel id or one that does not parse.
     */
    private int channelId = -1;
    /**
     * Never null: the builder and setTitle both turn null into an empty string.
     */
    private String title = "";
    private String desc;
    private String action;
    private String yyPushSkipLink;
    private int importance;
    private int groupFlag;
    private long groupId;
    private int ongoing;
    private int style;
    private MultiStyle multiStyle;
    /**
     * Every key and value of the source, as strings. getExtras hands out this map itself, so
     * changes made through it appear in toBundle.
     */
    private final Map<String, String> extras = new HashMap<>();

    public long getMsgId() {
        return msgId;
    }

    public long getPushId() {
        return pushId;
    }

    public long getSeqId() {
        return seqId;
    }

    public int getFrom() {
        return from;
    }

    public String getChannelType() {
        return channelType;
    }

    public int getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getYyPushSkipLink() {
        return yyPushSkipLink;
    }

    /** 1 shows the message with the highest priority. */
    public int getImportance() {
        return importance;
    }

    /** -1 groups the notification under its push id. */
    public int getGroupFlag() {
        return groupFlag;
    }

    /**
     * A group id of 0, also the default for a missing one, falls back to the push id: groupId 0
     * with pushId 42 gives 42.
     */
    public long getGroupId() {
        return groupId != 0 ? groupId : pushId;
    }

    /** 1 makes the notification ongoing. */
    public int getOngoing() {
        return ongoing;
    }

    /** The multi-style layout: 1 small picture, 2 small picture with a button, 3 two pictures. */
    public int getStyle() {
        return style;
    }

    public MultiStyle getMultiStyle() {
        return multiStyle;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    /** One id per message: from the push id when there is one, else from the message id. */
    public int getNotificationId() {
        // A push id of 0 or below falls through to msgId, which is used even when it is 0 or
        // negative.
        long id = pushId > 0 ? pushId : msgId;
        // Folds the 64-bit id into 32 bits by XOR of its halves, then clears the sign bit so the
        // result is never negative. Example: 4294967297 has high and low halves of 1, so it folds
        // to 0, while 42 stays 42.
        return (int) (id ^ (id >>> 32)) & Integer.MAX_VALUE;
    }

    /** The message as intent extras, which fromBundle reads back. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : toMap().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    private Map<String, String> toMap() {
        // Extras are copied first, so the typed fields put next overwrite any raw key of the same
        // name.
        Map<String, String> map = new HashMap<>(extras);
        map.put(KEY_MSG_ID, String.valueOf(msgId));
        map.put(KEY_PUSH_ID, String.valueOf(pushId));
        map.put(KEY_SEQ_ID, String.valueOf(seqId));
        map.put(KEY_FROM, String.valueOf(from));
        map.put(KEY_CHANNEL_ID, String.valueOf(channelId));
        map.put(KEY_IMPORTANCE, String.valueOf(importance));
        map.put(KEY_GROUP_FLAG, String.valueOf(groupFlag));
        // The raw groupId goes out, not getGroupId, so 0 stays 0 and the push id fallback applies
        // again after reading back.
        map.put(KEY_GROUP_ID, String.valueOf(groupId));
        map.put(KEY_ONGOING, String.valueOf(ongoing));
        map.put(KEY_STYLE, String.valueOf(style));
        // Null strings are skipped, so a raw extras value under that key survives; title is never
        // null and is always written.
        putIfSet(map, KEY_CHANNEL_TYPE, channelType);
        putIfSet(map, KEY_TITLE, title);
        putIfSet(map, KEY_DESC, desc);
        putIfSet(map, KEY_ACTION, action);
        putIfSet(map, KEY_SKIP_LINK, yyPushSkipLink);
        // The three picture keys go out only when multiStyle exists, mirroring how the builder
        // creates it.
        if (multiStyle != null) {
            putIfSet(map, KEY_SMALL_PIC, multiStyle.getSmallPic());
            putIfSet(map, KEY_BIG_PIC, multiStyle.getBigPic());
            putIfSet(map, KEY_BUTTON_TEXT, multiStyle.getButtonText());
        }
        return map;
    }

    private static void putIfSet(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }

    /** A push body; text that is not a JSON object gives an empty message. */
    public static Builder fromJson(String json) {
        Map<String, String> map = new HashMap<>();
        // Null or empty text skips parsing and yields a message of defaults.
        if (!TextUtils.isEmpty(json)) {
            try {
                // parseString throws JsonSyntaxException on malformed text, and getAsJsonObject
                // throws IllegalStateException for arrays or primitives; both are
                // RuntimeExceptions caught below.
                JsonObject object = JsonParser.parseString(json).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    JsonElement value = entry.getValue();
                    if (value.isJsonPrimitive()) {
                        // Primitives keep their string form: 5 becomes "5" and true becomes
                        // "true". JSON null, arrays and other nested objects are dropped.
                        map.put(entry.getKey(), value.getAsString());
                    } else if (value.isJsonObject() && "multiStyle".equals(entry.getKey())) {
                        for (Map.Entry<String, JsonElement> style : value.getAsJsonObject().entrySet()) {
                            if (style.getValue().isJsonPrimitive()) {
                                // Members of multiStyle are lifted to the top level, so
                                // {"multiStyle":{"smallPic":"a"}} yields the key smallPic. When it
                                // clashes with a top-level key, the one later in the text wins.
                                map.put(style.getKey(), style.getValue().getAsString());
                            }
                        }
                    }
                }
            } catch (RuntimeException ignored) {
                // Not a JSON object: nothing to read.
            }
        }
        return fromMap(map);
    }

    public static Builder fromMap(Map<String, String> map) {
        return new Builder(map);
    }

    public static Builder fromBundle(Bundle bundle) {
        Map<String, String> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                // Bundle.get returns values of any type, so an int extra 7 becomes "7" and longOf
                // reads it back; null values are skipped.
                Object value = bundle.get(key);
                if (value != null) {
                    map.put(key, value.toString());
                }
            }
        }
        return fromMap(map);
    }

    /** Pictures and button text of a multi-style notification. */
    public static class MultiStyle {
        private final String smallPic;
        private final String bigPic;
        private final String buttonText;

        public MultiStyle(String smallPic, String bigPic, String buttonText) {
            this.smallPic = smallPic;
            this.bigPic = bigPic;
            this.buttonText = buttonText;
        }

        public String getSmallPic() {
            return smallPic;
        }

        public String getBigPic() {
            return bigPic;
        }

        public String getButtonText() {
            return buttonText;
        }
    }

    /**
     * Its constructor parses everything and build returns that same PushMessage, so setters called
     * after build still change the returned object.
     */
    public static class Builder {
        private final PushMessage message = new PushMessage();

        Builder(Map<String, String> map) {
            message.extras.putAll(map);
            // msgid is tried first and msgId only as its default: {msgid:"x", msgId:"9"} gives 9
            // because "x" fails to parse; with neither present the result is 0.
            message.msgId = longOf(map.get(KEY_MSG_ID), longOf(map.get("msgId"), 0));
            message.pushId = longOf(map.get(KEY_PUSH_ID), 0);
            message.seqId = longOf(map.get(KEY_SEQ_ID), 0);
            // The narrowing casts keep the low 32 bits, so a value beyond int range wraps instead
            // of failing.
            message.from = (int) longOf(map.get(KEY_FROM), 0);
            message.channelType = map.get(KEY_CHANNEL_TYPE);
            message.channelId = (int) longOf(map.get(KEY_CHANNEL_ID), -1);
            String title = map.get(KEY_TITLE);
            message.title = title == null ? "" : title;
            message.desc = map.get(KEY_DESC);
            // Empty action and skip link become null, while desc and channelType keep an empty
            // string.
            message.action = emptyToNull(map.get(KEY_ACTION));
            message.yyPushSkipLink = emptyToNull(map.get(KEY_SKIP_LINK));
            message.importance = (int) longOf(map.get(KEY_IMPORTANCE), 0);
            message.groupFlag = (int) longOf(map.get(KEY_GROUP_FLAG), 0);
            message.groupId = longOf(map.get(KEY_GROUP_ID), 0);
            message.ongoing = (int) longOf(map.get(KEY_ONGOING), 0);
            message.style = (int) longOf(map.get(KEY_STYLE), 0);
            String smallPic = map.get(KEY_SMALL_PIC);
            String bigPic = map.get(KEY_BIG_PIC);
            String buttonText = map.get(KEY_BUTTON_TEXT);
            // multiStyle exists once any of the three keys is present, and its absent members stay
            // null. The style number is parsed separately and does not decide this.
            if (smallPic != null || bigPic != null || buttonText != null) {
                message.multiStyle = new MultiStyle(smallPic, bigPic, buttonText);
            }
        }

        /**
         * Setters change only the field, not extras; toBundle still writes a non-null new value
         * because fields overwrite extras there.
         */
        public Builder setMsgId(long msgId) {
            message.msgId = msgId;
            return this;
        }

        public Builder setPushId(long pushId) {
            message.pushId = pushId;
            return this;
        }

        public Builder setSeqId(long seqId) {
            message.seqId = seqId;
            return this;
        }

        public Builder setFrom(int from) {
            message.from = from;
            return this;
        }

        /** The channel the message came through (FCM, Xiaomi, yypush, ...). */
        public Builder setChannel(String channelType) {
            message.channelType = channelType;
            return this;
        }

        public Builder setSkipLink(String skipLink) {
            message.yyPushSkipLink = skipLink;
            return this;
        }

        public Builder setTitle(String title) {
            message.title = title == null ? "" : title;
            return this;
        }

        public Builder setDesc(String desc) {
            message.desc = desc;
            return this;
        }

        public PushMessage build() {
            return message;
        }

        private static String emptyToNull(String value) {
            return TextUtils.isEmpty(value) ? null : value;
        }

        private static long longOf(String value, long def) {
            if (value == null) {
                return def;
            }
            try {
                // Spaces around the number are trimmed, so " 12 " reads as 12, while "1.5" or
                // "12abc" fall back to the default.
                return Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }
}
