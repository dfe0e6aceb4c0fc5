/*
 * Hosts the home screen, a full-screen tabbed pager whose tab titles come from a string array,
 * with the first title dropped when the promotion tab is switched off. On Android 6.0 and later
 * the READ_CONTACTS permission is settled first, and only then does the initData, initControl,
 * initReceiver sequence run, from whichever callback ends the permission flow. initData builds the
 * pager and starts the config and missed-call fetches, initControl stores and broadcasts tab
 * changes, and initReceiver reacts to broadcasts that move tabs, toggle the offline snackbar or
 * force deactivation. A static flag reports whether an instance is alive, and leaving by the back
 * key needs a second press within two seconds.
 */
package com.ralrerio.mca.view.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.ConfigListener;
import com.lordetor.sdk.task.config.ConfigManager;
import com.lordetor.sdk.task.config.ResponseReqGetConfig;
import com.lordetor.sdk.util.AsyncTaskTools;
import com.lordetor.sdk.util.NetworkUtil;
import com.lordetor.sdk.util.PermissionUtil;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.listener.DialogListener;
import com.ralrerio.mca.listener.McaConfigListener;
import com.ralrerio.mca.task.getMcaConfig.MCAConfigInfo;
import com.ralrerio.mca.util.DialogUtil;
import com.ralrerio.mca.util.PhoneUtils;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ToastUtil;
import com.ralrerio.mca.view.adapter.HomePagerAdapter;
import com.ralrerio.mca.view.widget.tab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityHome extends AppCompatActivity {
    private static final String TAG = ActivityHome.class.getSimpleName();

    private Context mContext;
    private BroadcastReceiver mReceiver;

    private ImageView imgHeader;
    private SlidingTabLayout tabs;

    private ViewPager mViewPager;
    private HomePagerAdapter mSectionsPagerAdapter;

    /**
     * Set when the user is sent to the app settings screen from the permission dialog; onResume
     * checks it to finish setup once the user comes back.
     */
    private boolean isWaitingPermission;

    /**
     * Request code that onRequestPermissionsResult matches to recognise the contacts request.
     */
    private final int REQUEST_CODE_ASK_CONTACT_PERMISSIONS = 1;
    private final int REQUEST_CODE_OPEN_SETTING_APP = 2;

    /**
     * Created in initData, and the page listener and the receiver both show or dismiss it, so
     * every call site runs initData before initControl and initReceiver.
     */
    private Snackbar snackbarErrorNetwork;

    /**
     * Static, so it is shared by all instances: true from onCreate until onDestroy.
     */
    private static boolean isOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_home);

        mContext = this;
        isOpened = true;
        initUI();
    }

    private void initUI() {
        tabs = (SlidingTabLayout) findViewById(R.id.tabHome);
        mViewPager = (ViewPager) findViewById(R.id.pagerHome);
        imgHeader = (ImageView) findViewById(R.id.imgHeaderRalrerio);
        // Sizes the header to the status bar height so it fills the area the full-screen window
        // leaves under the bar; it becomes 0 if the platform dimension is not found.
        imgHeader.getLayoutParams().height = getStatusBarHeight();
        tabs.setDistributeEvenly(true);
        tabs.setCustomTabViewWithIcon(R.layout.item_title_tab, R.id.imgItemTitleTab);
        // Every tab gets the same indicator colour, whatever its position.
        tabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.background_mca);
            }
        });

        // Below API 23 permissions are granted at install time, so setup runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!PermissionUtil.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)) {
                requestPermission();
            } else {
                initData();
                initControl();
                initReceiver();
            }
        } else {
            initData();
            initControl();
            initReceiver();
        }

    }

    private void initData() {
        String[] titles = getResources().getStringArray(R.array.titles_tab);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(titles));
        // Removing index 0 drops the first title, so with four titles the pager gets three tabs.
        if (!ConfigManager.getInstance().isShowPromotionTab(mContext)) {
            list.remove(0);
            titles = new String[list.size()];
            titles = list.toArray(titles);
        }
        // LENGTH_INDEFINITE keeps the snackbar up until code dismisses it on an online broadcast
        // or a tab change.
        snackbarErrorNetwork = Snackbar.make(mViewPager, R.string.snack_have_no_internet, Snackbar.LENGTH_INDEFINITE);
        TextView txt = (TextView) snackbarErrorNetwork.getView().findViewById(R.id.snackbar_text);
        txt.setTextColor(Color.WHITE);
        mSectionsPagerAdapter = new HomePagerAdapter(mContext, getSupportFragmentManager(), titles);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        tabs.setViewPager(mViewPager);
        // Keeps up to three pages on each side of the current one alive instead of recreating them
        // on swipe.
        mViewPager.setOffscreenPageLimit(3);

        // Restores the tab that onPageSelected last stored, or tab 0 the first time.
        int currentTab = PreferenceUtil.getInt(mContext, "prefs_current_tab_home", 0);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so only an explicit -1 forces tab 0,
            // overwrites the stored tab and broadcasts a promotion refresh.
            if (bundle.getInt("intent_key_1") == -1) {
                currentTab = 0;
                PreferenceUtil.setInt(mContext, "prefs_current_tab_home", 0);
                sendBroadcast(new Intent("action_update_promotion"));
            }
        }

        mViewPager.setCurrentItem(currentTab, true);

        if (NetworkUtil.isNetworkAvailable(mContext)) {
            // When this flag reads false, the config is fetched first and the missed-call and MCA
            // config requests start only in its callback; otherwise they start straight away.
            if (!PreferenceUtil.getBoolean(mContext, "prefs_is_first_time_get_config")) {
                ElcController.getInstance().getConfig(mContext, new ConfigListener() {
                    @Override
                    public void onResult(ResponseReqGetConfig responseGetConfig) {
                        SSSController.getInstance().getMissCall();
                        // The listener is empty, so the MCA config result is not used here.
                        SSSController.getInstance().getMcaConfig(new McaConfigListener() {
                            @Override
                            public void onResult(MCAConfigInfo configInfo) {

                            }
                        });
                        // Sent from the callback, so the settings refresh goes out only after the
                        // config response arrives.
                        mContext.sendBroadcast(new Intent("action_refresh_setting_mca"));
                    }
                });
            } else {
                SSSController.getInstance().getMissCall();
                mContext.sendBroadcast(new Intent("action_refresh_setting_mca"));
            }
        } else {
            // Reads the stored tab rather than currentTab; after a -1 reset both are 0, so no
            // snackbar is shown.
            if (PreferenceUtil.getInt(mContext, "prefs_current_tab_home", 0) == 1) {
                if (!snackbarErrorNetwork.isShown()) {
                    snackbarErrorNetwork.show();
                }
            }
        }

        // Written on every run, whichever branch was taken, including offline.
        PreferenceUtil.setBoolean(mContext, "prefs_is_first_time_get_config", false);

    }

    private void initControl() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only offline state is handled here; with a network the snackbar is left as it is
                // and the online and offline broadcasts manage it.
                if (!NetworkUtil.isNetworkAvailable(mContext)) {
                    if (position == 1) {
                        if (!snackbarErrorNetwork.isShown()) {
                            snackbarErrorNetwork.show();
                        }
                    } else {
                        if (snackbarErrorNetwork.isShown()) {
                            snackbarErrorNetwork.dismiss();
                        }
                    }

                }

                hideSoftKeyboard();
                // Persisted so initData can reopen this tab next time.
                PreferenceUtil.setInt(mContext, "prefs_current_tab_home", position);

                // Notify listeners of the newly selected tab
                Intent i = new Intent("intent_action_change_tab");
                Bundle bundle = new Bundle();
                bundle.putInt("intent_key_1", position);
                i.putExtras(bundle);
                mContext.sendBroadcast(i);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, Intent intent) {
                // Wrong logic: deactivate and go back to the welcome screen
                if (intent.getAction().equals("intent_action_wrong_logic")) {
                    // The dialog is shown with the receiver's context; the positive action
                    // deactivates before opening the welcome screen.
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

                if (intent.getAction().equals("intent_action_move_tab")) {
                    // Missing extra defaults to tab 0.
                    int tab = intent.getIntExtra("intent_key_1", 0);
                    mViewPager.setCurrentItem(tab, true);
                }

                if (intent.getAction().equals("action_online")) {
                    if (snackbarErrorNetwork.isShown()) {
                        snackbarErrorNetwork.dismiss();
                    }
                }

                if (intent.getAction().equals("action_offline")) {
                    if (!snackbarErrorNetwork.isShown()) {
                        snackbarErrorNetwork.show();
                    }
                }
            }
        };

        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("intent_action_wrong_logic");
        mFilter.addAction("intent_action_move_tab");
        mFilter.addAction("action_online");
        mFilter.addAction("action_offline");

        // Paired with unregisterReceiver in onDestroy.
        mContext.registerReceiver(mReceiver, mFilter);
    }

    /**
     * Called only on API 23 and later. shouldShowRequestPermissionRationale is false both before
     * the first request and after a permanent denial, so the stored flag tells the two apart and
     * sends only the second case to the settings dialog.
     */
    @TargetApi(23)
    private void requestPermission() {
        // Before the first request no rationale is offered either: the system prompt comes first
        if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)
                && PreferenceUtil.getBoolean(mContext, "prefs_asked_permission_contact")) {
            // Ask the user to grant the permission from the app settings screen
            DialogUtil.showSimpleDialog(mContext, null,
                    getResources().getString(R.string.dialog_required_permission_access_contact),
                    getResources().getString(R.string.btn_setting),
                    getResources().getString(R.string.btn_deny),
                    new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            PhoneUtils.openAppDetail(mContext);
                            isWaitingPermission = true;
                        }

                        @Override
                        public void onClickNegativeButton() {
                            // Denying still completes setup, so the screen works without contacts.
                            initData();
                            initControl();
                            initReceiver();
                        }
                    });

        } else {
            // Recorded before the request so a later call knows the system prompt has already been
            // shown.
            PreferenceUtil.setBoolean(mContext, "prefs_asked_permission_contact", true);
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_ASK_CONTACT_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_CONTACT_PERMISSIONS:
                // grantResults is empty when the request is interrupted, so this length check
                // treats that case as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG, "Granted access contact");
                    // Tells other components that contacts access is now available.
                    sendBroadcast(new Intent("action_permission_change"));
                } else {
                    Log.e(TAG, "Denied access contact");
                }
                // Setup runs on both outcomes, once the request is answered.
                initData();
                initControl();
                initReceiver();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_OPEN_SETTING_APP) {
            initData();
            initControl();
            initReceiver();
        }
    }

    public static boolean isOpened() {
        return isOpened;
    }

    @Override
    public void onBackPressed() {
        showConfirmExitApp();
    }

    // Wait for user to confirm turn off application.
    private boolean isWaitingForExit;

    /**
     * The first press arms isWaitingForExit and shows a toast; a press while it is still set opens
     * the launcher.
     */
    public void showConfirmExitApp() {
        if (isWaitingForExit) {
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // Starting the home intent sends the app to the background without finishing this
            // activity.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(homeIntent);

        } else {
            AsyncTaskTools.execute(new AsyncTask<Object, Object, Object>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // Set in onPreExecute so the flag is already up by the time the toast appears.
                    isWaitingForExit = true;
                    ToastUtil.makeToast(getResources().getString(R.string.text_back_press_to_exit));
                }

                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        // Length of the exit window: the flag is cleared in onPostExecute once
                        // this 2000 ms sleep ends.
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    super.onPostExecute(o);
                    isWaitingForExit = false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        Log.e(TAG, "ON RESUME");
        super.onResume();
        hideSoftKeyboard();
        // Cleared before the check so setup runs only once per return from the settings screen.
        if (isWaitingPermission) {
            isWaitingPermission = false;
            // The broadcast goes out only if the permission was granted in settings, but setup
            // runs either way.
            if (PermissionUtil.checkSelfPermission(mContext, Manifest.permission.READ_CONTACTS)) {
                sendBroadcast(new Intent("action_permission_change"));
            }
            initData();
            initControl();
            initReceiver();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when setup never ran because the permission flow did not finish, so there is
        // nothing to unregister.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        isOpened = false;
    }


    public void hideSoftKeyboard() {
        // Only a focused view has a window token to hide the keyboard from, so nothing is done
        // when no view has focus.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension; getIdentifier returns 0 when it
        // is not found, so the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
