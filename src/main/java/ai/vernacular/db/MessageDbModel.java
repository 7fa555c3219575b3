package ai.vernacular.db;

import java.util.Date;

/**
 * This class serves as a model for SQLite
 * operations
 *
 * Contains body (message body), user type (USER, BUSINESS)
 * and message date
 */
public class MessageDbModel {

    // Constants for user types
    // User is type 1
    // Business is type 2
    public static final int USER = 1;
    /**
     * These values are stored in the user_type column; changing them alters how rows already saved
     * are read back.
     */
    public static final int BUSINESS = 2;

    /**
     * Marker used to tag int parameters that should be USER or BUSINESS; it enforces nothing here.
     */
    public @interface UserTypes {}

    // The type of the user
    public int userType;
    // The date the message was sent
    public Date messageDate;
    // Message body
    public String body;

    MessageDbModel() {
    }

    MessageDbModel(@UserTypes int userType, Date messageDate, String body) {
        this.userType = userType;
        this.messageDate = messageDate;
        this.body = body;
    }
}
