/*
 * Keeps the process-wide cache of missed-call pages, one page per caller number per session, and
 * mirrors changes into the database through PageCallDAO. executeMca takes a batch of MCAInf
 * records and passes it to executeDataMissCall, which groups the calls by caller into pages and
 * stores each page, each call through MissCallManager and the session through SessionCallManager;
 * executeMca then tells the user with a popup activity or a broadcast. getListPageCall turns the
 * cache in place into a display list with date header items (page id -1), which is why other
 * methods skip page id -1.
 */
package com.ralrerio.mca.database;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSApplication;
import com.ralrerio.mca.database.dao.PageCallDAO;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.model.MissCallItem;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.model.SessionCallItem;
import com.ralrerio.mca.task.getMissCall.MCAInf;
import com.ralrerio.mca.util.TimeUtil;
import com.ralrerio.mca.view.activity.ActivityPopupDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageCallManager {

    private final String TAG = PageCallManager.class.getSimpleName();
    private static PageCallManager mInstance = null;
    private Context mContext;
    /**
     * Cache of stored pages; after getListPageCall it holds the display form with date headers, so
     * code walking it must skip page id -1.
     */
    private ArrayList<PageCallItem> mListPageCall;
    /**
     * Pages built by the latest executeDataMissCall run; each run assigns a new list rather than
     * clearing the old one.
     */
    private ArrayList<PageCallItem> currentListPageCall;
    public static final int BLOCK_LOAD_LIST_MISS_CALL = 10;
    private int offset = 0;

    public static PageCallManager getInstance() {
        if (mInstance == null) {
            mInstance = new PageCallManager();
        }
        return mInstance;
    }

    public PageCallManager() {
        mContext = SSSApplication.getContext();
        mListPageCall = new ArrayList<>();
        currentListPageCall = new ArrayList<>();
    }

    /**
     * Opens a DAO for this one read and closes it afterwards; the returned list is the cache
     * itself, holding raw pages without date headers.
     */
    public ArrayList<PageCallItem> getAllPageCallFromDB() {
        PageCallDAO mPageCallDAO = new PageCallDAO(mContext);
        mListPageCall.clear();
        mListPageCall.addAll(mPageCallDAO.getAllPageCallFromDB());
        mPageCallDAO.close();
        return mListPageCall;
    }

    /**
     * Get listViewModel miss call
     */
    public ArrayList<PageCallItem> getListPageCall() {
        // An empty cache is taken as not loaded yet, so a cache emptied by resetDataPageCall is
        // refilled from the DB here.
        if (mListPageCall.size() == 0) {
            getAllPageCallFromDB();
        }
        // Rebuilds the cache in place into its display form and returns that same list object.
        return getListViewFromListPageCall(mListPageCall);
    }

    /**
     * Sau khi load list page call, contact cua no chua dc sync
     */
    public void refreshContactFromPageCall() {
        for (PageCallItem item : mListPageCall) {
            // Date headers are skipped; only real pages get a contact.
            if (item.getPageId() != -1L) {
                item.setContact(ContactManager.getInstance()
                        .getContactByPhoneNumber(item.getPhoneNumber()));
            }
        }
    }

    /**
     * Changes the passed list in place: header items are dropped, neighbouring pages of one number
     * are combined, and a header is put before the first page of each day.
     */
    private ArrayList<PageCallItem> getListViewFromListPageCall(
            ArrayList<PageCallItem> listPageCall) {
        String currentDate = "";
        PageCallItem mergeItem = null;
        ArrayList<PageCallItem> listMergeItem = new ArrayList<>();

        //bo cai thong bao ve
        for (Iterator<PageCallItem> iterator = listPageCall.iterator(); iterator.hasNext(); ) {
            PageCallItem item = iterator.next();
            // Headers from an earlier build are removed first, so running this again on an already
            // built list does not stack a second header for each day.
            if (item.getPageId() == -1L) {
                iterator.remove();
            }
        }

        if (listPageCall.size() != 0) {
            // Only pages that are neighbours after this sort and share a number (ignoring case)
            // merge; two pages of one number with another number's page between them stay apart.
            Collections.sort(listPageCall, PageCallItem.PageTimeComparator);
            for (int i = 0; i < listPageCall.size(); i++) {
                if (mergeItem == null) {
                    mergeItem = listPageCall.get(i);
                } else {
                    if (!mergeItem.getPhoneNumber().equalsIgnoreCase(listPageCall.get(i)
                            .getPhoneNumber())) {
                        // Closes the running group: its call count becomes the number of collected
                        // times, and the times are put newest first by sorting ascending and then
                        // reversing.
                        mergeItem.setCallCount(mergeItem.getListTime().size());
                        Collections.sort(mergeItem.getListTime());
                        Collections.reverse(mergeItem.getListTime());
                        listMergeItem.add(mergeItem);
                        mergeItem = listPageCall.get(i);
                    } else {
                        // The later page's times go into the first page of the group, whose own
                        // list object changes; the later page is left out of the result. Example:
                        // pages with times [5] and [9, 7] give one page with [5, 7, 9], later
                        // reversed to [9, 7, 5] with count 3.
                        mergeItem.getListTime().addAll(listPageCall.get(i).getListTime());
                        Collections.sort(mergeItem.getListTime());
                    }
                }
            }
            // The loop never closes the last group, so it is closed here; mergeItem is not null
            // because the list has at least one page.
            mergeItem.setCallCount(mergeItem.getListTime().size());
            Collections.sort(mergeItem.getListTime());
            Collections.reverse(mergeItem.getListTime());
            listMergeItem.add(mergeItem);

            // chen them mot item thong bao ngay moi
            for (int i = 0; i < listMergeItem.size(); i++) {
                PageCallItem item = listMergeItem.get(i);
                String dateString = TimeUtil.smartConvertLongToDate(mContext, item.getLastTime());
                if (!currentDate.equalsIgnoreCase(dateString)) {
                    PageCallItem dateItem = new PageCallItem();
                    dateItem.setPageId(-1L);
                    dateItem.setDateString(dateString);
                    dateItem.setRead(false);
                    dateItem.setLastTime(item.getLastTime() + 1);

                    currentDate = dateString;
                    listMergeItem.add(i, dateItem);
                }
            }
        }
        // Writing back into the passed list is what makes the cache itself the display list when
        // this is called from getListPageCall.
        listPageCall.clear();
        listPageCall.addAll(listMergeItem);
        return listPageCall;
    }

    /**
     * Lay Page Call item theo pageId
     *
     * @param pageId : id cua page call
     * @return page call item
     */
    public PageCallItem getPageCallItemByPageId(long pageId) {
        // When nothing matches, a new empty item is returned, never null. An empty cache (a new
        // process, e.g. woken by the call-back-later alarm) is loaded from the DB first.
        for (PageCallItem item : getListPageCall()) {
            if (item.getPageId() == pageId) {
                return item;
            }
        }
        return new PageCallItem();
    }

    /**
     * Insert new PageCall into DB
     *
     * @param pageCallItem : pageCall item
     * @return boolean insert success ?
     */
    public boolean insertNewPageCall(PageCallItem pageCallItem) {
        // An empty cache is loaded from the DB first, so the older pages stay beside the new one.
        // Added to the cache before the DB insert and kept there even if the insert fails.
        if (mListPageCall.size() == 0) getAllPageCallFromDB();
        mListPageCall.add(pageCallItem);
        PageCallDAO mPageCallDAO = new PageCallDAO(mContext);
        boolean isSuccess = mPageCallDAO.insertNewPageCall(pageCallItem);
        mPageCallDAO.close();
        if (isSuccess) {
            Log.i(TAG, "Insert Page Call success, ID = " + pageCallItem.getPageId());
        } else {
            Log.i(TAG, "Insert Page Call failed, ID = " + pageCallItem.getPageId());
        }
        return isSuccess;
    }

    /**
     * Update page read/not read
     *
     * @param pageCallItem : page call item
     * @return boolean update success ?
     */
    public boolean updatePageRead(PageCallItem pageCallItem, boolean isRead) {
        PageCallDAO mPageCallDAO = new PageCallDAO(mContext);
        boolean isSuccess = mPageCallDAO.updateIsReadPageCall(pageCallItem, isRead);
        mPageCallDAO.close();

        // The DB is written first; a failed write leaves the cached page unchanged.
        if (isSuccess) {
            for (PageCallItem item : mListPageCall) {
                if (item.getPageId() != -1L
                        && item.getPageId() == pageCallItem.getPageId()) {
                    item.setRead(isRead);
                }
            }
        }

        return isSuccess;
    }

    /**
     * Page Call cuoi cung trong local data
     *
     * @return PageID
     */
    public int getLastPageCallId() {
        PageCallDAO mPageCallDAO = new PageCallDAO(mContext);
        // Returns the id the DAO reports as last, using a DAO opened and closed for this call.
        int lastPageId = mPageCallDAO.getLastPageId();
        mPageCallDAO.close();
        return lastPageId;
    }

    /**
     * Reset data PageCall
     */
    public void resetDataPageCall() {
        // Only the cache is emptied; the DB rows stay, and the next getListPageCall or
        // insertNewPageCall loads them again.
        this.mListPageCall.clear();
    }

    public boolean deleteAllDataFromDB() {
        PageCallDAO mPageCallDAO = new PageCallDAO(mContext);
        boolean isSuccess = mPageCallDAO.deleteAllDataFromDB();
        mPageCallDAO.close();
        Log.d(TAG, "Delete All Page Call, result: " + isSuccess);
        // The cache is cleared only when the DB delete succeeds.
        if (isSuccess) {
            mListPageCall.clear();
        }
        return isSuccess;
    }

    public boolean deletePageCallByPageId(long pageId) {
        PageCallDAO mPageCallDAO = new PageCallDAO(mContext);
        boolean isSuccess = mPageCallDAO.deletePageCallByPageId(pageId);
        // The page's miss call rows are deleted whether or not the page row delete succeeded.
        MissCallManager.getInstance().deleteMissCallByPageId(pageId);
        mPageCallDAO.close();
        Log.d(TAG, "Delete Page Call pageId = " + pageId + " , result: " + isSuccess);
        if (isSuccess) {
            // The lookup goes through getListPageCall, so it may load the cache from the DB and
            // rebuild its display form before the item is removed.
            mListPageCall.remove(getPageCallItemByPageId(pageId));
        }
        return isSuccess;
    }

    public void updateContactInfoToPage(String phoneNumber, ContactItem contactItem) {
        for (PageCallItem item : mListPageCall) {
            if (item.getPageId() != -1L
                    && item.getPhoneNumber().equals(phoneNumber)) {
                item.setContact(contactItem);
            }
        }
    }

    public ArrayList<PageCallItem> getCurrentListPageCall() {
        return currentListPageCall;
    }

    public void resetCurrentListPageCall() {
        // A new list is assigned instead of clearing, so lists handed out earlier by
        // getCurrentListPageCall keep their contents.
        this.currentListPageCall = new ArrayList<>();
    }

    /**
     * An empty batch is only logged. The branch is chosen before executeDataMissCall replaces
     * currentListPageCall: with no pages kept from an earlier run a popup activity is started,
     * otherwise a broadcast is sent; both pass isFirstTime false, so new pages are stored unread.
     */
    public void executeMca(List<MCAInf> listMCA, String sessionId, boolean isSMS) {
        boolean isFirstTime;
        if (listMCA.size() != 0) {
            if (currentListPageCall.size() == 0) {
                isFirstTime = false;
                ArrayList<PageCallItem> listPage = executeDataMissCall(listMCA, sessionId, isSMS,
                        isFirstTime);
                if (listPage.size() != 0) {
                    // The count shown is the number of calls in the batch, not of pages; three
                    // calls from two numbers show 3.
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.toast_have_miss_call,
                                    listMCA.size()), Toast.LENGTH_SHORT).show();

                    Intent dialogIntent = new Intent(mContext, ActivityPopupDialog.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an activity.
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    dialogIntent.putExtra("show_alert_dialog", true);
                    Bundle bundle = new Bundle();
                    bundle.putInt("intent_key_1", listMCA.size());
                    dialogIntent.putExtras(bundle);
                    mContext.startActivity(dialogIntent);
                    Log.d(TAG, "Opening Activity notification");
                }
            } else {
                isFirstTime = false;
                ArrayList<PageCallItem> listPage = executeDataMissCall(listMCA, sessionId, isSMS,
                        isFirstTime);
                if (listPage.size() != 0) {
                    Toast.makeText(mContext,
                            mContext.getResources().getString(R.string.toast_have_new_miss_call,
                                    listMCA.size()), Toast.LENGTH_SHORT).show();

                    Intent i = new Intent("get_miss_call_complete");
                    Bundle bundle = new Bundle();
                    bundle.putInt("dialog_count_miss_call_key", listMCA.size());
                    i.putExtras(bundle);
                    mContext.sendBroadcast(i);
                }
            }
        } else {
            Log.d(TAG, "listMCA empty");
        }
    }

    /**
     * Tach list uncurt data thanh cac page rieng biet trong DB
     */
    public synchronized ArrayList<PageCallItem> executeDataMissCall(List<MCAInf> list,
            String sessionCallId, boolean isSMS, boolean isFirstTime) {
        Log.d(TAG, "Executing data miss call");
        // Counts distinct callers; its value is appended to the session id to form each page id.
        long index = 0;
        MissCallItem missCallDetail = new MissCallItem();
        currentListPageCall = new ArrayList<>();

        /**
         * put key phonenumber with page detail
         */
        HashMap<String, Page> hashMapPhoneNumber = new HashMap<>();

        for (int i = 0; i < list.size(); i++) {
            // Calls are grouped by the number ContactManager.getValidNumber returns, so inputs
            // giving the same result share a page.
            String caller = ContactManager.getValidNumber(list.get(i).getCaller());
            long time = list.get(i).getCallTime();
            String nameMca = list.get(i).getCallerName();
            if (hashMapPhoneNumber.get(caller) == null) {
                ArrayList<Long> listTime = new ArrayList<>();
                listTime.add(time);
                index++;
                // The page id is the session id text with the counter appended, then parsed:
                // session "57" and third caller give "573", i.e. 573. A session id that is not all
                // digits, or too long for a long, makes parseLong throw NumberFormatException.
                String pageId = sessionCallId + index;
                hashMapPhoneNumber.put(caller, new Page(Long.parseLong(pageId), time, 1, nameMca,
                        listTime));
            } else {
                long pageId = hashMapPhoneNumber.get(caller).getPageId();
                int callCount = hashMapPhoneNumber.get(caller).getCallCount();
                // The page keeps the time of the latest call for this number. The name is
                // replaced by the name of the call listed last.
                long maxTime = Math.max(hashMapPhoneNumber.get(caller).getLastTime(), time);
                ArrayList<Long> listTime = new ArrayList<>();
                listTime.addAll(hashMapPhoneNumber.get(caller).getListTime());
                listTime.add(time);
                // The Page is rebuilt rather than changed and keeps its id; calls at 100 then 80
                // give lastTime 100, count 2 and times [100, 80].
                hashMapPhoneNumber.remove(caller);
                callCount++;
                hashMapPhoneNumber.put(caller,
                                new Page(pageId, maxTime, callCount, nameMca, listTime));
            }
        }

        // Insert page call
        Iterator<Map.Entry<String, Page>> ite = hashMapPhoneNumber.entrySet().iterator();
        // HashMap order is not the order of the calls, so pages are stored in no set order; the
        // list is sorted only at the end.
        while (ite.hasNext()) {
            PageCallItem pageCallItem = new PageCallItem();
            Map.Entry<String, Page> entry = ite.next();
            String phoneNumber = entry.getKey();
            long id = entry.getValue().getPageId();
            long maxTime = entry.getValue().getLastTime();
            int numberOfCall = entry.getValue().getCallCount();
            String nameMca = entry.getValue().getName();
            ArrayList<Long> listDetail = entry.getValue().getListTime();

            pageCallItem.setPhoneNumber(phoneNumber);
            pageCallItem.setPageId(id);
            pageCallItem.setSessionId(sessionCallId);
            pageCallItem.setLastTime(maxTime);
            pageCallItem.setCallCount(numberOfCall);
            pageCallItem.setListTime(listDetail);
            pageCallItem.setIsSms(isSMS);
            // The read flag comes from isFirstTime, which executeMca passes as false in both
            // branches.
            pageCallItem.setRead(isFirstTime);//lan dau thi page la da doc

            ContactItem contactItem =
                    ContactManager.getInstance().getContactByPhoneNumber(phoneNumber);
            // A contact id of 0 is taken as not found in contacts, so the name from the call
            // record is used instead.
            if (contactItem.getContactId() == 0) {
                //khong tim dc ldanh ba -> ko co trong danh ba
                contactItem.setName(nameMca);
            }
            pageCallItem.setContact(contactItem);

            currentListPageCall.add(pageCallItem);
            // Goes through the singleton, which also appends the page to its cache; a failed
            // insert is only logged there, and processing goes on.
            PageCallManager.getInstance().insertNewPageCall(pageCallItem);
        }

        // Insert miss call detail
        for (int i = 0; i < list.size(); i++) {
            String caller = ContactManager.getValidNumber(list.get(i).getCaller());
            String missCallId = list.get(i).getCallId();
            long missedCallTime = list.get(i).getCallTime();
            String calledNumber = list.get(i).getCalled();
            String nameMca = list.get(i).getCallerName();

            // The first loop put every caller into the map under the same key, so this lookup
            // finds a page for each call.
            long id = hashMapPhoneNumber.get(caller).getPageId();
            missCallDetail.setPageId(id);
            missCallDetail.setCallId(missCallId);
            missCallDetail.setTime(missedCallTime);
            missCallDetail.setNameMca(nameMca);
            missCallDetail.setCalledNumber(calledNumber);
            // One miss call row is written per input call, tied to its page by page id; the same
            // MissCallItem object is refilled for each call.
            MissCallManager.getInstance().insertNewMissCall(missCallDetail);
        }

        //Insert now session call
        if (currentListPageCall.size() != 0) {
            // A session row is written only when at least one page was built.
            SessionCallItem sessionCallItem = new SessionCallItem();
            sessionCallItem.setSessionId(sessionCallId);
            SessionCallManager.getInstance().insertNewSessionCall(sessionCallItem);
        }

        /**
         * sort lai theo time
         */
        Collections.sort(currentListPageCall, PageCallItem.PageTimeComparator);

        // The returned list is the currentListPageCall field itself, so later changes to either
        // show in both.
        return currentListPageCall;
    }
}
