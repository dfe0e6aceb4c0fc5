/*
 * Records missed calls in the miss_call table, each row tied to a page id, and answers lookups by
 * page id or phone number. Rows are added one per missed call and read back either as a list of
 * times or as a display name. Deletes work by page id, by call id or on the whole table.
 * getNameMcaByPhoneNumber reaches through PageCallDAO's page_session_call table, so both tables
 * share the pageId link, and the phone number must match the stored text exactly. Reads and writes
 * use separate handles from DatabaseHelper, held until close.
 */
package com.ralrerio.mca.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrerio.mca.database.DatabaseHelper;
import com.ralrerio.mca.model.MissCallItem;

import java.util.ArrayList;

public class MissCallDAO {

    private SQLiteDatabase rdb;
    private SQLiteDatabase wdb;
    private DatabaseHelper dbHelper;

    public static final String TABLE_NAME = "miss_call";
    public static final String CALL_ID = "callId";
    public static final String PAGE_ID = "pageId";
    public static final String TIME = "time";
    public static final String CALLED_NUMBER = "calledNumber";
    public static final String NAME_MCA = "nameMca";

    public MissCallDAO(Context context) {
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
     * Insert new miss call record
     *
     * @param missCall
     * @return boolean
     */
    public boolean insertNewMissCall(MissCallItem missCall) {
        // callId is not put into the values, so SQLite fills it according to the table definition.
        // Only page id, time, called number and MCA name are written.
        ContentValues value = new ContentValues();
        value.put(PAGE_ID, missCall.getPageId());
        value.put(TIME, missCall.getTime());
        value.put(CALLED_NUMBER, missCall.getCalledNumber());
        value.put(NAME_MCA, missCall.getNameMca());
        // insert returns -1 on failure, which makes the result false.
        long row = wdb.insert(TABLE_NAME, null, value);
        return row > 0;
    }

    /**
     * get List Time of Miss Call
     *
     * @param pageId
     * @return ArrayList<Long>
     */
    public ArrayList<Long> getListTimeByPageId(long pageId) {
        ArrayList<Long> listTime = new ArrayList<Long>();
        // Returns times newest first: stored times 100, 300 and 200 for the page come back as
        // [300, 200, 100]. A page with no rows gives an empty list.
        String query = "SELECT " + TIME + " FROM " + TABLE_NAME + " WHERE "
                + PAGE_ID + "=" + pageId + " ORDER BY " + TIME + " DESC";
        Cursor cs = null;
        try {
            cs = rdb.rawQuery(query, null);
            if (cs != null && cs.getCount() > 0) {
                if (cs.moveToFirst()) {
                    do {
                        // Read as long, so time values beyond the int range are kept intact.
                        long time = cs.getLong(cs.getColumnIndex(TIME));
                        listTime.add(time);
                    } while (cs.moveToNext());
                    cs.close();
                }
            }
            return listTime;
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    /**
     * Delete all miss call records
     *
     * @return boolean
     */
    public boolean deleteAllDataFromDB() {
        int row = wdb.delete(TABLE_NAME, null, null);
        return row > 0;
    }

    /**
     * get name mca by page id
     *
     * @param pageId
     */
    public String getNameMcaByPageId(long pageId) {
        // The result stays an empty string, not null, when the page has no missed-call row.
        String result = "";
        String query = "SELECT " + NAME_MCA + " FROM " + TABLE_NAME + " WHERE "
                + PAGE_ID + "=" + pageId;
        Cursor cs = rdb.rawQuery(query, null);
        try {
            // Only the first row is read. If a page has several rows with different names, the
            // query has no ORDER BY, so SQLite decides which name is returned.
            if (cs.moveToFirst()) {
                result = cs.getString(0);
                cs.close();
            }
            return result;
        } finally {
            if (cs != null)
                cs.close();
        }
    }

    /**
     * get name mca by phone number (get page id from table page_session_call =>
     * get name mca by page id)
     *
     * @param phoneNumber
     * @return String
     */
    public String getNameMcaByPhoneNumber(String phoneNumber) {
        String result = "";
        // The inner SELECT is a scalar subquery, and SQLite uses only its first pageId. A phone
        // number stored under several pages therefore resolves to one of them.
        String query = "SELECT " + NAME_MCA
                + " FROM "
                + TABLE_NAME
                + " WHERE "
                + PAGE_ID
                + "=(SELECT "
                + PAGE_ID
                + " FROM "
                + PageCallDAO.TABLE_NAME
                + " WHERE "
                + PageCallDAO.PHONE_NUMBER + "=?)";
        // The number is bound as a parameter rather than concatenated. String.valueOf turns a null
        // number into the text "null", which is then matched literally.
        Cursor cs = rdb.rawQuery(query, new String[]{String.valueOf(phoneNumber)});
        try {
            if (cs.moveToFirst()) {
                result = cs.getString(0);
                cs.close();
            }
            return result;
        } finally {
            if (cs != null)
                cs.close();
        }
    }

    /**
     * delete miss call records by page id
     *
     * @param pageId
     * @return boolean
     */
    public boolean deleteMissCallByPageId(long pageId) {
        // Returns false when no row had that page id.
        int row = wdb.delete(TABLE_NAME, PAGE_ID + "=" + pageId, null);
        return row > 0;
    }

    /**
     * delete miss call records by Call Id
     *
     * @param callId
     */
    public boolean deleteMissCallByCallId(long callId) {
        // Returns false when no row had that call id.
        int row = wdb.delete(TABLE_NAME, CALL_ID + "=" + callId, null);
        return row > 0;
    }
}
