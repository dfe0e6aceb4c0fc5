/*
 * Stores bare session ids in the session_call table. insertNewSessionCall adds one row,
 * getAllSessionCallFromDB reads every row back as a SessionCallItem holding only its id, and
 * deleteAllDataFromDB empties the table. Reads and writes use separate handles opened from
 * DatabaseHelper in the constructor and released together by close.
 */
package com.ralrerio.mca.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrerio.mca.database.DatabaseHelper;
import com.ralrerio.mca.model.SessionCallItem;

import java.util.ArrayList;

public class SessionCallDAO {

    private SQLiteDatabase rdb;
    private SQLiteDatabase wdb;
    private DatabaseHelper dbHelper;

    public static final String TABLE_NAME = "session_call";
    public static final String SESSION_ID = "sessionId";

    public SessionCallDAO(Context context) {
        dbHelper = new DatabaseHelper(context);
        rdb = dbHelper.getReadableDatabase();
        wdb = dbHelper.getWritableDatabase();
    }

    public void close() {
        rdb.close();
        wdb.close();
        dbHelper.close();
    }

    /**
     * get all from Session Call Table
     */
    public ArrayList<SessionCallItem> getAllSessionCallFromDB() {
        ArrayList<SessionCallItem> listSessionCall = new ArrayList<SessionCallItem>();
        // There is no ORDER BY, so rows arrive in whatever order SQLite yields. An empty table
        // gives an empty list, not null.
        String query = "SELECT * FROM " + TABLE_NAME;
        Cursor cs = null;
        try {
            cs = rdb.rawQuery(query, null);
            if (cs != null && cs.getCount() > 0) {
                if (cs.moveToFirst()) {
                    do {
                        String sessionId = cs.getString(cs
                                .getColumnIndex(SESSION_ID));
                        SessionCallItem session = new SessionCallItem();
                        session.setSessionId(sessionId);
                        listSessionCall.add(session);
                    } while (cs.moveToNext());
                    cs.close();
                }
            }
            return listSessionCall;
        } finally {
            // This closes the cursor on every path, including when reading a row throws.
            if (cs != null) {
                cs.close();
            }
        }
    }

    /**
     * insert new session call
     *
     * @param sessionCall
     * @return boolean
     */
    public boolean insertNewSessionCall(SessionCallItem sessionCall) {
        ContentValues value = new ContentValues();
        value.put(SESSION_ID, sessionCall.getSessionId());
        // insert returns -1 on failure, which makes the result false.
        long row = wdb.insert(TABLE_NAME, null, value);
        return row > 0;
    }

    /**
     * delete all data session call
     */
    public boolean deleteAllDataFromDB() {
        // Returns false when the table was already empty.
        int row = wdb.delete(TABLE_NAME, null, null);
        return row > 0;
    }
}
