/*
 * Holds an in-memory list of contacts and resolves each entry through ContactManager's cached
 * number lookup. Callers can replace the list from raw numbers, merge new numbers into it without
 * duplicates, remove an entry by position, or re-resolve every entry after the contact cache
 * changes. Nothing is persisted, and getListNotifyMe returns the live list.
 */
package com.ralrerio.mca.database;

import android.content.Context;

import com.ralrerio.mca.SSSApplication;
import com.ralrerio.mca.model.ContactItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotifyMeManager {
    private final String TAG = NotifyMeManager.class.getSimpleName();
    private Context mContext = SSSApplication.getContext();
    private static NotifyMeManager mInstance = null;
    private ArrayList<ContactItem> mListNotifyMe;

    public static NotifyMeManager getInstance() {
        if (mInstance == null) {
            mInstance = new NotifyMeManager();
        }
        return mInstance;
    }

    public NotifyMeManager() {
        mListNotifyMe = new ArrayList<>();
    }

    public ArrayList<ContactItem> getListNotifyMe() {
        return mListNotifyMe;
    }

    public void resetDataNotifyMe(){
        mListNotifyMe.clear();
    }

    public void deleteFromNotifyMe(int position) {
        // Removes by index; a position outside the list throws IndexOutOfBoundsException.
        mListNotifyMe.remove(position);

    }

    public void addNumberNotifyMe(ArrayList<String> listNumber) {
        Set<String> listContact = new HashSet<>();
        // With an empty list, numbers are added as given, so duplicates are kept. Otherwise
        // existing and new numbers are normalized into a set: COUNTRY_CODE_DEFAULT + "912" already
        // listed, plus "0912" and "0913", leaves two entries.
        if (mListNotifyMe.size() == 0) {
            for (String phoneNumber : listNumber) {
                mListNotifyMe.add(ContactManager.getInstance().getContactByPhoneNumber(phoneNumber));
            }
        } else {
            for (ContactItem item : mListNotifyMe) {
                listContact.add(ContactManager.getValidNumber(item.getPhoneNumber()));
            }
            for (String number : listNumber) {
                listContact.add(ContactManager.getValidNumber(number));
            }
            mListNotifyMe.clear();
            for(String number : listContact){
                mListNotifyMe.add(ContactManager.getInstance().getContactByPhoneNumber(number));
            }
        }
        // The HashSet loses order, so the list is re-sorted by name.
        Collections.sort(mListNotifyMe, ContactItem.NameComparator);
    }


    /**
     * Replaces the whole list in input order, with no sorting and no duplicate removal.
     */
    synchronized public void executeDataListNotifyMe(List<String> list) {
        mListNotifyMe.clear();
        for (String phoneNumber : list) {
            ContactItem contact = ContactManager.getInstance().getContactByPhoneNumber(ContactManager.getValidNumber(phoneNumber));
            mListNotifyMe.add(contact);
        }
    }

    public void refreshListNotifyMe() {
        ArrayList<ContactItem> list = new ArrayList<>();
        list.addAll(mListNotifyMe);
        mListNotifyMe.clear();
        for (ContactItem item : list) {
            // Re-resolving through the normalized number picks up names changed by
            // refreshListDevice while keeping the list order.
            item = ContactManager.getInstance().getContactByPhoneNumber(ContactManager.getValidNumber(item.getPhoneNumber()));
            mListNotifyMe.add(item);
        }
    }
}
