package ai.vernacular.core;

/**
 * Class contains all constants across the app
 */
public class Constants {

    // Notifications group id
    public static final String NOTIFICATION_GROUP_KEY = "vernacular_unique_group_key";

    // Keys for different data
    public static final String KEY_APP_TITLE = "app_title";


    /**
     * Event names shared with the server over the socket; changing a value breaks the match on the
     * other end.
     */
    public static final class SOCKET {
        // Called when 'Get Started' is called
        public static final String GET_STARTED = "android:get_started";
        // Called when user sends message
        public static final String USER_MESSAGE = "message:user";
        // Called when server sends message
        public static final String SERVER_MESSAGE = "message:server";
        // Called when server receives the user info
        public static final String USER_DATA = "android:user:info";
        // Called when server sends all the message history
        public static final String MESSAGE_HISTORY = "android:message:history";
    }

    /**
     * Keys read from the push payload; they must match the field names the server sends.
     */
    public static final class FCM {
        // Title
        public static final String MESSAGE_TITLE = "title";
        // Body
        public static final String MESSAGE_BODY = "body";
        // Data
        public static final String MESSAGE_DATA = "message_data";
    }

}
