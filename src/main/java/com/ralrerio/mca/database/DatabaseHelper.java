/*
 * Creates the SQLite database with four tables for missed calls, page and session records and ads,
 * and rebuilds them all when the version changes.
 */
package com.ralrerio.mca.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "sss.db";
    /**
     * Raising this number runs onUpgrade on existing installs, which discards all stored rows.
     */
    private static final int DATABASE_VERSION = 5;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE miss_call (callId INTEGER PRIMARY KEY AUTOINCREMENT, pageId LONG, time LONG, calledNumber TEXT, nameMca TEXT)");
        db.execSQL("CREATE TABLE page_session_call (pageId LONG PRIMARY KEY, sessionId LONG, phoneNumber TEXT, lastTime LONG, callCount INT, isRead BOOL, isSms BOOL, called TEXT)");
        db.execSQL("CREATE TABLE session_call (sessionId LONG PRIMARY KEY)");
        // The column is named _order because ORDER is an SQL keyword; SQLite accepts type names
        // such as LONG and BOOL and gives them numeric affinity.
        db.execSQL("CREATE TABLE ads (id INT PRIMARY KEY, url TEXT, image TEXT, title TEXT, type INT, _order INT, path TEXT, time TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS miss_call");
        db.execSQL("DROP TABLE IF EXISTS page_session_call");
        db.execSQL("DROP TABLE IF EXISTS session_call");
        db.execSQL("DROP TABLE IF EXISTS ads");
        onCreate(db);
    }
}
