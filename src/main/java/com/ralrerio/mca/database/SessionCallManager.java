/*
 * Keeps a process-wide cache of session rows in front of SessionCallDAO. getListSessionCall fills
 * the cache from the DB when it is empty, insertNewSessionCall writes a row and appends it to an
 * already filled cache, and deleteAllDataFromDB clears DB and cache together. Each DB call opens
 * its own DAO and closes it afterwards.
 */
package com.ralrerio.mca.database;

import android.content.Context;
import android.util.Log;

import com.ralrerio.mca.SSSApplication;
import com.ralrerio.mca.database.dao.SessionCallDAO;
import com.ralrerio.mca.model.SessionCallItem;

import java.util.ArrayList;

public class SessionCallManager {

    private final String TAG = SessionCallManager.class.getSimpleName();
    private static SessionCallManager mInstance = null;
    private Context mContext;
    private ArrayList<SessionCallItem> mListSessionCall;

    /**
     * Created on the first call and reused afterwards; the public constructor lets other code
     * build separate instances with caches of their own.
     */
    public static SessionCallManager getInstance() {
        if (mInstance == null) {
            mInstance = new SessionCallManager();
        }
        return mInstance;
    }

    public SessionCallManager() {
        mContext = SSSApplication.getContext();
        mListSessionCall = new ArrayList<>();
    }

    /**
     * Clears and reloads the cache.
     */
    public ArrayList<SessionCallItem> getAllSessionCallFromDB() {
        SessionCallDAO mSessionCallDAO = new SessionCallDAO(mContext);
        mListSessionCall.clear();
        mListSessionCall.addAll(mSessionCallDAO.getAllSessionCallFromDB());
        mSessionCallDAO.close();
        return mListSessionCall;
    }

    /**
     * Get all listViewModel SessionCall
     */
    public ArrayList<SessionCallItem> getListSessionCall() {
        // Reads the DB only while the cache is empty. insertNewSessionCall adds its row to a filled
        // cache too.
        if (mListSessionCall.size() == 0) {
            getAllSessionCallFromDB();
        }
        return mListSessionCall;
    }

    /**
     * Insert SessionCall into DB
     *
     * @param sessionCallItem : session call item
     * @return boolean insert success ?
     */
    public boolean insertNewSessionCall(SessionCallItem sessionCallItem) {
        SessionCallDAO mSessionCallDAO = new SessionCallDAO(mContext);
        boolean isSuccess = mSessionCallDAO.insertNewSessionCall(sessionCallItem);
        mSessionCallDAO.close();
        if (isSuccess) {
            // An empty cache is left empty: adding this one row would make it non-empty, and
            // getListSessionCall would then skip loading the other rows from the DB.
            if (mListSessionCall.size() != 0) mListSessionCall.add(sessionCallItem);
            Log.i(TAG, "Insert Session Call success");
        } else {
            Log.i(TAG, "Insert Session Call failed");
        }
        return isSuccess;
    }

    /**
     * The cache is cleared only if the DB delete succeeds, so a failed delete leaves the cached
     * rows in place.
     */
    public boolean deleteAllDataFromDB() {
        SessionCallDAO mSessionCallDAO = new SessionCallDAO(mContext);
        boolean isSuccess = mSessionCallDAO.deleteAllDataFromDB();
        mSessionCallDAO.close();
        Log.d(TAG, "Delete All Session Call, result: " + isSuccess);
        if (isSuccess) {
            mListSessionCall.clear();
        }
        return isSuccess;
    }
}
