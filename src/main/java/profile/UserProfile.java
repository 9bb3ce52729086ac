/*
 * A Gson-mapped value whose three strings are set only by the constructor; the city is not stored
 * but read from CityProvider on each call.
 */
package profile;

import androidx.annotation.Keep;

import app.push2.CityProvider;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in user's short profile, stored as JSON under "simple_profile".
 */
@Keep
public class UserProfile {
    /**
     * The serialized names pin the JSON keys even if a field is renamed.
     */
    @SerializedName("uid")
    private String uid;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("avatar")
    private String avatar;

    public UserProfile(String uid, String nickname, String avatar) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    /** The city the user is in, as the app's location lookup found it. */
    public String getCityName() {
        // Not a field, so Gson neither writes it to nor reads it from the stored JSON.
        return CityProvider.INSTANCE.getCityName();
    }
}
