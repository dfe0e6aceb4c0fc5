/*
 * Thin facade over MissCallDAO for missed-call records. Each method opens a fresh DAO on the
 * application context, makes one call, closes the DAO and returns its result, logging the outcome
 * of inserts and deletes. Lookups return the stored name for a page id or phone number and the
 * list of call times for a page. The single instance is created lazily and holds no data besides
 * the context, so calls need no particular order.
 */
package com.ralrerio.mca.database;

import android.content.Context;
import android.util.Log;

import com.ralrerio.mca.SSSApplication;
import com.ralrerio.mca.database.dao.MissCallDAO;
import com.ralrerio.mca.model.MissCallItem;

import java.util.ArrayList;

public class MissCallManager {
    private final String TAG = MissCallManager.class.getSimpleName();
    private Context mContext = SSSApplication.getContext();
    private static MissCallManager mInstance = null;

    public static MissCallManager getInstance() {
        if (mInstance == null) {
            mInstance = new MissCallManager();
        }
        return mInstance;
    }

    /**
     * The DAO is closed before logging, and a failed insert is reported only through the return
     * value and the log.
     */
    public boolean insertNewMissCall(MissCallItem missCall) {
        MissCallDAO mMissCallDAO = new MissCallDAO(mContext);
        boolean isSuccess = mMissCallDAO.insertNewMissCall(missCall);
        mMissCallDAO.close();
        if (isSuccess) {
            Log.i(TAG, "Insert Miss Call success, ID = " + missCall.getCallId());
        } else {
            Log.i(TAG, "Insert Miss Call failed, ID = " + missCall.getCallId());
        }
        return isSuccess;
    }

    public String getNameMcaByPageId(long pageId) {
        MissCallDAO mMissCallDAO = new MissCallDAO(mContext);
        String name = mMissCallDAO.getNameMcaByPageId(pageId);
        mMissCallDAO.close();
        return name;
    }

    /**
     * ContactManager uses this as the fallback name when a number matches no device contact; the
     * number is passed to the DAO exactly as given.
     */
    public String getNameMcaByPhoneNumber(String phoneNumber) {
        MissCallDAO mMissCallDAO = new MissCallDAO(mContext);
        String name = mMissCallDAO.getNameMcaByPhoneNumber(phoneNumber);
        mMissCallDAO.close();
        return name;
    }

    public ArrayList<Long> getListTimeByPageId(long pageId) {
        MissCallDAO mMissCallDAO = new MissCallDAO(mContext);
        ArrayList<Long> listTime = mMissCallDAO.getListTimeByPageId(pageId);
        mMissCallDAO.close();
        return listTime;
    }

    public boolean deleteAllDataFromDB() {
        MissCallDAO mMissCallDAO = new MissCallDAO(mContext);
        boolean isSuccess = mMissCallDAO.deleteAllDataFromDB();
        mMissCallDAO.close();
        Log.d(TAG, "Delete All Miss Call, result: " + isSuccess);
        return isSuccess;
    }

    /**
     * Removes only the rows of the given page id, whereas deleteAllDataFromDB clears every row
     * through the DAO.
     */
    public boolean deleteMissCallByPageId(long pageId) {
        MissCallDAO mMissCallDAO = new MissCallDAO(mContext);
        boolean isSuccess = mMissCallDAO.deleteMissCallByPageId(pageId);
        mMissCallDAO.close();
        Log.d(TAG, "Delete Miss Call by pageId = " + pageId + " , result: " + isSuccess);
        return isSuccess;
    }
}
