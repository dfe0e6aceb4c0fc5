/*
 * Shows the device contacts that match a network prefix stored in preferences, lets the user tick
 * several of them or type a number, and sends those numbers with AddNumberNotifyMeCMD. Selections
 * are kept on the full-list adapter. The search adapter shares its click listener, which maps a
 * tapped contact back to its index in the full list. Typing is debounced by a background sleep;
 * executeSearch then filters a copy of the list off the main thread and swaps the search adapter
 * in. A broadcast receiver registered in onCreate and unregistered in onDestroy reloads the list
 * after a permission change and handles a forced deactivation.
 */
package com.ralrerio.mca.view.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.util.AsyncTaskTools;
import com.lordetor.sdk.util.NetworkUtil;
import com.lordetor.sdk.util.PermissionUtil;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.common.ResponseCodeMca;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.database.NotifyMeManager;
import com.ralrerio.mca.listener.DialogListener;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.task.newApi.notifyMe.addNumberNotifyMe.AddNumberNotifyMeCMD;
import com.ralrerio.mca.task.newApi.notifyMe.addNumberNotifyMe.ResponseAddNumberNotifyMe;
import com.ralrerio.mca.util.CharacterUtil;
import com.ralrerio.mca.util.DialogUtil;
import com.ralrerio.mca.util.PhoneUtils;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ProgressDialogUtil;
import com.ralrerio.mca.util.ToastUtil;
import com.ralrerio.mca.view.adapter.PickContactAdapter;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ActivityPickContact extends AppCompatActivity {

    private static final String TAG = ActivityPickContact.class.getSimpleName();

    private Context mContext;
    private ActionBar actionBar;
    private RecyclerView recyclerPickContact;
    private FastScroller fastScroller;
    private MaterialEditText edtSearch;
    private BroadcastReceiver mReceiver;

    /**
     * mPickContactAdapter shows mListContact and holds the selection; mAdapterSearch shows
     * mListContactSearch and takes its place in the same RecyclerView while a keyword is active.
     */
    private PickContactAdapter mPickContactAdapter, mAdapterSearch;
    /**
     * mListContactSearch is refilled on the main thread from executeSearch results; selected
     * indices always refer to positions in mListContact.
     */
    private ArrayList<ContactItem> mListContact, mListContactSearch;

    /**
     * True from a search's onPreExecute until its onPostExecute, so that only one filter task runs
     * at a time.
     */
    private boolean isSearching = false;
    /**
     * Set when the user is sent to the app settings screen; onResume uses it to check the
     * permission again on return.
     */
    private boolean isWaitingPermission;
    /**
     * Holds the last trimmed search text; debounce tasks write it and then compare against it to
     * tell whether newer input has arrived.
     */
    private String keyword = "";
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the contacts request.
     */
    private final int REQUEST_CODE_ASK_CONTACT_PERMISSIONS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_contact);

        mContext = this;

        // The order matters: initData sets adapters on views that initUI finds, and initControl
        // attaches listeners to adapters that initData creates.
        initUI();
        initData();
        initControl();
        initReceiver();
        hideSoftKeyboard();
    }

    private void initUI() {

        actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.dialog_title_pick_contact));

        recyclerPickContact = (RecyclerView) findViewById(R.id.recyclerListPickContact);
        fastScroller = (FastScroller) findViewById(R.id.fast_scroll_pick_contact);
        edtSearch = (MaterialEditText) findViewById(R.id.edtSearchPickContact);

        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerPickContact.setLayoutManager(llm);
    }

    private void initData() {
        //get all contacts on the device with the network operator prefix
        mListContact = new ArrayList<>();
        // The prefix is read from preferences with a null default, and the contacts are added into
        // a list this activity owns, so the receiver can later clear and refill it.
        mListContact.addAll(ContactManager.getInstance().getListContactByPrefixFromDevice(PreferenceUtil.getString(mContext, "prefs_config_network_prefix", null)));

        mPickContactAdapter = new PickContactAdapter(mContext, mListContact);

        mListContactSearch = new ArrayList<>();
        // The search list starts as a separate copy, so filtering never changes mListContact.
        mListContactSearch.addAll(mListContact);
        mAdapterSearch = new PickContactAdapter(mContext, mListContactSearch);

        recyclerPickContact.setAdapter(mPickContactAdapter);
        fastScroller.setRecyclerView(recyclerPickContact);

        // Contacts are read before this check; after access is granted, the receiver's
        // action_update_after_permission_change branch reloads them.
        if (!PermissionUtil.checkSelfPermission(mContext, "android.permission.READ_CONTACTS")) {
            requestPermission();
        }
    }

    private void initControl() {

        //set click list, on the search list too
        PickContactAdapter.ItemClickListener clickListener = new PickContactAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(ContactItem contact) {
                // indexOf finds the contact in the full list, so a tap in filtered results toggles
                // the same position as in the unfiltered list. For example, a search result that
                // is the 40th contact toggles index 39.
                int idx = mListContact.indexOf(contact);
                toggleSelection(idx);
            }
        };
        mPickContactAdapter.setOnItemClickListener(clickListener);
        mAdapterSearch.setOnItemClickListener(clickListener);

        //set action search contact
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                //refresh menu item to listener active create contact to notify me
                if (CharacterUtil.isNumeric(s.toString())) {
                    invalidateOptionsMenu();
                }
                // Text that matches the last keyword after trimming, ignoring case, starts no new
                // search. Adding a trailing space is one such case.
                if (keyword.equalsIgnoreCase(s.toString().trim())) {
                    return;
                }
                AsyncTaskTools.execute(new AsyncTask<Void, Void, Boolean>() {
                    @Override
                    protected Boolean doInBackground(Void... params) {
                        Boolean isRunnable = null;
                        try {
                            // Each keystroke's task stores its text in keyword, waits 400 ms, and
                            // allows the search only if keyword still holds that text. If the
                            // tasks for "09" and then "091" overlap, "091" overwrites keyword
                            // while "09" sleeps, so only "091" is searched.
                            keyword = s.toString().trim();
                            Thread.sleep(400);
                            if (!keyword.equalsIgnoreCase(s.toString().trim())) {
                                Log.e(TAG, "Keyword not the same");
                                isRunnable = false;
                            } else {
                                Log.e(TAG, "Keyword the same");
                                isRunnable = true;
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // isRunnable stays null only when the sleep is interrupted.
                        return isRunnable;
                    }

                    @Override
                    protected void onPostExecute(Boolean isRunnable) {
                        super.onPostExecute(isRunnable);
                        if (isRunnable) {
                            executeSearch();
                        }
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        recyclerPickContact.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so scrolling and item taps still
                // work while the keyboard is being hidden.
                return false;
            }
        });
    }

    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // The user must confirm this dialog; confirming deactivates through SSSController
                // and then opens ActivityWelcome.
                if (intent.getAction().equals("intent_action_wrong_logic")) {
                    DialogUtil.showDialog(context, DialogUtil.KEY_DIALOG_WRONG_LOGIC, null, false, new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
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

                    }
                }
                // reload contact list data after permission change
                if (intent.getAction().equals("action_update_after_permission_change")) {
                    // Clear-then-addAll keeps the same list object the adapter holds, so
                    // notifyDataSetChanged is enough to show the reloaded contacts.
                    mListContact.clear();
                    mListContact.addAll(ContactManager.getInstance().getListContactByPrefixFromDevice(PreferenceUtil.getString(mContext, "prefs_config_network_prefix", null)));
                    mPickContactAdapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_online");
        filter.addAction("intent_action_wrong_logic");
        filter.addAction("action_update_after_permission_change");
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole life
        // of the activity.
        registerReceiver(mReceiver, filter);
    }

    /**
     * shouldShowRequestPermissionRationale and requestPermissions exist on Activity only from API
     * 23, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermission() {
        // never asked yet: the system prompt; asked and no rationale (never ask again): the settings
        if (!this.shouldShowRequestPermissionRationale("android.permission.READ_CONTACTS") && PreferenceUtil.getBoolean(mContext, "prefs_asked_permission_contact")) {
            DialogUtil.showSimpleDialog(mContext, null, getResources().getString(R.string.dialog_required_permission_access_contact), getResources().getString(R.string.btn_setting), getResources().getString(R.string.btn_deny), new DialogListener() {
                @Override
                public void onClickPositiveButton() {
                    PhoneUtils.openAppDetail(mContext);
                    // This flag makes onResume check the permission once the user comes back from
                    // the settings screen.
                    isWaitingPermission = true;
                }

                @Override
                public void onClickNegativeButton() {
                }
            });
        } else {
            // Recording that the request was made lets the next call tell a first request apart
            // from a permanent denial, where no rationale is shown.
            PreferenceUtil.setBoolean(mContext, "prefs_asked_permission_contact", true);
            requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, REQUEST_CODE_ASK_CONTACT_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CONTACT_PERMISSIONS:
                // An empty grantResults array is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Granted access contact");
                    // A grant is only announced by broadcast; the list is not reloaded in this
                    // method.
                    sendBroadcast(new Intent("action_permission_change"));
                } else {
                    Log.e(TAG, "Denied access contact");
                }
                break;
            default:
                break;
        }
    }

    private void syncContact() {
        // Without network the whole block is skipped, so nothing is sent and no dialog appears.
        if (SSSController.getInstance().checkNetwork()) {
            //sync list contact to Notify me
            final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
            // Final so that the result callback stores exactly the numbers that were sent.
            final ArrayList<String> listContact = new ArrayList<>();

            List<Integer> listIndex = mPickContactAdapter.getSelectedItems();
            // Selected contacts take priority. With no selection, only the typed text is sent,
            // normalized by ContactManager.getValidNumber.
            if (listIndex.size() != 0) {
                for (int i = 0; i < listIndex.size(); i++) {
                    // The indices come from the full-list adapter, so they are resolved against
                    // mListContact and not against the search results.
                    listContact.add(mListContact.get(listIndex.get(i)).getPhoneNumber());
                }
            } else {
                listContact.add(ContactManager.getValidNumber(edtSearch.getText().toString()));
            }
            Log.d(TAG, "Prepared " + listContact.size() + " contact to Notify me");
            try {
                AddNumberNotifyMeCMD.execute(mContext, listContact, new TaskListener() {
                    @Override
                    public void onResult(Object obj) {
                        //dismiss progress dialog
                        dialog.dismiss();
                        // The progress dialog is dismissed before the response code is examined,
                        // so it closes for every outcome.
                        ResponseAddNumberNotifyMe response = (ResponseAddNumberNotifyMe) obj;
                        switch (response.getResponseCode()) {
                            case ResponseCodeMca.RESPONSE_CODE_OK: // Thành công
                                // On success the numbers are also stored through NotifyMeManager.
                                // Result code 2, with extra intent_key_1 set to 200, is set for
                                // the caller before the screen is left.
                                NotifyMeManager.getInstance().addNumberNotifyMe(listContact);
                                Intent intent = new Intent();
                                intent.putExtra("intent_key_1", 200);
                                setResult(2, intent);
                                ToastUtil.makeToast(response.getResponseDesc());
                                onBackPressed();
                                break;
                            case ResponseCodeMca.RESPONSE_CODE_PHONE_NUMBER_NOT_SUPPORT:
                                ToastUtil.makeToast(response.getResponseDesc());
                                // A rejected number clears every selection, so the menu and the
                                // title are reset to the no-selection state.
                                mPickContactAdapter.clearSelections();
                                invalidateOptionsMenu();
                                actionBar.setTitle(getResources().getString(R.string.dialog_title_pick_contact));
                                break;
                            case ResponseCodeMca.RESPONSE_CODE_NOT_ACTIVE_MCA_YET:
                                ToastUtil.makeToast(response.getResponseDesc());
                                break;
                            case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                                ToastUtil.makeToast(response.getResponseDesc());
                                break;
                            case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                                // An invalid session goes to retryRequest without a toast.
                                AddNumberNotifyMeCMD.retryRequest(mContext);
                                break;
                            case ResponseCodeMca.RESPONSE_ERROR:
                                ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                break;
                            // For code 600, the state and package broadcasts are sent before the
                            // screen is left.
                            case 600:
                                ToastUtil.makeToast(response.getResponseDesc());
                                mContext.sendBroadcast(new Intent("action_update_state"));
                                mContext.sendBroadcast(new Intent("action_refresh_package"));
                                onBackPressed();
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pick_contact, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_add_contact_notify_me:
                //add contact to notify me list if contact have already in contact list
                if (mPickContactAdapter.getSelectedItemCount() != 0) {
                    syncContact();
                } else {
                    //otherwise use the typed number
                    String phone = edtSearch.getText().toString();
                    // Typed text must reach Constants.MIN_LENGTH_PHONE before its format is
                    // checked. Shorter input gets the sync-first toast; longer text that is not a
                    // phone number gets the not-contact toast.
                    if (phone.length() >= Constants.MIN_LENGTH_PHONE) {
                        if (PhoneNumberUtils.isGlobalPhoneNumber(phone)) {
                            syncContact();
                        } else {
                            ToastUtil.makeToast(getResources().getString(R.string.toast_pick_contact_not_contact));
                        }
                    } else {
                        ToastUtil.makeToast(getResources().getString(R.string.toast_pick_contact_sync_first));
                    }
                }
                break;
        }
        // Handled items still fall through to super, so the add action returns super's result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // With no selection, the first menu item's visibility follows whether the typed text is a
        // global phone number. If the text is also empty, the visibility is left unchanged.
        if (mPickContactAdapter.getSelectedItemCount() != 0) {
            menu.getItem(0).setVisible(true);
        } else {
            if (edtSearch.getText().toString().length() != 0) {
                if (PhoneNumberUtils.isGlobalPhoneNumber(edtSearch.getText().toString())) {
                    menu.getItem(0).setVisible(true);
                } else {
                    menu.getItem(0).setVisible(false);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    private void toggleSelection(int idx) {
        Log.e(TAG, "Toggle: " + idx);
        mPickContactAdapter.toggleSelection(idx);
        // Invalidating the menu makes onPrepareOptionsMenu recompute the item's visibility from
        // the new selection count.
        invalidateOptionsMenu();
        String title;
        final int count = mPickContactAdapter.getSelectedItemCount();
        if (count == 0) {
            title = getResources().getString(R.string.dialog_title_pick_contact);
        } else {
            // For example, three selected contacts give selected_count formatted with 3.
            title = getString(R.string.selected_count, count);
        }
        actionBar.setTitle(title);
    }

    private void executeSearch() {
        Log.e(TAG, "key search: " + keyword);
        // An empty keyword restores the full adapter at once, with no background task.
        if (keyword.length() == 0) {
            recyclerPickContact.setAdapter(mPickContactAdapter);
        } else {
            // A search already running is not restarted; its onPostExecute starts a new one if the
            // keyword has moved on.
            if (isSearching) {
                return;
            }
            // the search reads copies, and the lists shown change on the main thread only
            final String searched = keyword;
            final ArrayList<ContactItem> contacts = new ArrayList<>(mListContact);
            AsyncTaskTools.execute(new AsyncTask<Void, Void, ArrayList<ContactItem>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The search adapter is swapped in before the results arrive, so it shows the
                    // previous results until onPostExecute refills the list.
                    recyclerPickContact.setAdapter(mAdapterSearch);
                    isSearching = true;
                }

                @Override
                protected ArrayList<ContactItem> doInBackground(Void... params) {
                    ArrayList<ContactItem> found = new ArrayList<>();
                    for (ContactItem item : contacts) {
                        boolean isContain = false;
                        // Name and phone matching are separate switches in Constants, and a
                        // contact is kept if any enabled test hits.
                        if (Constants.IS_SEARCH_BY_NAME && CharacterUtil.isContains(item.getName(), searched)) {
                            isContain = true;
                        }
                        // Phone matching applies only to numeric keywords. The keyword is
                        // normalized with getValidNumber, and as many leading characters as
                        // Constants.COUNTRY_CODE_DEFAULT has are dropped before the contains test.
                        if (Constants.IS_SEARCH_BY_PHONE_NUMBER && CharacterUtil.isNumeric(searched) &&
                                CharacterUtil.isContains(item.getPhoneNumber(), ContactManager.getValidNumber(searched).substring(Constants.COUNTRY_CODE_DEFAULT.length()))) {
                            isContain = true;
                        }
                        if (isContain) {
                            found.add(item);
                        }
                    }
                    return found;
                }

                @Override
                protected void onPostExecute(ArrayList<ContactItem> found) {
                    super.onPostExecute(found);
                    // Cleared on the main thread before any follow-up search, so the re-run below
                    // is not blocked by the guard.
                    isSearching = false;
                    mListContactSearch.clear();
                    mListContactSearch.addAll(found);
                    mAdapterSearch.notifyDataSetChanged();
                    // the keyword changed while this search ran: search the latest one
                    if (!searched.equalsIgnoreCase(keyword)) {
                        executeSearch();
                    }
                }
            });
        }
    }

    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so nothing happens.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //broadcast permission change if access was granted from the app settings
        if (isWaitingPermission) {
            // Cleared first so that the check runs once per return from settings.
            isWaitingPermission = false;
            if (PermissionUtil.checkSelfPermission(mContext, "android.permission.READ_CONTACTS")) {
                sendBroadcast(new Intent("action_permission_change"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initReceiver.
        unregisterReceiver(mReceiver);
    }
}
