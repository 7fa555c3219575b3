/*
 * Defines the one-table SQLite store for chat messages at schema version 1. onCreate builds the
 * table, and onUpgrade leaves it unchanged.
 */
package ai.vernacular.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SQLite table for storing chat messages
 */
class MessagesDb extends SQLiteOpenHelper{

    // Database name and version
    private static final String DATABASE_NAME = "MESSAGE_DATABASE";
    /**
     * Raising this value makes Android call onUpgrade, which leaves the existing table as it is.
     */
    private static final int DATABASE_VERSION = 1;

    // Table name
    static final String TABLE_NAME = "MESSAGE_TABLE";

    // Keys for the table
    static final String KEY_ID = "id";
    static final String KEY_USER_TYPE = "user_type";
    static final String KEY_MESSAGE_DATE = "message_date";
    static final String KEY_MESSAGE_BODY = "message_body";



    MessagesDb(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The date column holds epoch milliseconds, as written by MessagesDbHelper. The body
        // column may be null.
        String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_USER_TYPE + " INTEGER NOT NULL, "
                + KEY_MESSAGE_DATE + " INTEGER NOT NULL, "
                + KEY_MESSAGE_BODY + " TEXT" + ")";
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

}
