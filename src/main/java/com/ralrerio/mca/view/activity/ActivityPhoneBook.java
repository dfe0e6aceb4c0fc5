/*
 * Shows the user's phone book as held on the server, pages through it, uploads all device contacts
 * to it, and deletes one or all entries. onCreate builds the views, binds the adapter to the list
 * PhoneBookManager returns, wires the controls and registers a broadcast receiver, in that order,
 * because each step uses what the one before it set up. getListPhoneBook fetches the page in the
 * static currentPage, and onMoreAsked, the online broadcast and a finished sync all call it again.
 * The sync path runs: permission check, confirm dialog, background read of device contacts,
 * upload, clear, and reload from page 1. The receiver registered in onCreate is unregistered in
 * onDestroy.
 */
package com.ralrerio.mca.view.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.util.AsyncTaskTools;
import com.lordetor.sdk.util.NetworkUtil;
import com.lordetor.sdk.util.PermissionUtil;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SparseItemRemoveAnimator;
import com.malinskiy.superrecyclerview.swipe.SwipeItemManagerInterface;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.ResponseCodeMca;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.database.PhoneBookManager;
import com.ralrerio.mca.listener.DialogListener;
import com.ralrerio.mca.listener.RequestListener;
import com.ralrerio.mca.listener.UpdatePhoneBookListener;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.task.newApi.phoneBook.addContactPhoneBook.AddContactPhoneBookCMD;
import com.ralrerio.mca.task.newApi.phoneBook.addContactPhoneBook.ResponseAddContactPhoneBook;
import com.ralrerio.mca.task.newApi.phoneBook.deleteAllContactPhoneBook.DeleteAllContactPhoneBookCMD;
import com.ralrerio.mca.task.newApi.phoneBook.deleteAllContactPhoneBook.ResponseDeleteAllContactPhoneBook;
import com.ralrerio.mca.task.newApi.phoneBook.deleteContactPhoneBook.DeleteContactPhoneBookCMD;
import com.ralrerio.mca.task.newApi.phoneBook.deleteContactPhoneBook.ResponseDeleteContactPhoneBook;
import com.ralrerio.mca.task.newApi.phoneBook.getListContactPhoneBook.ContactPhoneBook;
import com.ralrerio.mca.task.newApi.phoneBook.getListContactPhoneBook.GetListContactPhoneBookCMD;
import com.ralrerio.mca.task.newApi.phoneBook.getListContactPhoneBook.ResponseGetListContactPhoneBook;
import com.ralrerio.mca.util.DialogUtil;
import com.ralrerio.mca.util.PhoneUtils;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ProgressDialogUtil;
import com.ralrerio.mca.util.ToastUtil;
import com.ralrerio.mca.view.adapter.PhoneBookAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ActivityPhoneBook extends AppCompatActivity {
    /**
     * Always this activity. It is used as the context for dialogs, toasts, network checks and the
     * server commands.
     */
    private Context mContext;
    private static final String TAG = ActivityPhoneBook.class.getSimpleName();
    /**
     * Shared by every instance of this screen, with the list it pages. It holds the next server page
     * to fetch and starts at 1. After a non-empty page N it becomes N + 1, so a response for page 3
     * makes the next request ask for page 4. An empty page sets it to 0, and onMoreAsked then stops
     * loading. It goes back to 1 when the screen opens on an empty list and after a successful sync.
     */
    private static int currentPage = 1;
    private SuperRecyclerView recycleListPhoneBook;
    /**
     * The same list object that PhoneBookManager returns, and the adapter is built on it. Clearing
     * it or filling it changes what the adapter shows once the adapter is notified, and its size
     * decides the empty text and the menu.
     */
    private ArrayList<ContactItem> mListPhoneBook;
    private PhoneBookAdapter mAdapter;
    private TextView tvEmptyPhoneBook;
    /**
     * Time in milliseconds of the last delete-all tap that was accepted. It starts at 0, so the
     * first tap always passes the 500 ms check.
     */
    private long lastClickTime;
    private LinearLayout btnSyncContact;

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the contacts prompt.
     */
    private final int REQUEST_CODE_ASK_CONTACT_PERMISSIONS = 1;
    /**
     * Created and registered in initReceiver. onDestroy unregisters it.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Set as the recycler's item animator so that mAdapter.remove animates the deleted row away.
     */
    private SparseItemRemoveAnimator mSparseAnimator;
    /**
     * Becomes true on the first response of any getListPhoneBook call, whatever its code. Until
     * then the online broadcast triggers a reload and onPrepareOptionsMenu keeps the empty text
     * hidden.
     */
    private boolean isLoadedContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_book);
        mContext = this;
        // initData needs the recycler that initUI finds, and initControl needs the adapter that
        // initData creates, so this order must stay.
        initUI();
        initData();
        initControl();
        initReceiver();
    }

    private void initUI() {
        // The result is used without a null check, so the screen's theme must supply an action
        // bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.dialog_title_phone_book));

        btnSyncContact = (LinearLayout) findViewById(R.id.btnSyncContact);
        recycleListPhoneBook = (SuperRecyclerView) findViewById(R.id.recycleListPhoneBook);
        tvEmptyPhoneBook = (TextView) findViewById(R.id.tvEmptyPhoneBook);

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        // A vertical linear layout gives one phone book entry per row.
        recycleListPhoneBook.setLayoutManager(llm);

        mSparseAnimator = new SparseItemRemoveAnimator();
        recycleListPhoneBook.getRecyclerView().setItemAnimator(mSparseAnimator);
    }

    private void initData() {
        // When this list is already filled, the screen opens on the data held locally.
        mListPhoneBook = PhoneBookManager.getInstance().getListPhoneBook();
        mAdapter = new PhoneBookAdapter(mContext, mListPhoneBook);
        recycleListPhoneBook.setAdapter(mAdapter);
        // Single mode keeps at most one row swiped open at a time.
        mAdapter.setMode(SwipeItemManagerInterface.Mode.Single);
        // A non-empty cached list is shown without a fetch. An empty list is fetched from page 1
        // when online, or explained with the offline text when not.
        if (mListPhoneBook.size() == 0) {
            currentPage = 1;
        }
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            if (mListPhoneBook.size() == 0) {
                tvEmptyPhoneBook.setVisibility(View.GONE);
                // The full-screen progress stands in for the list until the first page answers.
                recycleListPhoneBook.showProgress();
                getListPhoneBook();
            }
        } else {
            if (mListPhoneBook.size() == 0) {
                // Offline with nothing held locally, the empty view shows the offline text in
                // place of a list.
                tvEmptyPhoneBook.setText(getResources().getString(R.string.text_title_phone_book_have_no_internet));
                tvEmptyPhoneBook.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initControl() {
        // The sync tap first needs the contacts permission, then a network check, and only then
        // asks for confirmation.
        btnSyncContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionUtil.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)) {
                    // When permission is missing, this tap only requests it and no sync starts.
                    requestPermission();
                } else {
                    if (SSSController.getInstance().checkNetwork()) {
                        showDialogConfirmSyncAllContact();
                    }
                }
            }
        });

        // The library calls onMoreAsked when the user scrolls within 5 items of the end of the
        // list.
        recycleListPhoneBook.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                // When offline or past the last page, the bottom progress is hidden so it does not
                // spin with no request behind it.
                if (NetworkUtil.isNetworkAvailable(mContext) && currentPage != 0) {
                    getListPhoneBook();
                } else {
                    recycleListPhoneBook.hideMoreProgress();
                }
            }
        }, 5);

        // The row position is captured when the delete button is tapped and used again once the
        // server answers.
        mAdapter.setOnDeleteButtonClickListener(new PhoneBookAdapter.DeleteItemListener() {
            @Override
            public void onItemDeleteListener(final int position) {
                deleteNumberPhoneBook(mListPhoneBook.get(position), new RequestListener() {
                    @Override
                    public void onSuccess() {
                        // The row is removed only after the server confirms. On failure or a
                        // session retry the row stays.
                        mAdapter.remove(position);
                        // This causes onPrepareOptionsMenu to run again, which hides delete-all
                        // and shows the empty text if that was the last row.
                        invalidateOptionsMenu();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        });
    }

    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // The three actions are tested one after another, each in its own if, and every
                // action that reaches the receiver passes the filter below, so getAction is not
                // null here.
                if (intent.getAction().equals("intent_action_wrong_logic")) {
                    DialogUtil.showDialog(context, DialogUtil.KEY_DIALOG_WRONG_LOGIC, null, false, new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            // After deactivation the welcome screen is started. This activity is
                            // not finished here, so it stays on the back stack.
                            SSSController.getInstance().executeDeActive(context);
                            startActivity(new Intent(mContext, ActivityWelcome.class));
                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
                }
                if (intent.getAction().equals("action_online")) {
                    if (NetworkUtil.isNetworkAvailable(mContext)) {
                        // A reload happens only when no list response has come yet. This covers a
                        // screen that opened offline.
                        if (!isLoadedContact) {
                            // The text is switched back from the offline message to the no-contact
                            // message but kept hidden, so if it appears later it says the right
                            // thing.
                            tvEmptyPhoneBook.setText(getResources().getString(R.string.text_title_phone_book_have_no_contact));
                            tvEmptyPhoneBook.setVisibility(View.GONE);

                            // With an empty list the full-screen progress is used. Otherwise the
                            // loader below the existing rows is used.
                            if (mListPhoneBook.size() == 0) {
                                recycleListPhoneBook.showProgress();
                            } else {
                                recycleListPhoneBook.showMoreProgress();
                            }
                            getListPhoneBook();
                        }
                    }
                }
                if (intent.getAction().equals("action_update_after_permission_change")) {
                    // The confirm dialog opens without another permission or network check.
                    showDialogConfirmSyncAllContact();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_online");
        filter.addAction("intent_action_wrong_logic");
        filter.addAction("action_update_after_permission_change");

        // Registered for the life of the activity, from onCreate until onDestroy.
        registerReceiver(mReceiver, filter);
    }

    /**
     * Has the same value as REQUEST_CODE_ASK_CONTACT_PERMISSIONS. Activity results and permission
     * results arrive through separate callbacks, so they do not collide.
     */
    static final int PICK_CONTACT = 1;

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Only a PICK_CONTACT result is handled. Any other request code is ignored.
        switch (reqCode) {
            case (PICK_CONTACT):
                if (resultCode == Activity.RESULT_OK) {
                    Uri contactData = data.getData();
                    // managedQuery ties the cursor's lifecycle to the activity, so it is not
                    // closed here.
                    Cursor c = managedQuery(contactData, null, null, null, null);
                    // An empty cursor skips all of the reading below.
                    if (c.moveToFirst()) {

                        String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                        String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                        // The contacts provider returns HAS_PHONE_NUMBER as the string "1" when
                        // the contact has at least one number.
                        if (hasPhone.equalsIgnoreCase("1")) {
                            // Asks for this contact's phone rows by its _ID. The id is a value the
                            // provider returned, and it is placed straight into the selection.
                            Cursor phones = getContentResolver().query(
                                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                                    null, null);

                            // Only the first phone row is read, even when the contact has several
                            // numbers.
                            phones.moveToFirst();
                            // "data1" is the column name behind Phone.NUMBER, so this reads the
                            // number itself.
                            String cNumber = phones.getString(phones.getColumnIndex("data1"));
                            System.out.println("number is:" + cNumber);
                        }
                        String name = c.getString(c.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    }
                }
                break;
        }
    }

    /**
     * shouldShowRequestPermissionRationale and requestPermissions are Activity methods from API
     * 23, which is why this method is marked for M.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        // When the permission was asked before and the system offers no rationale (never ask
        // again), the user is pointed to the app settings screen. Otherwise the system permission
        // prompt is shown.
        if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS) && PreferenceUtil.getBoolean(mContext, "prefs_asked_permission_contact")) {
            DialogUtil.showSimpleDialog(mContext, null, getResources().getString(R.string.dialog_required_permission_access_contact), getResources().getString(R.string.btn_setting), getResources().getString(R.string.btn_deny), new DialogListener() {
                @Override
                public void onClickPositiveButton() {
                    PhoneUtils.openAppDetail(mContext);
                }

                @Override
                public void onClickNegativeButton() {

                }
            });
        } else {
            // The flag is set before the prompt is shown. Rationale is also false on the very
            // first request, so only this flag separates a first request from a "never ask again"
            // state on a later tap.
            PreferenceUtil.setBoolean(mContext, "prefs_asked_permission_contact", true);
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_CONTACT_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CONTACT_PERMISSIONS:
                // One permission was requested, so only grantResults[0] is checked. An empty
                // array, which comes back when the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Granted access contact");
                    // This screen's own receiver filter does not include this action, so the sync
                    // does not start from this line.
                    sendBroadcast(new Intent("action_permission_change"));
                } else {
                    Log.e(TAG, "Denied access contact");
                }
                break;
        }
    }

    /**
     * The confirm dialog leads to a background read of every device contact, then to syncPhoneBook
     * with the result.
     */
    private void showDialogConfirmSyncAllContact() {
        DialogUtil.showCustomDialog(mContext, "", getResources().getString(R.string.dialog_confirm_sync_all_contact_to_phone_book),
                getResources().getString(R.string.dialog_button_sync), getResources().getString(R.string.dialog_button_cancel), new DialogListener() {
                    @Override
                    public void onClickPositiveButton() {
                        // The bottom loader is cleared before the blocking progress dialog
                        // appears.
                        recycleListPhoneBook.hideMoreProgress();
                        final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_getting_contact_from_device), false);

                        // Reading all device contacts can take a long time, so it runs in
                        // doInBackground. onPostExecute runs on the main thread, where the dialog
                        // and the network call are safe to touch.
                        AsyncTaskTools.execute(new AsyncTask<Void, Void, ArrayList<ContactItem>>() {
                            @Override
                            protected ArrayList<ContactItem> doInBackground(Void... voids) {
                                return ContactManager.getInstance().getAllContactFromDevice();
                            }

                            @Override
                            protected void onPostExecute(ArrayList<ContactItem> list) {
                                super.onPostExecute(list);
                                dialog.dismiss();
                                // list.size() assumes getAllContactFromDevice returns a list and
                                // not null.
                                Log.e(TAG, "List sync: " + list.size());
                                syncPhoneBook(list);
                            }
                        });
                    }

                    @Override
                    public void onClickNegativeButton() {

                    }
                });
    }

    /**
     * Switches between the loading state and the empty state. In both states the bottom loader is
     * hidden.
     */
    private void syncStateLoadingData(boolean isLoading) {
        if (isLoading) {
            tvEmptyPhoneBook.setVisibility(View.GONE);
            recycleListPhoneBook.showProgress();
        } else {
            tvEmptyPhoneBook.setVisibility(View.VISIBLE);
            recycleListPhoneBook.hideProgress();
        }
        recycleListPhoneBook.hideMoreProgress();
    }

    /**
     * Uploads the given device contacts. Only RESPONSE_CODE_OK changes local state. Every other
     * code shows a toast, except the session retry.
     */
    private void syncPhoneBook(ArrayList<ContactItem> listContact) {
        if (SSSController.getInstance().checkNetwork()) {
            try {
                final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_syncing), false);
                AddContactPhoneBookCMD.execute(mContext, listContact, new TaskListener() {
                    @Override
                    public void onResult(Object obj) {
                        dialog.dismiss();
                        ResponseAddContactPhoneBook response = (ResponseAddContactPhoneBook) obj;
                        switch (response.getResponseCode()) {
                            case ResponseCodeMca.RESPONSE_CODE_OK:
                                ToastUtil.makeToast(response.getResponseDesc());
                                // The shared list is emptied and paging restarts at 1, so the
                                // reload rebuilds the list from the server's first page. Without
                                // this, the new pages would mix with rows that were shown before
                                // the sync.
                                mListPhoneBook.clear();
                                currentPage = 1;
                                syncStateLoadingData(true);
                                getListPhoneBook();
                                break;
                            case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                                // The retry is made without this listener, so this block sees no
                                // result from it.
                                AddContactPhoneBookCMD.retryRequest(mContext);
                                break;
                            case ResponseCodeMca.RESPONSE_CODE_NOT_ACTIVE_MCA_YET:
                                ToastUtil.makeToast(response.getResponseDesc());
                                break;
                            case 600:
                                ToastUtil.makeToast(response.getResponseDesc());
                                break;
                            case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                                ToastUtil.makeToast(response.getResponseDesc());
                                break;
                            case ResponseCodeMca.RESPONSE_ERROR:
                                // For RESPONSE_ERROR a local string is shown in place of the
                                // server's description.
                                ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                break;
                            default:
                                ToastUtil.makeToast(response.getResponseDesc());
                                break;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get list phonebook from server
     */
    private void getListPhoneBook() {
        try {
            // Sends the page held in currentPage when the call is made. Both the first load and
            // every scroll-triggered load go through here.
            GetListContactPhoneBookCMD.execute(mContext, currentPage, new TaskListener() {
                @Override
                public void onResult(Object obj) {
                    // This is set before the response code is looked at, so an error response also
                    // counts as loaded.
                    isLoadedContact = true;
                    // Stops any swipe-to-refresh spinner whatever the outcome.
                    recycleListPhoneBook.getSwipeToRefresh().setRefreshing(false);
                    ResponseGetListContactPhoneBook response = (ResponseGetListContactPhoneBook) obj;
                    switch (response.getResponseCode()) {
                        case ResponseCodeMca.RESPONSE_CODE_OK:
                            List<ContactPhoneBook> listPhoneBook = response.getListPhoneBook();
                            if (listPhoneBook != null) {
                                if (listPhoneBook.size() != 0) {
                                    // The next page is derived from the page the server reports,
                                    // not from the one that was asked for.
                                    currentPage = response.getPage() + 1;
                                    // PhoneBookManager takes the page and calls onReloaded once it
                                    // has done its work, and the view is refreshed from that
                                    // callback.
                                    PhoneBookManager.getInstance().executeDataListPhoneBook(listPhoneBook, new UpdatePhoneBookListener() {
                                        @Override
                                        public void onReloaded() {
                                            // syncStateLoadingData(true) hides the empty text and
                                            // the bottom loader. showRecycler then brings the list
                                            // back over the progress view.
                                            syncStateLoadingData(true);
                                            recycleListPhoneBook.showRecycler();
                                            mAdapter.notifyDataSetChanged();
                                            // The menu is prepared again so that delete-all
                                            // appears now that rows exist.
                                            invalidateOptionsMenu();
                                        }
                                    });
                                } else {
                                    // An empty page ends the list, so currentPage becomes 0.
                                    // The empty text appears only if nothing is held locally.
                                    currentPage = 0;
                                    recycleListPhoneBook.hideMoreProgress();
                                    recycleListPhoneBook.showRecycler();
                                    if (mListPhoneBook.size() == 0) {
                                        tvEmptyPhoneBook.setText(getResources().getString(R.string.text_title_phone_book_have_no_contact));
                                        tvEmptyPhoneBook.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                // A null page list is shown like an empty page, but currentPage is
                                // left as it was. The next scroll near the end therefore asks for
                                // the same page again.
                                recycleListPhoneBook.hideMoreProgress();
                                recycleListPhoneBook.showRecycler();
                                if (mListPhoneBook.size() == 0) {
                                    tvEmptyPhoneBook.setText(getResources().getString(R.string.text_title_phone_book_have_no_contact));
                                    tvEmptyPhoneBook.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            // The retry asks for the same page, but it runs without this listener.
                            GetListContactPhoneBookCMD.retryRequest(mContext, currentPage);
                            break;
                        case ResponseCodeMca.RESPONSE_CODE_NOT_ACTIVE_MCA_YET:
                            ToastUtil.makeToast(response.getResponseDesc());
                            recycleListPhoneBook.hideMoreProgress();
                            recycleListPhoneBook.showRecycler();
                            // Other screens are told to update their state, and this screen then
                            // closes itself.
                            sendBroadcast(new Intent("action_update_state"));
                            onBackPressed();
                            break;
                        case ResponseCodeMca.RESPONSE_ERROR:
                            ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                            recycleListPhoneBook.hideMoreProgress();
                            recycleListPhoneBook.showRecycler();
                            break;
                        default:
                            ToastUtil.makeToast(response.getResponseDesc());
                            recycleListPhoneBook.hideMoreProgress();
                            recycleListPhoneBook.showRecycler();
                            break;
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Process delete 1 number in phonebook
     *
     * @param item
     * @param listener
     */
    private void deleteNumberPhoneBook(ContactItem item, final RequestListener listener) {
        if (!SSSController.getInstance().checkNetwork()) {
            listener.onFailed();
        } else {
            final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), true);
            try {
                final ArrayList<String> listPhoneBook = new ArrayList<>();
                // The delete request takes a list, so a single number is wrapped in a list of one.
                listPhoneBook.add(item.getPhoneNumber());
                DeleteContactPhoneBookCMD.execute(mContext, listPhoneBook, new TaskListener() {
                    @Override
                    public void onResult(Object obj) {
                        dialog.dismiss();
                        ResponseDeleteContactPhoneBook response = (ResponseDeleteContactPhoneBook) obj;
                        switch (response.getResponseCode()) {
                            case ResponseCodeMca.RESPONSE_CODE_OK:
                                Log.d(TAG, "Response DELETE CONTACT PHONE BOOK: OK");
                                ToastUtil.makeToast(response.getResponseDesc());
                                listener.onSuccess();
                                break;
                            case ResponseCodeMca.RESPONSE_ERROR:
                                Log.d(TAG, "Response DELETE CONTACT PHONE BOOK: ERROR");
                                ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                listener.onFailed();
                                break;
                            case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                                Log.d(TAG, "Response DELETE CONTACT PHONE BOOK: INTERNAL ERROR");
                                ToastUtil.makeToast(response.getResponseDesc());
                                listener.onFailed();
                                break;
                            case ResponseCodeMca.RESPONSE_CODE_NOT_ACTIVE_MCA_YET:
                                Log.d(TAG, "Response DELETE CONTACT PHONE BOOK: NOT ACTIVE MCA YET");
                                ToastUtil.makeToast(response.getResponseDesc());
                                listener.onFailed();
                                break;
                            case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                                Log.d(TAG, "Response DELETE CONTACT PHONE BOOK: WRONG SESSION ID");
                                // The retry reuses the same one-number list. The listener is not
                                // called, so the row stays on screen.
                                DeleteContactPhoneBookCMD.retryRequest(mContext, listPhoneBook);
                                break;
                            case 600:
                                Log.d(TAG, "Response DELETE CONTACT PHONE BOOK: ERROR DELETE CONTACT");
                                ToastUtil.makeToast(response.getResponseDesc());
                                listener.onFailed();
                                break;
                            default:
                                Log.d(TAG, "Response DELETE CONTACT PHONE BOOK: OTHER ERROR");
                                ToastUtil.makeToast(response.getResponseDesc());
                                listener.onFailed();
                                break;
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete all phone book
     */
    private void deleteAllPhoneBook() {
        // When the network check fails, the confirm dialog is not shown.
        if (!SSSController.getInstance().checkNetwork()) return;

        DialogUtil.showCustomDialog(mContext, "", getResources().getString(R.string.dialog_confirm_delete_all_number),
                getResources().getString(R.string.dialog_button_agree), getResources().getString(R.string.dialog_button_cancel), new DialogListener() {
                    @Override
                    public void onClickPositiveButton() {
                        final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
                        try {
                            DeleteAllContactPhoneBookCMD.execute(mContext, new TaskListener() {
                                @Override
                                public void onResult(Object obj) {
                                    dialog.dismiss();
                                    ResponseDeleteAllContactPhoneBook response = (ResponseDeleteAllContactPhoneBook) obj;
                                    switch (response.getResponseCode()) {
                                        case ResponseCodeMca.RESPONSE_CODE_OK:
                                            Log.d(TAG, "Response DELETE ALL CONTACT PHONE BOOK: OK");
                                            // The shared list is cleared directly and the adapter
                                            // is notified. The menu refresh that follows then
                                            // hides delete-all and shows the empty text.
                                            mListPhoneBook.clear();
                                            mAdapter.notifyDataSetChanged();
                                            ToastUtil.makeToast(response.getResponseDesc());
                                            invalidateOptionsMenu();
                                            break;
                                        case ResponseCodeMca.RESPONSE_ERROR:
                                            Log.d(TAG, "Response DELETE ALL CONTACT PHONE BOOK: ERROR");
                                            ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                            break;
                                        case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                                            Log.d(TAG, "Response DELETE ALL CONTACT PHONE BOOK: INTERNAL ERROR");
                                            ToastUtil.makeToast(response.getResponseDesc());
                                            break;
                                        case ResponseCodeMca.RESPONSE_CODE_NOT_ACTIVE_MCA_YET:
                                            Log.d(TAG, "Response DELETE ALL CONTACT PHONE BOOK: NOT ACTIVE MCA YET");
                                            ToastUtil.makeToast(response.getResponseDesc());
                                            break;
                                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                                            Log.d(TAG, "Response DELETE ALL CONTACT PHONE BOOK: WRONG SESSION ID");
                                            // The retry runs without this listener, so the local
                                            // list is not cleared by it.
                                            DeleteAllContactPhoneBookCMD.retryRequest(mContext);
                                            break;
                                        case 600:
                                            Log.d(TAG, "Response DELETE ALL CONTACT PHONE BOOK: ERROR DELETE CONTACT");
                                            ToastUtil.makeToast(response.getResponseDesc());
                                            break;
                                        default:
                                            Log.d(TAG, "Response DELETE ALL CONTACT PHONE BOOK: OTHER ERROR");
                                            ToastUtil.makeToast(response.getResponseDesc());
                                            break;
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onClickNegativeButton() {

                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_phone_book, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When the list is empty, the first menu item is hidden. The empty text is shown only
        // after a server response, so it cannot flash before the first page arrives.
        if (mListPhoneBook.size() == 0) {
            menu.getItem(0).setVisible(false);
            if (isLoadedContact) {
                tvEmptyPhoneBook.setText(getResources().getString(R.string.text_title_phone_book_have_no_contact));
                tvEmptyPhoneBook.setVisibility(View.VISIBLE);
            }
        } else {
            // Any row on screen brings the first menu item back and hides the empty text.
            menu.getItem(0).setVisible(true);
            tvEmptyPhoneBook.setVisibility(View.GONE);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_delete_all_contact:
                // Taps less than 500 ms apart are dropped. For example, with one accepted tap at
                // 1000 ms, a tap at 1300 ms is ignored and a tap at 1600 ms is accepted.
                if (System.currentTimeMillis() - lastClickTime >= 500) {
                    lastClickTime = System.currentTimeMillis();
                    deleteAllPhoneBook();
                }
                // falls through
            default:
                // Delete-all also ends here, so it returns whatever the superclass returns for
                // this item.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here matches the registration in onCreate. Without it the activity would
        // leak the receiver.
        unregisterReceiver(mReceiver);
    }
}
