package com.ralrerio.mca.database;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lordetor.sdk.util.AsyncTaskTools;
import com.ralrerio.mca.SSSApplication;
import com.ralrerio.mca.listener.UpdatePhoneBookListener;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.task.newApi.phoneBook.getListContactPhoneBook.ContactPhoneBook;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide holder of phonebook contacts. The contacts are resolved on a background thread
 * and added to the list on the main thread.
 */
public class PhoneBookManager {

    private final String TAG = PhoneBookManager.class.getSimpleName();
    private static PhoneBookManager mInstance = null;
    private Context mContext;
    private ArrayList<ContactItem> mListPhoneBook;

    public static PhoneBookManager getInstance() {
        if (mInstance == null) {
            mInstance = new PhoneBookManager();
        }
        return mInstance;
    }

    public PhoneBookManager() {
        mContext = SSSApplication.getContext();
        mListPhoneBook = new ArrayList<>();
    }

    /**
     * Get list contact from phonebook
     *
     * @return ArrayList
     */
    public ArrayList<ContactItem> getListPhoneBook() {
        return mListPhoneBook;
    }

    /**
     * Reset phonebook local
     */
    public void resetDataPhoneBook() {
        this.mListPhoneBook.clear();
    }

    /**
     * Get all phonebook
     */
    public void executeDataListPhoneBook(List<ContactPhoneBook> list,
            final UpdatePhoneBookListener mListener) {

        // Appends to mListPhoneBook without clearing it. Contacts are resolved off the main
        // thread into a list of their own; the shared list changes on the main thread only.
        final ArrayList<ContactItem> listLoaded = new ArrayList<>();
        AsyncTaskTools.execute(new AsyncTask<List<ContactPhoneBook>, Integer, Void>() {
            @Override
            protected Void doInBackground(List<ContactPhoneBook>... lists) {

                Log.d(TAG, "Executing data Phonebook: " + lists[0].size() + " item");
                for (int i = 0; i < lists[0].size(); i++) {
                    ContactPhoneBook item = lists[0].get(i);
                    ContactItem contact = ContactManager.getInstance()
                            .getContactByPhoneNumber(ContactManager.getValidNumber(
                                    item.getPhoneNumber()));
                    // The phonebook name overrides the name on the contact object returned by
                    // ContactManager.
                    contact.setName(item.getName());
                    listLoaded.add(contact);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread, only after every item has been resolved.
                mListPhoneBook.addAll(listLoaded);
                mListener.onReloaded();
                Log.d(TAG, "Done loaded contact");
            }
        }, new List[]{list});
    }
}
