package ai.vernacular.core;

import android.content.Context;
import android.provider.Settings;

import com.stfalcon.chatkit.commons.models.IUser;

import org.json.JSONObject;

/**
 * A chat participant: the end user of the host app, or the bot
 */
public class User implements IUser {

    // Id of the device, sent as senderId when the socket connects
    private String deviceId;
    // Id of the user, defaults to the device id
    private String userId;
    private String firstName;
    private String lastName;
    private JSONObject customProperties = new JSONObject();

    private User(String deviceId) {
        this.deviceId = deviceId;
        this.userId = deviceId;
    }

    // Makes a user from the device
    public static User init(Context context) {
        return new User(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    @Override
    public String getId() {
        return userId;
    }

    public String getUserId() {
        return userId;
    }

    public User setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getFirstName() {
        return firstName;
    }

    public User setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public String getLastName() {
        return lastName;
    }

    public User setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public JSONObject getCustomProperties() {
        return customProperties;
    }

    public User setCustomProperties(JSONObject customProperties) {
        this.customProperties = customProperties;
        return this;
    }
}
