/*
 * Keeps rows in page_session_call, each holding a page id, session id, caller phone number, last
 * call time, call count, read and SMS flags, and the account it belongs to. Inserts stamp the
 * called column with the current account id from ElcController, and both list queries filter on
 * that id, so rows stored under another account are not listed. Read-flag updates and deletes by
 * page id are not filtered by account. getAllPageCallFromDB builds fuller items than the paged
 * history query. It resolves a ContactItem for each number through ContactManager, falls back to
 * MissCallManager's MCA name for unknown numbers, and attaches each page's missed-call times.
 */
package com.ralrerio.mca.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lordetor.sdk.ElcController;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.database.DatabaseHelper;
import com.ralrerio.mca.database.MissCallManager;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.model.PageCallItem;

import java.util.ArrayList;

public class PageCallDAO {

    private SQLiteDatabase rdb;
    private SQLiteDatabase wdb;
    private DatabaseHelper dbHelper;
    /**
     * Kept because the account id is fetched from ElcController with this context on every query
     * and insert rather than cached.
     */
    private Context mContext;

    public static final String TABLE_NAME = "page_session_call";
    public static final String PAGE_ID = "pageId";
    public static final String SESSION_ID = "sessionId";
    public static final String PHONE_NUMBER = "phoneNumber";
    public static final String LAST_TIME = "lastTime";
    public static final String CALL_COUNT = "callCount";
    public static final String IS_READ = "isRead";
    public static final String IS_SMS = "isSms";
    /**
     * Holds the account id ElcController reported at insert time. Both list queries match on it.
     */
    public static final String CALLED = "called";

    public PageCallDAO(Context context) {
        mContext = context;
        dbHelper = new DatabaseHelper(mContext);
        rdb = dbHelper.getReadableDatabase();
        wdb = dbHelper.getWritableDatabase();
    }

    public void close() {
        rdb.close();
        wdb.close();
        dbHelper.close();
    }

    /**
     * get all page_session_call
     */
    public ArrayList<PageCallItem> getAllPageCallFromDB() {
        // Returns up to 60 rows for the current account, newest lastTime first, each with its
        // contact and missed-call times filled in.
        ArrayList<PageCallItem> listPageCall = new ArrayList<PageCallItem>();
        // Cache of contacts already resolved during this call, so a number repeated among the rows
        // is looked up in ContactManager only once. It is discarded when the method returns.
        ArrayList<ContactItem> listContact = new ArrayList<ContactItem>();
        String called = ElcController.getInstance().getAccountId(mContext);
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + CALLED
                + "=? ORDER BY " + LAST_TIME + " DESC LIMIT 60";
        Cursor cs = null;
        try {
            // The account id is bound as a parameter. A null id becomes the text "null" and is
            // matched literally.
            cs = rdb.rawQuery(query, new String[]{String.valueOf(called)});
            if (cs != null && cs.getCount() > 0) {
                if (cs.moveToFirst()) {
                    do {
                        ContactItem contact = null;
                        boolean hasContact = false;
                        long pageId = cs.getLong(cs.getColumnIndex(PAGE_ID));
                        String phoneNumber = cs.getString(cs
                                .getColumnIndex(PHONE_NUMBER));

                        // Kiểm tra xem số điện thoại đã có contact chưa?
                        // Nếu có rồi thì lấy contact
                        for (ContactItem element : listContact) {
                            String existPhone = element.getPhoneNumber();
                            // Cached entries are compared with the number normalized by
                            // getValidNumber, while the raw number is what goes to
                            // getContactByPhoneNumber. The loop does not break, so the last
                            // matching cached entry wins.
                            if (existPhone.equals(ContactManager
                                    .getValidNumber(phoneNumber))) {
                                contact = element;
                                hasContact = true;
                            }
                        }
                        // Nếu chưa có contact thì lấy từ database
                        if (!hasContact) {
                            contact = ContactManager.getInstance()
                                    .getContactByPhoneNumber(phoneNumber);
                            // nếu là số lạ thì lấy tên MCA
                            if (contact.getContactId() == 0) {
                                contact.setName(MissCallManager.getInstance()
                                        .getNameMcaByPageId(pageId));
                            }
                            // The contact is cached even when its name came from this page. A
                            // later row with the same number therefore reuses that name and the
                            // same ContactItem object instead of looking up its own page's MCA
                            // name.
                            listContact.add(contact);
                        }
                        String sessionId = cs.getString(cs
                                .getColumnIndex(SESSION_ID));
                        long lastTime = cs.getLong(cs.getColumnIndex(LAST_TIME));
                        int callCount = cs.getInt(cs.getColumnIndex(CALL_COUNT));
                        // Flags are stored as integers, and any value above 0 counts as true.
                        boolean isRead = cs.getInt(cs.getColumnIndex(IS_READ)) > 0;
                        boolean isSms = cs.getInt(cs.getColumnIndex(IS_SMS)) > 0;

                        PageCallItem pageItem = new PageCallItem();
                        pageItem.setPageId(pageId);
                        pageItem.setSessionId(sessionId);
                        pageItem.setPhoneNumber(phoneNumber);
                        pageItem.setLastTime(lastTime);
                        pageItem.setCallCount(callCount);
                        pageItem.setRead(isRead);
                        pageItem.setContact(contact);
                        pageItem.setIsSms(isSms);
                        // Runs one more query for each row, fetching the page's missed-call times
                        // through MissCallManager.
                        ArrayList<Long> listTime = MissCallManager.getInstance()
                                .getListTimeByPageId(pageId);
                        pageItem.setListTime(listTime);

                        listPageCall.add(pageItem);
                    } while (cs.moveToNext());
                    cs.close();
                }
            }
            return listPageCall;
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    /**
     * get history missCall 10 records
     *
     * @param startRecord
     */
    public ArrayList<PageCallItem> getBlockHistoryMissCall(int startRecord) {
        ArrayList<PageCallItem> listPageCall = new ArrayList<PageCallItem>();
        String called = ElcController.getInstance().getAccountId(mContext);
        // Fetches a page of 10 rows for the current account, ordered by lastTime descending.
        // startRecord 0 gives the 10 newest rows, and 20 gives the 21st to 30th.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE " + CALLED
                + "=? ORDER BY " + LAST_TIME + " DESC LIMIT 10"
                + " OFFSET " + startRecord;
        Cursor cs = null;
        try {
            cs = rdb.rawQuery(query, new String[]{String.valueOf(called)});
            if (cs != null && cs.getCount() > 0) {
                if (cs.moveToFirst()) {
                    do {
                        long pageId = cs.getInt(cs.getColumnIndex(PAGE_ID));
                        String sessionId = cs.getString(cs
                                .getColumnIndex(SESSION_ID));
                        String phoneNumber = cs.getString(cs
                                .getColumnIndex(PHONE_NUMBER));
                        long lastTime = cs.getLong(cs.getColumnIndex(LAST_TIME));
                        int callCount = cs.getInt(cs.getColumnIndex(CALL_COUNT));
                        boolean isRead = cs.getInt(cs.getColumnIndex(IS_READ)) > 0;
                        // Unlike the full list, these items carry no contact, SMS flag or time
                        // list.
                        PageCallItem pageItem = new PageCallItem();
                        pageItem.setPageId(pageId);
                        pageItem.setSessionId(sessionId);
                        pageItem.setPhoneNumber(phoneNumber);
                        pageItem.setLastTime(lastTime);
                        pageItem.setCallCount(callCount);
                        pageItem.setRead(isRead);
                        listPageCall.add(pageItem);
                    } while (cs.moveToNext());
                    cs.close();
                }
            }
            return listPageCall;
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
    }

    /**
     * insert new page call
     *
     * @param pageCall
     */
    public boolean insertNewPageCall(PageCallItem pageCall) {
        ContentValues value = new ContentValues();
        value.put(PAGE_ID, pageCall.getPageId());
        value.put(SESSION_ID, pageCall.getSessionId());
        value.put(PHONE_NUMBER, pageCall.getPhoneNumber());
        value.put(LAST_TIME, pageCall.getLastTime());
        value.put(CALL_COUNT, pageCall.getCallCount());
        // ContentValues stores the two booleans as 1 or 0, which the readers turn back into
        // booleans with a greater-than-zero check.
        value.put(IS_READ, pageCall.isRead());
        value.put(IS_SMS, pageCall.isSms());
        // Stamps the row with the current account so the filtered list queries return it for that
        // account.
        String called = ElcController.getInstance().getAccountId(mContext);
        value.put(CALLED, called);
        // insert returns -1 on failure, which makes the result false.
        long row = wdb.insert(TABLE_NAME, null, value);
        return row > 0;
    }

    /**
     * update page call record - set isRead
     *
     * @param pageCall
     */
    public boolean updateIsReadPageCall(PageCallItem pageCall, boolean isRead) {
        ContentValues value = new ContentValues();
        value.put(IS_READ, isRead);
        // Matches on pageId alone, so the flag changes on every row with that page id, whatever
        // account it was stored under.
        int row = wdb.update(TABLE_NAME, value, PAGE_ID + "="
                + pageCall.getPageId(), null);
        return row > 0;
    }

    /**
     * get last pageId
     */
    public int getLastPageId() {
        int pageId = 0;
        // MAX yields one row even on an empty table. Its NULL value reads as 0 through getInt, so
        // an empty table returns 0. Page ids 3, 7 and 5 return 7.
        String query = "SELECT MAX(" + PAGE_ID + ") FROM " + TABLE_NAME;
        Cursor cs = rdb.rawQuery(query, null);
        try {
            if (cs.moveToFirst()) {
                pageId = cs.getInt(0);
                cs.close();
            }
            return pageId;
        } finally {
            if (cs != null)
                cs.close();
        }

    }

    /**
     * delete all data from Database
     */
    public boolean deleteAllDataFromDB() {
        // Deletes rows of every account, not only the current one. Returns false when the table
        // was already empty.
        int row = wdb.delete(TABLE_NAME, null, null);
        return row > 0;
    }

    /**
     * delete page call by pageId
     *
     * @param pageId
     */
    public boolean deletePageCallByPageId(long pageId) {
        // Deletes the page's rows regardless of account. Returns false when none matched.
        int row = wdb.delete(TABLE_NAME, PAGE_ID + "=" + pageId, null);
        return row > 0;
    }
}
