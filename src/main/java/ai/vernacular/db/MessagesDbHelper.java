/*
 * Keeps one process-wide store object with a single writable database that is opened when the
 * object is built. addMessage turns a chat message into JSON through
 * IncomingMessage.fromChatKitMessage and inserts it with its user type and creation time.
 * getAllMessages reads every row and rebuilds each one through IncomingMessage.fromJson, attaching
 * the user or the business according to the stored type. closeDataBase releases both handles and
 * clears the single instance, so the next init opens the database again.
 */
package ai.vernacular.db;

import ai.vernacular.core.User;
import ai.vernacular.model.IncomingMessage;
import ai.vernacular.ui.ChatKitMessage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for the messages SQLite
 * storage
 */
public class MessagesDbHelper {

    // Database objects
    private MessagesDb messagesDb;
    private SQLiteDatabase messageDatabase;

    // Singleton instance for db
    private static MessagesDbHelper messagesDbHelper;

    /**
     * After the first call, the context argument is ignored and the existing instance is returned.
     */
    public static MessagesDbHelper init(Context context) {
        if (messagesDbHelper == null) messagesDbHelper = new MessagesDbHelper(context);
        return messagesDbHelper;
    }

    private MessagesDbHelper(Context context) {
        messagesDb = new MessagesDb(context);
        // On first use, opening the database runs MessagesDb.onCreate, which creates the table.
        messageDatabase = messagesDb.getWritableDatabase();
    }

    // Separate methods required for this class
    //
    // 1. Add a message         // Adds message to the SQLite DB
    // 2. Get all messages      // Gets all the messages from SQLite DB
    // 3. Get last message date // returns the last message date

    // Adds a message to the SQLite DB
    public void addMessage(@MessageDbModel.UserTypes int userType, ChatKitMessage message) {
        // If JSON conversion fails, the stack trace is printed and the message is not stored.
        try {
            JSONObject body = IncomingMessage.fromChatKitMessage(message);
            // getCreatedAt must be non-null, because addDbMessage calls getTime on it.
            MessageDbModel messageDbModel = new MessageDbModel(userType, message.getCreatedAt(), body.toString());
            addDbMessage(messageDbModel);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Gets all messages from the SQLite DB
    public ArrayList<ChatKitMessage> getAllMessages(ChatKitMessage.Button.ClickListener clickListener,
                                                    User user, User business) {

        ArrayList<ChatKitMessage> chatKitMessages = new ArrayList<>();
        ArrayList<MessageDbModel> messageDbModels = getAllDbMessages();

        // One converter serves every row, so each rebuilt button gets the same click listener.
        IncomingMessage incomingMessage = new IncomingMessage(clickListener);
        for (MessageDbModel messageDbModel : messageDbModels) {
            try {
                // Any user type other than USER (1) is treated as the business, so both 2 and any
                // unexpected value map to business.
                ChatKitMessage chatKitMessage = incomingMessage.fromJson(new JSONObject(messageDbModel.body),
                        messageDbModel.userType == MessageDbModel.USER ? user : business,
                        messageDbModel.messageDate);
                chatKitMessages.add(chatKitMessage);
            } catch (JSONException e) {
                // A row whose body does not parse is skipped, and the rest are still returned.
                e.printStackTrace();
            }
        }
        return chatKitMessages;
    }

    // Adds a message to the SQLite database
    private void addDbMessage(MessageDbModel message) {
        ContentValues values = new ContentValues();

        values.put(MessagesDb.KEY_USER_TYPE, message.userType);
        // The date is stored in epoch milliseconds: a date 1500 ms after the epoch is stored as
        // 1500.
        values.put(MessagesDb.KEY_MESSAGE_DATE, message.messageDate.getTime());
        values.put(MessagesDb.KEY_MESSAGE_BODY, message.body);

        messageDatabase.insert(MessagesDb.TABLE_NAME, null, values);
    }

    // Gets all messages SQLite DB
    private ArrayList<MessageDbModel> getAllDbMessages() {
        ArrayList<MessageDbModel> messages = new ArrayList<>();

        // The query has no ORDER BY, so rows come back in whatever order SQLite scans the table.
        String selectQuery = "select * from " + MessagesDb.TABLE_NAME;
        Cursor cursor = messageDatabase.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false, and an empty list is returned.
        if (cursor != null && cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                MessageDbModel message = new MessageDbModel();
                message.userType = cursor.getInt(cursor.getColumnIndex(MessagesDb.KEY_USER_TYPE));
                message.messageDate = new Date(cursor.getLong(cursor.getColumnIndex(MessagesDb.KEY_MESSAGE_DATE)));
                message.body = cursor.getString(cursor.getColumnIndex(MessagesDb.KEY_MESSAGE_BODY));
                messages.add(message);

                cursor.moveToNext();
            }
        }

        if (cursor != null) cursor.close();

        return messages;
    }

    public Date getLastMessageDate() {
        // The newest row is chosen by its autoincrement id, not by its date. A row inserted last
        // with an earlier date is still the one returned.
        String selectQuery = "select * from " + MessagesDb.TABLE_NAME + " order by " + MessagesDb.KEY_ID + " desc limit 1";
        Cursor cursor = messageDatabase.rawQuery(selectQuery, null);

        // If the table is empty, null is returned.
        Date date = null;
        if (cursor != null && cursor.moveToFirst()) {
            date = new Date(cursor.getLong(cursor.getColumnIndex(MessagesDb.KEY_MESSAGE_DATE)));
        }

        if (cursor != null) cursor.close();

        return date;
    }

    public void clearDb() {
        // Only the rows are removed. Because the id uses AUTOINCREMENT, SQLite keeps its counter,
        // so new ids continue from the old highest id.
        String delete = "DELETE FROM " + MessagesDb.TABLE_NAME;
        messageDatabase.execSQL(delete);
    }

    public void closeDataBase() {
        messageDatabase.close();
        messagesDb.close();
        // Clearing the static instance makes the next init build a new helper rather than return
        // this closed one.
        messagesDbHelper = null;
    }

}
