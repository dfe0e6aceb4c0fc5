/*
 * Stores and reads ad entries in the ads table of the app's SQLite database, turning each row into
 * an AdsItem and each AdsItem back into a row. The constructor opens a readable and a writable
 * handle through DatabaseHelper. Queries use the readable handle, and inserts, updates and deletes
 * use the writable one. close releases both handles and the helper, so no method should be called
 * after it. The column constants serve both as ContentValues keys and as cursor lookups, so they
 * must match the table's column names exactly.
 */
package com.ralrerio.mca.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralrerio.mca.database.DatabaseHelper;
import com.ralrerio.mca.model.AdsItem;

import java.util.ArrayList;

public class AdsDAO {
    /**
     * Handle for SELECT queries, opened once in the constructor and held until close.
     */
    private SQLiteDatabase rdb;
    /**
     * Handle for insert, update and delete, opened once in the constructor and held until close.
     */
    private SQLiteDatabase wdb;
    private DatabaseHelper dbHelper;

    public static final String TABLE_NAME = "ads";
    public static final String ID = "id";
    public static final String URL = "url";
    public static final String IMAGE = "image";
    public static final String TITLE = "title";
    /**
     * The leading underscore keeps the column name clear of the SQL keyword ORDER, so it can
     * appear unquoted in queries.
     */
    public static final String ORDER = "_order";
    public static final String TYPE = "type";
    public static final String PATH = "path";
    public static final String TIME = "time";

    public AdsDAO(Context context) {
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
     * Returns every ads row as an AdsItem, in whatever order SQLite yields them because the query
     * has no ORDER BY. An empty table gives an empty list, not null.
     */
    public ArrayList<AdsItem> getAdsImageFromDb() {
        ArrayList<AdsItem> listAds = new ArrayList<AdsItem>();
        String query = "SELECT * FROM " + TABLE_NAME;
        Cursor cs = null;
        try {
            cs = rdb.rawQuery(query, null);
            if (cs != null && cs.getCount() > 0) {
                if (cs.moveToFirst()) {
                    do {
                        // Each value is found by column name, so the column order produced by
                        // SELECT * does not matter.
                        int id = cs.getInt(cs.getColumnIndex(ID));
                        String url = cs.getString(cs.getColumnIndex(URL));
                        String image = cs.getString(cs.getColumnIndex(IMAGE));
                        String title = cs.getString(cs.getColumnIndex(TITLE));
                        int order = cs.getInt(cs.getColumnIndex(ORDER));
                        int type = cs.getInt(cs.getColumnIndex(TYPE));
                        String path = cs.getString(cs.getColumnIndex(PATH));
                        String time = cs.getString(cs.getColumnIndex(TIME));

                        AdsItem ads = new AdsItem();
                        ads.setId(id);
                        ads.setUrl(url);
                        ads.setImage(image);
                        ads.setTitle(title);
                        ads.setOrder(order);
                        ads.setType(type);
                        ads.setPath(path);
                        ads.setTime(time);

                        listAds.add(ads);
                    } while (cs.moveToNext());

                    cs.close();
                }
            }
            return listAds;
        } finally {
            // This closes the cursor on every path, including when a getter throws. The close
            // inside the loop branch only frees it earlier.
            if (cs != null) {
                cs.close();
            }
        }
    }

    /**
     * Writes the item's own id instead of letting SQLite pick one. insert returns the new row id,
     * or -1 on failure, so true means a positive row id came back.
     */
    public boolean insertNewAdsImage(AdsItem ads) {
        ContentValues value = new ContentValues();
        value.put(ID, ads.getId());
        value.put(URL, ads.getUrl());
        value.put(IMAGE, ads.getImage());
        value.put(TITLE, ads.getTitle());
        value.put(ORDER, ads.getOrder());
        value.put(TYPE, ads.getType());
        value.put(PATH, ads.getPath());
        value.put(TIME, ads.getTime());
        long row = wdb.insert(TABLE_NAME, null, value);
        return row > 0;
    }

    /**
     * Rewrites every column except id on the row whose id equals ads.getId(). Returns false when
     * no row has that id.
     */
    public boolean updateAdsImage(AdsItem ads) {
        ContentValues value = new ContentValues();
        value.put(URL, ads.getUrl());
        value.put(IMAGE, ads.getImage());
        value.put(TITLE, ads.getTitle());
        value.put(ORDER, ads.getOrder());
        value.put(TYPE, ads.getType());
        value.put(PATH, ads.getPath());
        value.put(TIME, ads.getTime());
        // The numeric id is appended straight into the WHERE text, so the clause becomes, for
        // example, id=42.
        int row = wdb.update(TABLE_NAME, value, ID + "="
                + ads.getId(), null);
        return row > 0;
    }

    /**
     * Empties the ads table. Returns true only when the reported count of deleted rows is above
     * zero, so an already empty table gives false.
     */
    public boolean deleteAllDataFromDB() {
        int row = wdb.delete(TABLE_NAME, null, null);
        return row > 0;

    }

    /**
     * Returns true when at least one row has the item's id. Only the row count is checked and no
     * column is read.
     */
    public boolean isExistAdsStatus(AdsItem ads) {
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + ID + "="
                + ads.getId();
        Cursor cs = null;
        try {
            cs = rdb.rawQuery(query, null);
            if (cs == null)
                return false;
            if (cs.getCount() <= 0) {
                return false;
            }
            return true;
        } finally {
            cs.close();
        }
    }
}
