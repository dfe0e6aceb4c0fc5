package com.ralrerio.mca.view.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.task.config.ConfigManager;
import com.lordetor.sdk.util.NetworkUtil;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.common.ResponseCodeMca;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.database.NotifyMeManager;
import com.ralrerio.mca.database.PackageManager;
import com.ralrerio.mca.listener.DialogListener;
import com.ralrerio.mca.listener.McaListener;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.model.PackageItem;
import com.ralrerio.mca.model.StateFunctionServiceItem;
import com.ralrerio.mca.task.newApi.email.deActiveEmail.DeActiveEmailCMD;
import com.ralrerio.mca.task.newApi.email.deActiveEmail.ResponseDeActiveEmail;
import com.ralrerio.mca.task.newApi.email.registerEmail.RegisterEmailCMD;
import com.ralrerio.mca.task.newApi.email.registerEmail.ResponseRegisterEmail;
import com.ralrerio.mca.task.newApi.email.unRegisterEmail.ResponseUnRegisterEmail;
import com.ralrerio.mca.task.newApi.email.unRegisterEmail.UnRegisterEmailCMD;
import com.ralrerio.mca.task.newApi.forward.deletePhoneForward.DeletePhoneForwardCMD;
import com.ralrerio.mca.task.newApi.forward.deletePhoneForward.ResponseDeletePhoneForward;
import com.ralrerio.mca.task.newApi.forward.registerForward.RegisterForwardCMD;
import com.ralrerio.mca.task.newApi.forward.registerForward.ResponseRegisterForward;
import com.ralrerio.mca.task.newApi.forward.unRegisterForward.ResponseUnRegisterForward;
import com.ralrerio.mca.task.newApi.forward.unRegisterForward.UnRegisterForwardCMD;
import com.ralrerio.mca.task.newApi.notifyMe.deleteNumberNotifyMe.DeleteNumberNotifyMeCMD;
import com.ralrerio.mca.task.newApi.notifyMe.deleteNumberNotifyMe.ResponseDeleteNumberNotifyMe;
import com.ralrerio.mca.task.newApi.notifyMe.registerNotifyMe.RegisterNotifyMeCMD;
import com.ralrerio.mca.task.newApi.notifyMe.registerNotifyMe.ResponseRegisterNotifyMe;
import com.ralrerio.mca.task.newApi.notifyMe.unRegisterNotifyMe.ResponseUnRegisterNotifyMe;
import com.ralrerio.mca.task.newApi.notifyMe.unRegisterNotifyMe.UnRegisterNotifyMeCMD;
import com.ralrerio.mca.task.newApi.service.activeMca.ResponseActiveMCA;
import com.ralrerio.mca.task.newApi.service.getDetailService.EmailDetail;
import com.ralrerio.mca.task.newApi.service.getDetailService.ForwardDetail;
import com.ralrerio.mca.task.newApi.service.getDetailService.NotifyMeDetail;
import com.ralrerio.mca.task.newApi.service.getDetailService.ResponseGetDetailService;
import com.ralrerio.mca.task.newApi.service.getListPackage.GetListPackageCMD;
import com.ralrerio.mca.task.newApi.service.getListPackage.PackageDetail;
import com.ralrerio.mca.task.newApi.service.getListPackage.ResponseGetListPackage;
import com.ralrerio.mca.task.newApi.sleepTime.addSleepTime.AddSleepTimeCMD;
import com.ralrerio.mca.task.newApi.sleepTime.addSleepTime.ResponseAddSleepTime;
import com.ralrerio.mca.task.newApi.sleepTime.deleteSleepTime.DeleteSleepTimeCMD;
import com.ralrerio.mca.task.newApi.sleepTime.deleteSleepTime.ResponseDeleteSleepTime;
import com.lordetor.sdk.util.AsyncTaskTools;
import com.ralrerio.mca.util.DialogUtil;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ProgressDialogUtil;
import com.ralrerio.mca.util.TimeUtil;
import com.ralrerio.mca.util.ToastUtil;
import com.ralrerio.mca.view.activity.ActivityPhoneBook;
import com.ralrerio.mca.view.activity.ActivityPickContact;
import com.ralrerio.mca.view.activity.ActivitySettingEmail;
import com.ralrerio.mca.view.activity.ActivitySettingForward;
import com.ralrerio.mca.view.adapter.NotifyMeAdapter;
import com.ralrerio.mca.view.adapter.PackageAdapter;
import com.ralrerio.mca.view.widget.BetterSwitch;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.Switch;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.solovyev.android.views.llm.DividerItemDecoration;

/**
 * One onClick handles all the buttons by view id. Fragment state is held in the fields below and
 * changed from dialog, command and broadcast callbacks, so any new action should end by calling
 * checkStateFunctionService or checkStateListPackage to bring the views back in line with the
 * flags.
 */
public class FragmentTabSetting extends Fragment implements View.OnClickListener {

    /**
     * The three request codes go to startActivityForResult in onClick and are matched again in
     * onActivityResult. They must stay distinct: two equal codes would send one activity's result
     * down the other branch and, for example, put an email address into the forward number field.
     */
    public static final int REQUEST_CODE_EMAIL = 0;
    public static final int REQUEST_CODE_FORWARD_NUMBER = 1;
    public static final int REQUEST_CODE_PICK_CONTACT = 2;
    /**
     * Used only as the log tag for the Log.d and Log.e calls that trace command replies and picked
     * times.
     */
    private static String TAG = FragmentTabSetting.class.getSimpleName();
    /**
     * Set to the host activity in onCreateView before any init method runs. It is used for
     * broadcasts, dialogs, toasts' resources and preferences, so none of those calls can happen
     * before the view is created.
     */
    private Context mContext;

    private View parentView;
    private RelativeLayout btnSleepTimeStart, btnSleepTimeFinish, btnSettingPhoneBook;
    private RelativeLayout btnSettingEmail, btnSettingEmailDelete;
    private RelativeLayout btnSettingForward, btnSettingForwardDelete;
    private RelativeLayout btnSettingNotifyMe;
    private RelativeLayout btnAddEmail, btnAddForward, btnAddNotifyMe;
    /**
     * Hold the builders of the two material time pickers made in selectStartTime and
     * selectEndTime. They are reassigned each time those methods run.
     */
    private Dialog.Builder builderFrom;
    private Dialog.Builder builderTo;
    private Button btnRefresh, btnRegisterService;
    private TextView tvSleepTimeStart, tvSleepTimeFinish, tvEmailDetail, tvForwardDetail;
    private TextView tvBtnSettingEmail, tvBtnSettingForward, tvBtnSettingNotifyMe;
    private PackageAdapter mPackageAdapter;
    private NotifyMeAdapter mNotifyMeAdapter;
    private LinearLayout layoutListPackage, layoutFunction;
    private LinearLayout layoutFrameSleepTime, layoutFrameEmail, layoutFrameForward, layoutFrameNotifyMe;
    private RelativeLayout layoutEmailDetail, layoutForwardDetail;
    private ScrollView scrollSetting;
    private BetterSwitch switchSleepTime;
    private ProgressView progressLoading;
    private RecyclerView recyclerListNotifyMe;
    private SuperRecyclerView recyclerListPackage;
    /**
     * The package adapter is built over this list. After PackageManager.executeDataListPackage
     * runs, getListPackage only calls notifyDataSetChanged, so the adapter shows whatever this
     * reference holds at that moment.
     */
    private ArrayList<PackageItem> mListPackage;
    /**
     * The notify-me adapter shows this list. unRegisterNotifyMe clears it directly, while the
     * other paths change the numbers through NotifyMeManager and then redraw. The delete button
     * reads entries from it by adapter position.
     */
    private ArrayList<ContactItem> mListNotifyMe;
    /**
     * Set by the package adapter's item click and read by activeMca. It stays null until the user
     * taps a package, and while it is null activeMca shows a toast instead of asking for
     * confirmation.
     */
    private PackageItem currentSelected;
    /**
     * Created in initReceiver, registered on the host activity there, and unregistered in
     * onDestroyView with the same reference.
     */
    private BroadcastReceiver mReceiver;
    /**
     * The current sleep window. initData seeds it from preferences, or uses 00:00 and 06:00 when
     * they are missing. A successful add reply or a server detail that has both times replaces it.
     * The pickers open on these values, and switching sleep time on sends them.
     */
    private Date mStartSleepTime, mEndSleepTime;
    /**
     * Empty until the server detail or the email activity supplies an address. deActiveEmail puts
     * it in its confirmation text and sends it to the server, so an empty value there would send
     * an empty address.
     */
    private String mEmailService = "";
    /**
     * Holds the number in display form, meaning "0" followed by the number with the country code
     * removed. It is set either from the server detail or from the string the forward activity
     * returns. deActiveForward sends it as it is.
     */
    private String mForwardNumberService = "";
    /**
     * Each flag is set to true just before its picker shows and cleared by the first onTimeSet (or
     * positive action) that sees it. This way one picker session leads to at most one follow-up:
     * the end picker, or one setupSleepTime call.
     */
    private boolean isSelectedFrom, isSelectedTo;
    private Date tempStartSleepTime = null;
    /**
     * An isRegistered* flag means the function is subscribed: its button offers de-activation and
     * its frame is shown. An isActive* flag means a value (address, number, list entries) is set,
     * which decides whether the detail row or the add button appears. isActive* only matters while
     * the matching isRegistered* is true.
     */
    private boolean isRegisteredSleep, isActiveEmail, isRegisteredEmail, isActiveForward, isRegisteredForward, isActiveNotifyMe, isRegisteredNotifyMe;
    /**
     * getListPackage sets this to true before its request and back to false when the reply
     * arrives. Both getListPackage and the tab-change branch of the receiver skip their work while
     * it is true.
     */
    private boolean isGettingStatus;  // In processing of getting new data state or not.
    /**
     * checkStateFunctionService sets this to false on both of its sleep-time branches.
     */
    private boolean isRequestingByUser = true;
    /**
     * Time of the last accepted click in milliseconds. It starts at 0, so the first click after
     * creation always passes the 500 ms check in onClick.
     */
    private long lastClickTime;
    private SwipeRefreshLayout swipeRefreshSetting;

    /**
     * Returns a fragment with an empty arguments bundle. The fragment reads nothing from it.
     */
    public static FragmentTabSetting newInstance() {

        Bundle args = new Bundle();

        FragmentTabSetting fragment = new FragmentTabSetting();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        parentView = inflater.inflate(R.layout.fragment_tab_setting, container, false);
        // mContext must be set before the init calls, because initUI builds the BetterSwitch with
        // it and initData reads preferences through it.
        mContext = getActivity();
        // init UI, data, set action control
        initUI();
        initData();
        initControl();
        initReceiver();

        return parentView;

    }

    private void initUI() {
        // The Switch from the layout is wrapped in a BetterSwitch. The toggle listener and every
        // silentlySetChecked call go through this wrapper, not the raw Switch.
        switchSleepTime = new BetterSwitch(mContext, (Switch) parentView.findViewById(R.id.switchSettingSleepTime));
        scrollSetting = (ScrollView) parentView.findViewById(R.id.scrollSetting);
        btnSleepTimeStart = (RelativeLayout) parentView.findViewById(R.id.btnSleepTimeStart);
        btnSleepTimeFinish = (RelativeLayout) parentView.findViewById(R.id.btnSleepTimeFinish);
        btnSettingPhoneBook = (RelativeLayout) parentView.findViewById(R.id.btnSettingPhoneBook);
        btnSettingEmail = (RelativeLayout) parentView.findViewById(R.id.btnSettingEmail);
        btnSettingEmailDelete = (RelativeLayout) parentView.findViewById(R.id.btnSettingEmailDelete);
        tvBtnSettingEmail = (TextView) parentView.findViewById(R.id.tvBtnSettingEmail);
        btnSettingForward = (RelativeLayout) parentView.findViewById(R.id.btnSettingForward);
        btnSettingForwardDelete = (RelativeLayout) parentView.findViewById(R.id.btnSettingForwardDelete);
        tvBtnSettingForward = (TextView) parentView.findViewById(R.id.tvBtnSettingForward);
        btnSettingNotifyMe = (RelativeLayout) parentView.findViewById(R.id.btnSettingNotifyMe);
        tvBtnSettingNotifyMe = (TextView) parentView.findViewById(R.id.tvBtnSettingNotifyMe);
        tvSleepTimeStart = (TextView) parentView.findViewById(R.id.tvSettingSleepTimeStart);
        tvSleepTimeFinish = (TextView) parentView.findViewById(R.id.tvSettingSleepTimeFinish);
        tvEmailDetail = (TextView) parentView.findViewById(R.id.tvSettingEmailDetail);
        tvForwardDetail = (TextView) parentView.findViewById(R.id.tvSettingForwardDetail);
        recyclerListPackage = (SuperRecyclerView) parentView.findViewById(R.id.recyclerListPackage);
        recyclerListNotifyMe = (RecyclerView) parentView.findViewById(R.id.recyclerListNotifyMeNumber);
        btnRefresh = (Button) parentView.findViewById(R.id.btnSettingRefreshPackage);
        progressLoading = (ProgressView) parentView.findViewById(R.id.progressSettingLoading);
        btnRegisterService = (Button) parentView.findViewById(R.id.btnSettingRegisterService);
        swipeRefreshSetting = (SwipeRefreshLayout) parentView.findViewById(R.id.swipeRefreshSetting);

        layoutListPackage = (LinearLayout) parentView.findViewById(R.id.layoutSettingListPackage);
        layoutFunction = (LinearLayout) parentView.findViewById(R.id.layoutSettingFunction);
        layoutFrameSleepTime = (LinearLayout) parentView.findViewById(R.id.layoutSettingFrameSleepTime);
        layoutFrameEmail = (LinearLayout) parentView.findViewById(R.id.layoutSettingFrameEmail);
        layoutFrameForward = (LinearLayout) parentView.findViewById(R.id.layoutSettingFrameForward);
        layoutFrameNotifyMe = (LinearLayout) parentView.findViewById(R.id.layoutSettingFrameNotifyMe);
        layoutEmailDetail = (RelativeLayout) parentView.findViewById(R.id.layoutSettingEmailDetail);
        layoutForwardDetail = (RelativeLayout) parentView.findViewById(R.id.layoutSettingForwardDetail);

        btnAddEmail = (RelativeLayout) parentView.findViewById(R.id.btnSettingAddEmail);
        btnAddForward = (RelativeLayout) parentView.findViewById(R.id.btnSettingAddForwardNumber);
        btnAddNotifyMe = (RelativeLayout) parentView.findViewById(R.id.btnSettingAddNotifyNumber);

        // The swipe spinner cycles through these four system colours while refreshing.
        swipeRefreshSetting.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);


    }

    private void initData() {

        // Both lists and adapters must exist before checkStateListPackage and before initControl
        // attaches the adapter listeners.
        initListPackage();
        initListNotifyMe();
        // Check default status of application
        checkStateListPackage();
        layoutListPackage.setVisibility(View.GONE);
        layoutFunction.setVisibility(View.GONE);
        // Get last saved start time and end time to sync with servers, check if just installed on the app (not confirmed yet ),
        // there will be default settings .
        mStartSleepTime = TimeUtil.convertSleepStringToDate(PreferenceUtil.getString(mContext, "prefs_config_start_sleep_time", ""));
        // A null result means the stored string was missing or could not be converted. The
        // fallback is today at 00:00:00; for example, a fresh install shows a window starting at
        // midnight.
        if (mStartSleepTime == null) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            mStartSleepTime = cal.getTime();
        }
        mEndSleepTime = TimeUtil.convertSleepStringToDate(PreferenceUtil.getString(mContext, "prefs_config_finish_sleep_time", ""));
        // The end falls back to today at 06:00:00, so a fresh install proposes 00:00 to 06:00.
        // That is the same window activeMca writes to preferences after a successful activation.
        if (mEndSleepTime == null) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 6);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            mEndSleepTime = cal.getTime();
        }

        // The spinner starts only when a network is available. It stops through
        // "action_loading_complete", "action_offline", the swipe listener's offline branch, or
        // checkStateListPackage.
        showSwipeRefresh(NetworkUtil.isNetworkAvailable(mContext));

    }

    private void initControl() {
        btnSleepTimeStart.setOnClickListener(this);
        btnSleepTimeFinish.setOnClickListener(this);
        btnSettingPhoneBook.setOnClickListener(this);
        btnSettingEmail.setOnClickListener(this);
        btnSettingEmailDelete.setOnClickListener(this);
        btnSettingForward.setOnClickListener(this);
        btnSettingForwardDelete.setOnClickListener(this);
        btnSettingNotifyMe.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        btnRegisterService.setOnClickListener(this);
        btnAddEmail.setOnClickListener(this);
        btnAddForward.setOnClickListener(this);
        btnAddNotifyMe.setOnClickListener(this);
        // Flipping the switch sends a request at once. The flag and the frame follow the switch
        // right away, and a failure reply puts them back.
        switchSleepTime.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                // Without a network the toggle is undone silently. The view then matches the
                // unchanged server state, and no flag changes.
                if (!SSSController.getInstance().checkNetwork()) {
                    switchSleepTime.silentlySetChecked(!checked);

                } else {
                    if (checked) {
                        // Turning on sends the window held in mStartSleepTime/mEndSleepTime as
                        // sleep strings. setupSleepTime captures isRegisteredSleep as it was
                        // before this toggle, which is why the flag is assigned only after this
                        // call. Assigning it first would make a failed switch-on keep the switch
                        // on.
                        setupSleepTime(TimeUtil.convertSleepDateToString(mStartSleepTime), TimeUtil.convertSleepDateToString(mEndSleepTime));
                    } else {
                        removeSleepTime();
                    }
                    // The flag follows the switch right away, before the server has answered. When
                    // turning off fails, removeSleepTime sets it back to true; when turning on
                    // fails, setupSleepTime sets it back to false.
                    isRegisteredSleep = checked;
                    checkStateFunctionService();
                }

            }
        });


        // The tapped package is only remembered here. Nothing is sent until the register button
        // calls activeMca.
        mPackageAdapter.setOnItemClickListener(new PackageAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(PackageItem item) {
                currentSelected = item;
            }
        });

        // A row's delete button asks for confirmation, offline taps are ignored, and
        // deleteContactNotifyMe does the request with the same position.
        mNotifyMeAdapter.setOnDeleteButtonClickListener(new NotifyMeAdapter.DeleteButtonClickListener() {
            @Override
            public void onItemClickListener(final int position) {
                if (SSSController.getInstance().checkNetwork()) {
                    String content = "";
                    String name = mListNotifyMe.get(position).getName();
                    // Stored numbers start with the country code. The code removes as many leading
                    // characters as COUNTRY_CODE_DEFAULT has and puts "0" in front, so the dialog
                    // shows the local form while the request still sends the full stored number.
                    String phoneNumber = "0" + (mListNotifyMe.get(position).getPhoneNumber().substring(Constants.COUNTRY_CODE_DEFAULT.length()));
                    // The dialog text is "name: number" when both are present, otherwise just the
                    // name or just the number. It is empty when both are empty.
                    if (name.length() != 0) {
                        content += name;
                        if (phoneNumber.length() != 0)
                            content += ": " + phoneNumber;
                    } else {
                        if (phoneNumber.length() != 0)
                            content += phoneNumber;
                    }
                    DialogUtil.showCustomDialog(mContext, "",

                            getResources().getString(R.string.dialog_confirm_delete_notify_me_number, content),
                            getResources().getString(R.string.dialog_button_agree),
                            getResources().getString(R.string.dialog_button_cancel), new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            deleteContactNotifyMe(position);

                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
                }
            }
        });

        // A pull with a network sends the refresh request and leaves the spinner running until a
        // completion broadcast stops it. Without a network the spinner is stopped at once so it
        // does not keep turning.
        swipeRefreshSetting.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (SSSController.getInstance().checkNetwork())
                    mContext.sendBroadcast(new Intent("action_refresh_setting_mca"));
                else
                    showSwipeRefresh(false);

            }
        });


    }

    private void initReceiver() {
        // Six actions go through one receiver. Each if tests one action, so exactly one branch
        // acts per broadcast.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This branch reacts to the shared service state. De-activated fetches the package
                // list, activated fetches the function details, and any other value (no status
                // yet) asks again for a full refresh.
                if (intent.getAction().equals("action_update_state")) {
                    if (FragmentTabMore.state == Constants.STATE_SERVICE_DE_ACTIVATED) {
                        getListPackage();
                    } else if (FragmentTabMore.state == Constants.STATE_SERVICE_ACTIVATED) {
                        getDetailFunction();
                    } else {
                        mContext.sendBroadcast(new Intent("action_refresh_setting_mca"));
                    }
                }

                // Switched to the setting tab: refresh if the service state is still unknown.
                if (intent.getAction().equals("intent_action_change_tab")) {
                    // The setting tab's index depends on whether the promotion tab is shown: 2 if
                    // it is, 1 if not. For example, with the promotion tab hidden, a change to tab
                    // 1 means this tab became visible.
                    int tab = intent.getExtras().getInt("intent_key_1");
                    // A refresh is requested only when no package request is running, the state is
                    // still unknown and a network is present. Switching to the tab on every visit
                    // therefore costs nothing once the state is known.
                    if (tab == (ConfigManager.getInstance().isShowPromotionTab(mContext) ? 2 : 1)) {
                        if (!isGettingStatus)
                            if (FragmentTabMore.state == Constants.STATE_SERVICE_NO_STATUS && NetworkUtil.isNetworkAvailable(mContext)) {
                                if (!isGettingStatus)
                                    mContext.sendBroadcast(new Intent("action_refresh_setting_mca"));
                            }

                    }
                }

                // Only starts the spinner. The actual fetch comes from the "action_update_state"
                // branch, and the two broadcasts are sent together in the 600 reply branches.
                if (intent.getAction().equals("action_refresh_package")) {
                    showSwipeRefresh(true);
                }

                // After a permission change the manager rebuilds the notify-me data, and the
                // adapter is redrawn from the list it already holds.
                if (intent.getAction().equals("action_update_after_permission_change")) {
                    NotifyMeManager.getInstance().refreshListNotifyMe();
                    mNotifyMeAdapter.notifyDataSetChanged();
                }

                // Both the completion and the offline broadcasts stop the swipe spinner.
                // executeFunction and the package OK branch send the completion broadcast.
                if (intent.getAction().equals("action_loading_complete"))
                    showSwipeRefresh(false);

                if (intent.getAction().equals("action_offline"))
                    showSwipeRefresh(false);
            }
        };
        // The filter lists exactly the six actions tested above. "action_refresh_setting_mca" is
        // not among them, so this receiver does not react to the refresh requests the fragment
        // sends itself.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_state");
        filter.addAction("action_refresh_package");
        filter.addAction("intent_action_change_tab");
        filter.addAction("action_loading_complete");
        filter.addAction("action_offline");
        filter.addAction("action_update_after_permission_change");
        // The receiver is registered on the host activity and removed in onDestroyView, once for
        // each view. The two calls must stay paired.
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Sets up the package list inside the outer scroll view. Nested scrolling is turned off so the
     * ScrollView, not the inner RecyclerView, handles the drag.
     */
    private void initListPackage() {
        // The layout manager comes from the org.solovyev llm library, though the variable is typed
        // as the support LinearLayoutManager it extends.
        LinearLayoutManager llm = new org.solovyev.android.views.llm.LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerListPackage.setLayoutManager(llm);
        recyclerListPackage.addItemDecoration(new DividerItemDecoration(mContext, null));
        recyclerListPackage.getRecyclerView().setNestedScrollingEnabled(false);
        // The list comes from the PackageManager singleton in the app's database package, not
        // Android's PackageManager. The adapter is built over that same reference.
        mListPackage = PackageManager.getInstance().getListPackage();
        mPackageAdapter = new PackageAdapter(mContext, mListPackage);
        recyclerListPackage.setAdapter(mPackageAdapter);

    }

    /**
     * Builds the notify-me list the same way as the package list: a vertical layout manager, a
     * divider, nested scrolling off, and an adapter over the list NotifyMeManager returns.
     */
    private void initListNotifyMe() {
        LinearLayoutManager llm = new org.solovyev.android.views.llm.LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerListNotifyMe.setLayoutManager(llm);
        recyclerListNotifyMe.addItemDecoration(new DividerItemDecoration(mContext, null));
        recyclerListNotifyMe.setNestedScrollingEnabled(false);
        mListNotifyMe = NotifyMeManager.getInstance().getListNotifyMe();
        mNotifyMeAdapter = new NotifyMeAdapter(mContext, mListNotifyMe);
        recyclerListNotifyMe.setAdapter(mNotifyMeAdapter);
    }


    /**
     * Posting puts the change on the view's message queue. It therefore runs on the main thread,
     * after any layout pass already queued, even when the caller is a broadcast or command
     * callback.
     */
    private void showSwipeRefresh(final boolean isShow) {
        swipeRefreshSetting.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshSetting.setRefreshing(isShow);
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Ignore clicks within 500 ms of the previous one.
        if (System.currentTimeMillis() - lastClickTime >= 500L) {
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {

                case R.id.btnSettingRegisterService: {
                    // Activation needs a package chosen first; activeMca checks that.
                    activeMca();
                    break;
                }
                case R.id.btnSettingRefreshPackage: {
                    // A manual refresh of packages. getListPackage itself returns early when
                    // offline or when a request is already running.
                    getListPackage();
                    break;
                }
                case R.id.btnSleepTimeStart: {
                    // The start button opens the start picker, which then chains to the end
                    // picker. Nothing is sent until both times are picked.
                    selectStart();
                    break;
                }
                case R.id.btnSleepTimeFinish: {
                    // The finish button passes the current start, so only the end changes and both
                    // are sent together in one setupSleepTime call.
                    selectEnd(mStartSleepTime);
                    break;
                }
                case R.id.btnSettingPhoneBook: {
                    // Show activity phone book here
                    startActivity(new Intent(mContext, ActivityPhoneBook.class));
                    break;
                }
                case R.id.btnSettingEmail: {
                    // One button toggles by the registration flag: a registered function is
                    // offered un-registration, an unregistered one registration. The same pattern
                    // is used for forward and notify-me.
                    if (isRegisteredEmail) {
                        unRegisterEmail();
                    } else {
                        registerEmail();
                    }
                    break;
                }

                case R.id.btnSettingEmailDelete: {
                    // Removes only the address (the function stays registered); the address sent
                    // is mEmailService.
                    deActiveEmail();
                    break;
                }
                case R.id.btnSettingAddEmail: {
                    // Show activity setting EMAIL here
                    startActivityForResult(new Intent(getActivity(), ActivitySettingEmail.class), REQUEST_CODE_EMAIL);
                    break;
                }
                case R.id.btnSettingForward: {
                    if (isRegisteredForward) {
                        unRegisterForward();
                    } else {
                        registerForward();
                    }
                    break;
                }
                case R.id.btnSettingForwardDelete: {
                    // Removes only the forward number, keeping the function registered.
                    deActiveForward();
                    break;
                }
                case R.id.btnSettingAddForwardNumber: {
                    // Show activity setting FORWARD here
                    startActivityForResult(new Intent(getActivity(), ActivitySettingForward.class), REQUEST_CODE_FORWARD_NUMBER);
                    break;
                }
                case R.id.btnSettingNotifyMe: {
                    if (isRegisteredNotifyMe) {
                        unRegisterNotifyMe();
                    } else {
                        registerNotifyMe();
                    }
                    break;
                }
                case R.id.btnSettingAddNotifyNumber: {
                    // Show activity PICK CONTACT
                    startActivityForResult(new Intent(getActivity(), ActivityPickContact.class), REQUEST_CODE_PICK_CONTACT);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A returned intent with data counts as success whatever resultCode is. The new address is
        // shown and marked active, which makes checkStateFunctionService swap the add button for
        // the detail row.
        if (requestCode == REQUEST_CODE_EMAIL) {
            if (data != null) {
                String email = data.getStringExtra("intent_key_2");
                mEmailService = email;
                tvEmailDetail.setText(email);
                isActiveEmail = true;
                checkStateFunctionService();

            }
        } else if (requestCode == REQUEST_CODE_FORWARD_NUMBER) {
            if (data != null) {
                // Mirrors the email branch. The number from "intent_key_2" is stored as it was
                // returned, without the country-code conversion done for server data.
                String forwardNumber = data.getStringExtra("intent_key_2");
                mForwardNumberService = forwardNumber;
                tvForwardDetail.setText(forwardNumber);
                isActiveForward = true;
                checkStateFunctionService();
            }
        } else if (requestCode == REQUEST_CODE_PICK_CONTACT) {
            // Nothing is read from data. The adapter is only redrawn from the list it already
            // holds.
            if (data != null) {
                mNotifyMeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the package list and, on success, loads it into PackageManager and shows the panel
     * that fits the state.
     */
    private void getListPackage() {

        // Add more condition to avoid spam request get Status
        if (!NetworkUtil.isNetworkAvailable(mContext))
            return;
        if (isGettingStatus)
            return;

        // Set before the request and cleared first thing in the reply, so a second call while the
        // request is in flight returns at the earlier check.
        isGettingStatus = true;


        try {
            GetListPackageCMD.execute(mContext, new TaskListener() {
                @Override
                public void onResult(Object obj) {

                    isGettingStatus = false;
                    ResponseGetListPackage response = (ResponseGetListPackage) obj;
                    int responseCode = response.getResponseCode();
                    Log.d(TAG, "Get List Package: " + responseCode);
                    switch (responseCode) {
                        case ResponseCodeMca.RESPONSE_ERROR: {
                            Log.e(TAG, "GET List package: ERROR");
                            break;
                        }
                        // On OK the manager takes the new list, the adapter redraws from the same
                        // list reference, the panels follow the current state, and the completion
                        // broadcast stops the spinner.
                        case ResponseCodeMca.RESPONSE_CODE_OK: {

                            List<PackageDetail> list = response.getListPackage();
                            Log.e(TAG, "GET List package: OK, MCA Package: " + list.size());
                            PackageManager.getInstance().executeDataListPackage(list);
                            mPackageAdapter.notifyDataSetChanged();
                            checkStateListPackage();
                            // Stop swipe loading here
                            mContext.sendBroadcast(new Intent("action_loading_complete"));
                            break;
                        }
                        // An invalid session hands the request back to the command's retryRequest
                        // with only the context. isGettingStatus has already been cleared above.
                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID: {
                            Log.e(TAG, "GET List package: WRONG SESSION ID");
                            GetListPackageCMD.retryRequest(mContext);
                            break;
                        }
                        default: {
                            break;
                        }
                    }

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Activation path: check network and selection, confirm with package name and price, send the
     * package id, then move to the More tab and refresh on success.
     */
    private void activeMca() {
        if (SSSController.getInstance().checkNetwork()) {
            if (currentSelected == null) {
                ToastUtil.makeToast(getResources().getString(R.string.toast_select_package_first));
            } else {
                // The confirmation text gets the selected package's name and price as its two
                // format arguments.
                String message = getResources().getString(R.string.dialog_confirm_active_service,
                        currentSelected.getName(), currentSelected.getPrice());
                DialogUtil.showDialog(mContext, DialogUtil.KEY_DIALOG_CONFIRM_ACTIVE_SERVICE, message, true, new DialogListener() {
                    @Override
                    public void onClickPositiveButton() {
                        final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
                        // currentSelected is read again when the user confirms, so a different
                        // package tapped while the dialog was open would be the one sent.
                        SSSController.getInstance().activeMca(currentSelected.getId(), new McaListener() {
                            @Override
                            public void onResult(Object obj) {
                                dialog.dismiss();
                                ResponseActiveMCA response = (ResponseActiveMCA) obj;
                                // The progress dialog was dismissed before this switch, so every
                                // reply code, including the silent session-invalid one, leaves the
                                // screen usable.
                                switch (response.getResponseCode()) {
                                    case ResponseCodeMca.RESPONSE_ERROR:
                                        ToastUtil.makeToast(getResources().getString(R.string.toast_active_active_error));
                                        break;
                                    case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                                        ToastUtil.makeToast(response.getResponseDesc());
                                        break;
                                    case ResponseCodeMca.RESPONSE_CODE_OK:
                                        // Move to another tab
                                        Intent intent = new Intent("intent_action_move_tab");
                                        // The move-tab broadcast carries the More tab's index.
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("intent_key_1", ConfigManager.getInstance().isShowPromotionTab(mContext) ? 3 : 2);
                                        intent.putExtras(bundle);
                                        mContext.sendBroadcast(intent);

                                        ToastUtil.makeToast(response.getResponseDesc());
                                        // The shared state is set to activated before the refresh
                                        // request goes out. Any code reading FragmentTabMore.state
                                        // from then on, including this fragment's
                                        // "action_update_state" branch, treats the service as
                                        // active.
                                        FragmentTabMore.state = Constants.STATE_SERVICE_ACTIVATED;


                                        /**
                                         * Từ Active: mặc định sleep time từ 12h -> 6h sáng
                                         * UI + Pref (local)
                                         */
                                        Calendar cal = Calendar.getInstance();
                                        // One Calendar writes both preferences. After the start is
                                        // saved, only the hour changes to 6, with minute and
                                        // second still 0. The stored window becomes 00:00:00 to
                                        // 06:00:00 of today, written only to preferences and not
                                        // to mStartSleepTime/mEndSleepTime.
                                        cal.set(Calendar.HOUR_OF_DAY, 0);
                                        cal.set(Calendar.MINUTE, 0);
                                        cal.set(Calendar.SECOND, 0);
                                        PreferenceUtil.setString(mContext, "prefs_config_start_sleep_time", TimeUtil.convertSleepDateToString(cal.getTime()));
                                        cal.set(Calendar.HOUR_OF_DAY, 6);
                                        PreferenceUtil.setString(mContext, "prefs_config_finish_sleep_time", TimeUtil.convertSleepDateToString(cal.getTime()));

                                        // Asks for a full refresh so the function panel replaces
                                        // the package list.
                                        mContext.sendBroadcast(new Intent("action_refresh_setting_mca"));

                                        break;
                                    case ResponseCodeMca.RESPONSE_CODE_PHONE_NUMBER_NOT_SUPPORT:

                                        ToastUtil.makeToast(response.getResponseDesc());
                                        break;
                                    case ResponseCodeMca.RESPONSE_CODE_REQUEST_INVALID:

                                        ToastUtil.makeToast(response.getResponseDesc());
                                        break;
                                    // Session-invalid shows nothing here. The progress dialog is
                                    // already dismissed and no retry is made in this branch.
                                    case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                                        break;
                                    // Reply 600 shows the server's text and asks for a full
                                    // refresh.
                                    case 600:

                                        ToastUtil.makeToast(response.getResponseDesc());

                                        // Update state
                                        mContext.sendBroadcast(new Intent("action_refresh_setting_mca"));
                                        break;
                                    // Reply 601 only shows the server's text.
                                    case 601:

                                        ToastUtil.makeToast(response.getResponseDesc());
                                        break;
                                    default:
                                        ToastUtil.makeToast(response.getResponseDesc());
                                        break;
                                }


                            }
                        });
                    }

                    @Override
                    public void onClickNegativeButton() {

                    }
                });

            }
        }
    }


    /**
     * synchronized covers only queuing the request, which returns at once. The reply arrives later
     * through the listener and goes straight to executeFunction.
     */
    private synchronized void getDetailFunction() {

        SSSController.getInstance().getDetailFunctionService(new McaListener() {
            @Override
            public void onResult(Object obj) {
                // The reply is cast to the detail response without a code check; executeFunction
                // reads its sections directly.
                ResponseGetDetailService response = (ResponseGetDetailService) obj;
                executeFunction(response);



            }
        });
    }

    private void registerEmail() {
        // The network is checked twice: before the dialog opens and again on confirm, since the
        // connection can drop while the dialog waits.
        if (SSSController.getInstance().checkNetwork()) {
            DialogUtil.showCustomDialog(mContext, "",
                    getResources().getString(R.string.dialog_confirm_register_email),
                    getResources().getString(R.string.dialog_button_register),
                    getResources().getString(R.string.dialog_button_close), new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            if (SSSController.getInstance().checkNetwork()) {
                                try {
                                    final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
                                    RegisterEmailCMD.execute(mContext, new TaskListener() {
                                        @Override
                                        public void onResult(Object obj) {
                                            dialog.dismiss();
                                            ResponseRegisterEmail response = (ResponseRegisterEmail) obj;
                                            switch (response.getResponseCode()) {
                                                case ResponseCodeMca.RESPONSE_ERROR: {
                                                    ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR: {
                                                    ToastUtil.makeToast(response.getResponseDesc());

                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_OK: {
                                                    // Change the state to registered
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    // Only the registration flag changes. isActiveEmail
                                                    // keeps its value, so with no address set
                                                    // checkStateFunctionService shows the frame with the
                                                    // add-email button rather than a detail row.
                                                    isRegisteredEmail = true;
                                                    checkStateFunctionService();
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID: {
                                                    // The retry is handed to the command with only the
                                                    // context, and the flags stay as they were.
                                                    RegisterEmailCMD.retryRequest(mContext);
                                                    break;
                                                }
                                                // In this method a 600 reply only shows the server's
                                                // text. The other function commands also send the
                                                // update-state and refresh-package broadcasts for
                                                // this code.
                                                case 600: {
                                                    ToastUtil.makeToast(response.getResponseDesc());

                                                    break;
                                                }
                                                default: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
        }
    }

    /**
     * Un-registers the email function; on success the address and both flags are cleared, which
     * hides the whole email frame.
     */
    private void unRegisterEmail() {
        if (SSSController.getInstance().checkNetwork()) {
            DialogUtil.showCustomDialog(mContext, "",
                    getResources().getString(R.string.dialog_confirm_un_register_email),
                    getResources().getString(R.string.dialog_button_un_register),
                    getResources().getString(R.string.dialog_button_close), new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            if (SSSController.getInstance().checkNetwork()) {
                                try {
                                    final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
                                    UnRegisterEmailCMD.execute(mContext, new TaskListener() {
                                        @Override
                                        public void onResult(Object obj) {
                                            dialog.dismiss();
                                            ResponseUnRegisterEmail response = (ResponseUnRegisterEmail) obj;
                                            switch (response.getResponseCode()) {
                                                case ResponseCodeMca.RESPONSE_ERROR: {
                                                    ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR: {
                                                    ToastUtil.makeToast(response.getResponseDesc());

                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_OK: {
                                                    // Change the state to de active
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    // Clearing the address here means a later
                                                    // deActiveEmail prompt would show and send an empty
                                                    // string until the server or the activity supplies a
                                                    // new one.
                                                    mEmailService = "";
                                                    isRegisteredEmail = false;
                                                    isActiveEmail = false;
                                                    checkStateFunctionService();
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID: {
                                                    UnRegisterEmailCMD.retryRequest(mContext);
                                                    break;
                                                }
                                                case 600: {
                                                    // Reply 600 sends two broadcasts. The update-state
                                                    // one makes the receiver fetch the packages or the
                                                    // details according to the shared state, and the
                                                    // refresh-package one starts the swipe spinner.
                                                    mContext.sendBroadcast(new Intent("action_update_state"));
                                                    mContext.sendBroadcast(new Intent("action_refresh_package"));
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                                default: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
        }
    }

    /**
     * Removes the stored address while keeping the function registered. The confirmation text and
     * the request both use mEmailService as it is when the dialog opens and when the user
     * confirms.
     */
    private void deActiveEmail() {
        if (SSSController.getInstance().checkNetwork()) {
            DialogUtil.showCustomDialog(mContext, "",
                    getResources().getString(R.string.dialog_confirm_de_active_email, mEmailService),
                    getResources().getString(R.string.dialog_button_delete),
                    getResources().getString(R.string.dialog_button_close), new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            if (SSSController.getInstance().checkNetwork()) {
                                try {
                                    final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
                                    DeActiveEmailCMD.execute(mContext, mEmailService, new TaskListener() {
                                        @Override
                                        public void onResult(Object obj) {
                                            dialog.dismiss();
                                            ResponseDeActiveEmail response = (ResponseDeActiveEmail) obj;
                                            switch (response.getResponseCode()) {
                                                case ResponseCodeMca.RESPONSE_ERROR: {
                                                    ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_OK: {
                                                    // Change the state to de active
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    // The function stays registered and only
                                                    // isActiveEmail is cleared, so the detail row gives
                                                    // way to the add button. mEmailService and the
                                                    // detail text keep the old address.
                                                    isActiveEmail = false;
                                                    checkStateFunctionService();
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID: {
                                                    // The retry carries the same address that was sent
                                                    // first.
                                                    DeActiveEmailCMD.retryRequest(mContext, mEmailService);
                                                    break;
                                                }
                                                case 600: {
                                                    mContext.sendBroadcast(new Intent("action_update_state"));
                                                    mContext.sendBroadcast(new Intent("action_refresh_package"));
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                                default: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
        }
    }

    /**
     * Registers the forward function. Like registerEmail, success sets only the registration flag,
     * so the frame opens with the add-number button until a number is set.
     */
    private void registerForward() {
        if (SSSController.getInstance().checkNetwork()) {
            DialogUtil.showCustomDialog(mContext, "",
                    getResources().getString(R.string.dialog_confirm_register_forward),
                    getResources().getString(R.string.dialog_button_register),
                    getResources().getString(R.string.dialog_button_close), new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            if (SSSController.getInstance().checkNetwork()) {
                                try {
                                    final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
                                    RegisterForwardCMD.execute(mContext, new TaskListener() {
                                        @Override
                                        public void onResult(Object obj) {
                                            dialog.dismiss();
                                            ResponseRegisterForward response = (ResponseRegisterForward) obj;
                                            switch (response.getResponseCode()) {
                                                case ResponseCodeMca.RESPONSE_ERROR: {
                                                    ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_OK: {
                                                    // Change the state to registered
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    isRegisteredForward = true;
                                                    checkStateFunctionService();
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID: {
                                                    RegisterForwardCMD.retryRequest(mContext);
                                                    break;
                                                }
                                                // Reply 600 shows the text first, then asks for the
                                                // state and the packages again through the two
                                                // broadcasts.
                                                case 600: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    // Update list package again
                                                    mContext.sendBroadcast(new Intent("action_update_state"));
                                                    mContext.sendBroadcast(new Intent("action_refresh_package"));
                                                    break;
                                                }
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
                        public void onClickNegativeButton() {

                        }
                    });
        }
    }

    /**
     * Un-registers forwarding. On success the number and both flags are cleared, which hides the
     * forward frame.
     */
    private void unRegisterForward() {
        if (SSSController.getInstance().checkNetwork()) {
            DialogUtil.showCustomDialog(mContext, "",
                    getResources().getString(R.string.dialog_confirm_un_register_forward),
                    getResources().getString(R.string.dialog_button_un_register),
                    getResources().getString(R.string.dialog_button_close), new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            if (SSSController.getInstance().checkNetwork()) {
                                try {
                                    final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
                                    UnRegisterForwardCMD.execute(mContext, new TaskListener() {
                                        @Override
                                        public void onResult(Object obj) {
                                            dialog.dismiss();
                                            ResponseUnRegisterForward response = (ResponseUnRegisterForward) obj;
                                            switch (response.getResponseCode()) {
                                                case ResponseCodeMca.RESPONSE_ERROR: {
                                                    ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR: {
                                                    ToastUtil.makeToast(response.getResponseDesc());

                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_OK: {
                                                    // Change the state to de active
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    mForwardNumberService = "";
                                                    isRegisteredForward = false;
                                                    isActiveForward = false;
                                                    checkStateFunctionService();
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID: {
                                                    UnRegisterForwardCMD.retryRequest(mContext);
                                                    break;
                                                }
                                                case 600: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    mContext.sendBroadcast(new Intent("action_update_state"));
                                                    mContext.sendBroadcast(new Intent("action_refresh_package"));
                                                    break;
                                                }
                                                default: {

                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
        }
    }

    /**
     * Removes the forward number only. DeletePhoneForwardCMD receives mForwardNumberService in its
     * display form, starting with 0.
     */
    private void deActiveForward() {
        if (SSSController.getInstance().checkNetwork()) {
            DialogUtil.showCustomDialog(mContext, "",
                    getResources().getString(R.string.dialog_confirm_de_active_forward, mForwardNumberService),
                    getResources().getString(R.string.dialog_button_delete),
                    getResources().getString(R.string.dialog_button_close), new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            if (SSSController.getInstance().checkNetwork()) {
                                try {
                                    final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
                                    DeletePhoneForwardCMD.execute(mContext, mForwardNumberService, new TaskListener() {
                                        @Override
                                        public void onResult(Object obj) {
                                            dialog.dismiss();
                                            ResponseDeletePhoneForward response = (ResponseDeletePhoneForward) obj;
                                            switch (response.getResponseCode()) {
                                                case ResponseCodeMca.RESPONSE_ERROR: {
                                                    ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR: {
                                                    ToastUtil.makeToast(response.getResponseDesc());

                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_OK: {
                                                    // Change the state to de active
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    // As with email, only the active flag drops, so the
                                                    // add-number button returns while the function stays
                                                    // registered.
                                                    isActiveForward = false;
                                                    checkStateFunctionService();
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID: {
                                                    // The retry sends the same display-form number.
                                                    DeletePhoneForwardCMD.retryRequest(mContext, mForwardNumberService);
                                                    break;
                                                }
                                                case 600: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    mContext.sendBroadcast(new Intent("action_update_state"));
                                                    mContext.sendBroadcast(new Intent("action_refresh_package"));
                                                    break;
                                                }
                                                default: {

                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
        }
    }

    /**
     * Sends a start and end sleep string. It is called by the switch listener to turn sleep time
     * on and by the end picker to change the window. On success the new window is stored and
     * shown.
     */
    private void setupSleepTime(final String startTime, final String endTime) {
        // False when the switch has just been turned on: then a failure turns it back off.
        final boolean wasRegistered = isRegisteredSleep;
        try {
            final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
            AddSleepTimeCMD.execute(mContext, startTime, endTime, new TaskListener() {
                @Override
                public void onResult(Object obj) {
                    dialog.dismiss();
                    ResponseAddSleepTime response = (ResponseAddSleepTime) obj;
                    // For every reply code the progress dialog is already closed; only a 200 reply
                    // changes the window.
                    switch (response.getResponseCode()) {
                        case ResponseCodeMca.RESPONSE_ERROR:
                            Log.d(TAG, "Response ADD SLEEP TIME: ERROR");
                            ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));

                            break;
                        case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                            Log.d(TAG, "Response ADD SLEEP TIME: INTERNAL ERROR");
                            ToastUtil.makeToast(response.getResponseDesc());

                            break;
                        case ResponseCodeMca.RESPONSE_CODE_OK:
                            Log.d(TAG, "Response ADD SLEEP TIME: OK");
                            ToastUtil.makeToast(response.getResponseDesc());
                            // The strings are converted to dates and back before saving, so the
                            // preferences hold the form convertSleepDateToString produces. For a
                            // picker string such as "7:5:00" that is that method's own format, not
                            // the unpadded text.
                            mStartSleepTime = TimeUtil.convertSleepStringToDate(startTime);
                            mEndSleepTime = TimeUtil.convertSleepStringToDate(endTime);
                            PreferenceUtil.setString(mContext, "prefs_config_start_sleep_time", TimeUtil.convertSleepDateToString(mStartSleepTime));
                            PreferenceUtil.setString(mContext, "prefs_config_finish_sleep_time", TimeUtil.convertSleepDateToString(mEndSleepTime));
                            // Update UI for sleep time text
                            tvSleepTimeStart.setText(TimeUtil.formatDateSleepDisplayFromSleepString(startTime));
                            tvSleepTimeFinish.setText(TimeUtil.formatDateSleepDisplayFromSleepString(endTime));
                            // return skips the revert block below, so a successful switch-on keeps
                            // the switch and the flag on.
                            return;
                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            Log.d(TAG, "Response ADD SLEEP TIME: WRONG SESSION ID");
                            AddSleepTimeCMD.retryRequest(mContext);

                            // Session-invalid also returns. The retry is handed to the command and
                            // the switch stays as the user left it.
                            return;
                        default:
                            ToastUtil.makeToast(response.getResponseDesc());
                            break;
                    }
                    // A failed "on" puts the switch and the flag back off; a failed change of the
                    // window leaves the switch on.
                    if (!wasRegistered) {
                        switchSleepTime.silentlySetChecked(false);
                        isRegisteredSleep = false;
                        checkStateFunctionService();
                    }

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the sleep window on the server. Only an OK reply keeps the switch off; every other
     * code, session-invalid included, falls through and turns it back on.
     */
    private void removeSleepTime() {
        try {
            final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
            DeleteSleepTimeCMD.execute(mContext, new TaskListener() {
                @Override
                public void onResult(Object obj) {
                    // If not OK, switch state back as before and show message.
                    dialog.dismiss();
                    ResponseDeleteSleepTime response = (ResponseDeleteSleepTime) obj;
                    switch (response.getResponseCode()) {
                        case ResponseCodeMca.RESPONSE_ERROR:
                            Log.d(TAG, "Response DELETE SLEEP TIME: ERROR");
                            ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));

                            break;
                        case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                            Log.d(TAG, "Response DELETE SLEEP TIME: INTERNAL ERROR");
                            ToastUtil.makeToast(response.getResponseDesc());

                            break;
                        case ResponseCodeMca.RESPONSE_CODE_OK:
                            Log.d(TAG, "Response DELETE SLEEP TIME: OK");
                            ToastUtil.makeToast(response.getResponseDesc());
                            // return keeps the flag false as the switch listener set it. The
                            // stored times are kept, so switching on again resends the same
                            // window.
                            return;
                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            Log.d(TAG, "Response DELETE SLEEP TIME: WRONG SESSION ID");
                            DeleteSleepTimeCMD.retryRequest(mContext);

                            break;
                        default:
                            ToastUtil.makeToast(response.getResponseDesc());
                            break;
                    }
                    // Runs for every code except OK: the switch is set back on without firing its
                    // listener, the flag restored, and the sleep frame shown again.
                    switchSleepTime.silentlySetChecked(true);
                    isRegisteredSleep = true;
                    checkStateFunctionService();

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers notify-me. Success shows the frame and the list, with no numbers added yet.
     */
    private void registerNotifyMe() {
        if (SSSController.getInstance().checkNetwork()) {
            DialogUtil.showCustomDialog(mContext, "",
                    getResources().getString(R.string.dialog_confirm_register_notify_me),
                    getResources().getString(R.string.dialog_button_register),
                    getResources().getString(R.string.dialog_button_close), new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            if (SSSController.getInstance().checkNetwork()) {
                                try {
                                    final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
                                    RegisterNotifyMeCMD.execute(mContext, new TaskListener() {
                                        @Override
                                        public void onResult(Object obj) {
                                            dialog.dismiss();
                                            ResponseRegisterNotifyMe response = (ResponseRegisterNotifyMe) obj;
                                            switch (response.getResponseCode()) {
                                                case ResponseCodeMca.RESPONSE_ERROR: {
                                                    ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR: {
                                                    ToastUtil.makeToast(response.getResponseDesc());

                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_OK: {
                                                    // Change the state to registered
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    // Only the registration flag changes here. The
                                                    // number list is left as it was.
                                                    isRegisteredNotifyMe = true;
                                                    checkStateFunctionService();
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID: {
                                                    RegisterNotifyMeCMD.retryRequest(mContext);
                                                    break;
                                                }
                                                case 600: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    mContext.sendBroadcast(new Intent("action_update_state"));
                                                    mContext.sendBroadcast(new Intent("action_refresh_package"));
                                                    break;
                                                }
                                                default: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
        }
    }

    /**
     * Un-registers notify-me. On success the local list is emptied directly and both flags are
     * cleared.
     */
    private void unRegisterNotifyMe() {

        if (SSSController.getInstance().checkNetwork()) {
            DialogUtil.showCustomDialog(mContext, "",
                    getResources().getString(R.string.dialog_confirm_un_register_notify_me),
                    getResources().getString(R.string.dialog_button_un_register),
                    getResources().getString(R.string.dialog_button_close), new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            if (SSSController.getInstance().checkNetwork()) {
                                try {
                                    final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
                                    UnRegisterNotifyMeCMD.execute(mContext, new TaskListener() {
                                        @Override
                                        public void onResult(Object obj) {
                                            dialog.dismiss();
                                            ResponseUnRegisterNotifyMe response = (ResponseUnRegisterNotifyMe) obj;
                                            switch (response.getResponseCode()) {
                                                case ResponseCodeMca.RESPONSE_ERROR: {
                                                    ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR: {
                                                    ToastUtil.makeToast(response.getResponseDesc());

                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_OK: {
                                                    // Change the state to de active
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    // The list is cleared through the adapter's own
                                                    // reference, not through NotifyMeManager, and then
                                                    // redrawn.
                                                    mListNotifyMe.clear();
                                                    mNotifyMeAdapter.notifyDataSetChanged();
                                                    isRegisteredNotifyMe = false;
                                                    isActiveNotifyMe = false;
                                                    checkStateFunctionService();
                                                    break;
                                                }
                                                case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID: {
                                                    UnRegisterNotifyMeCMD.retryRequest(mContext);
                                                    break;
                                                }
                                                case 600: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    mContext.sendBroadcast(new Intent("action_update_state"));
                                                    mContext.sendBroadcast(new Intent("action_refresh_package"));
                                                    break;
                                                }
                                                default: {
                                                    ToastUtil.makeToast(response.getResponseDesc());
                                                    break;
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onClickNegativeButton() {

                        }
                    });
        }

    }

    /**
     * Deletes one notify-me number on the server, and on success removes the same position through
     * NotifyMeManager.
     */
    private void deleteContactNotifyMe(final int position) {
        if (SSSController.getInstance().checkNetwork()) {
            try {
                // The request list holds a single number in the stored form, country code
                // included, unlike the local form shown in the confirmation dialog.
                final ArrayList<String> list = new ArrayList<>();
                list.add(mListNotifyMe.get(position).getPhoneNumber());
                final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_deleting_contact), false);
                DeleteNumberNotifyMeCMD.execute(mContext, list, new TaskListener() {
                    @Override
                    public void onResult(Object obj) {
                        ResponseDeleteNumberNotifyMe response = (ResponseDeleteNumberNotifyMe) obj;
                        dialog.dismiss();
                        switch (response.getResponseCode()) {
                            case ResponseCodeMca.RESPONSE_ERROR: {

                                ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                break;
                            }
                            case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR: {

                                ToastUtil.makeToast(response.getResponseDesc());
                                break;
                            }
                            case ResponseCodeMca.RESPONSE_CODE_OK: {
                                // Remove the deleted number from the list

                                NotifyMeManager.getInstance().deleteFromNotifyMe(position);
                                mNotifyMeAdapter.notifyDataSetChanged();
                                ToastUtil.makeToast(response.getResponseDesc());
                                break;
                            }
                            case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID: {
                                // The retry sends the same one-number list.
                                DeleteNumberNotifyMeCMD.retryRequest(mContext, list);
                                break;
                            }
                            case 600: {
                                ToastUtil.makeToast(response.getResponseDesc());
                                mContext.sendBroadcast(new Intent("action_update_state"));
                                mContext.sendBroadcast(new Intent("action_refresh_package"));
                                break;
                            }
                            default: {
                                ToastUtil.makeToast(response.getResponseDesc());
                                break;
                            }
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    // Parse the service state in background, then update the UI on the main thread.
    private void executeFunction(final ResponseGetDetailService response) {
        // doInBackground turns the detail response into a StateFunctionServiceItem holding display
        // strings and flags. onPostExecute then writes it into the views on the main thread and
        // redraws everything from the flags.
        AsyncTaskTools.execute(new AsyncTask<Void, Void, StateFunctionServiceItem>() {
            @Override
            protected StateFunctionServiceItem doInBackground(Void... params) {
                StateFunctionServiceItem stateResult = new StateFunctionServiceItem();

                EmailDetail email = response.getEmailDetail();
                ForwardDetail forward = response.getForwardDetail();
                NotifyMeDetail notifyMe = response.getNotifyMeDetail();
                String startTime = response.getSleepBegin();
                String endTime = response.getSleepEnd();

                // **** 1. Sleep Time state here (Status from server 0,1, "", null ) is dont care, just get status by check 2 field is empty or not )
                if (startTime == null || endTime == null) {
                    isRegisteredSleep = false;
                } else {
                    // Both present but one empty: not registered. The labels show the current
                    // time, and mStartSleepTime/mEndSleepTime stay as they were.
                    if (startTime.length() == 0 || endTime.length() == 0) {
                        // Display current time ( just for display, not save it to manager )
                        isRegisteredSleep = false;
                        stateResult.setTextStartTime(TimeUtil.convertCurrentTimeToString());
                        stateResult.setTextFinishTime(TimeUtil.convertCurrentTimeToString());
                    } else {
                        // Registered sleep time already
                        isRegisteredSleep = true;
                        // Both non-empty: the window is kept for the pickers and the switch, and
                        // the labels use TimeUtil.formatDate.
                        mStartSleepTime = TimeUtil.convertSleepStringToDate(startTime);
                        mEndSleepTime = TimeUtil.convertSleepStringToDate(endTime);
                        stateResult.setTextStartTime(TimeUtil.formatDate(startTime));
                        stateResult.setTextFinishTime(TimeUtil.formatDate(endTime));
                    }
                }
                // The item gets the sleep flag whichever of the three cases above applied.
                stateResult.setRegisteredSleepTime(isRegisteredSleep);

                // **** 2. Email state here
                if (email != null) {
                    // Email is registered only when its status equals STATE_SERVICE_ACTIVATED. It
                    // is active only when the address is also non-null and non-empty. When the
                    // status is anything else, isActiveEmail keeps its earlier value, which
                    // checkStateFunctionService ignores while the function is not registered.
                    if (email.getStatus() == Constants.STATE_SERVICE_ACTIVATED) {
                        isRegisteredEmail = true;
                        String emailString = email.getEmail();
                        if (emailString != null) {
                            if (emailString.length() != 0) {
                                // Registered Email already
                                isActiveEmail = true;
                                mEmailService = emailString;
                                // The item only receives an address when one is set; otherwise its
                                // email stays at the item's default, which onPostExecute writes to
                                // the detail text.
                                stateResult.setEmail(emailString);

                            } else {
                                // EMAIL = "" , registered but no email set, so it's de activated
                                isActiveEmail = false;
                            }
                        } else {
                            isActiveEmail = false;
                        }
                    } else {
                        // Status is not activated -> Service unregistered, de activated
                        isRegisteredEmail = false;

                    }
                } else {
                    // Object is null, not registered Service EMAIL
                    isRegisteredEmail = false;
                }
                // Both email flags are copied into the item after the decision, for the same
                // reason as the sleep flag above.
                stateResult.setActiveEmail(isActiveEmail);
                stateResult.setRegisteredEmail(isRegisteredEmail);

                // **** 3. Forward state here
                if (forward != null) {
                    // Forward follows the same rules as email: the activated status means
                    // registered, and a non-empty MSISDN means active. When the status is
                    // something else, isActiveForward keeps its earlier value.
                    if (forward.getStatus() == Constants.STATE_SERVICE_ACTIVATED) {
                        isRegisteredForward = true;
                        String forwardNumber = forward.getMsisdn();
                        if (forwardNumber != null) {
                            if (forwardNumber.length() != 0) {
                                // Registered Forward already
                                isActiveForward = true;
                                // Convert to local display format (leading 0 instead of 84)
                                mForwardNumberService = "0" + ContactManager.getValidNumber(forwardNumber).substring(Constants.COUNTRY_CODE_DEFAULT.length());
                                stateResult.setForwardNumber(mForwardNumberService);
                            } else {
                                // MSISDN = "" , registered but no forward number set
                                isActiveForward = false;

                            }
                        } else {
                            isActiveForward = false;
                        }
                    } else {
                        // Status is not activated -> Service unregistered, de activated
                        isRegisteredForward = false;

                    }
                } else {
                    // Object is null, not registered Service FORWARD
                    isRegisteredForward = false;
                }
                stateResult.setRegisteredForward(isRegisteredForward);
                stateResult.setActiveForward(isActiveForward);

                // **** 4. Notify me state here
                if (notifyMe != null) {
                    // Notify-me is registered when its status is activated, and active when the
                    // server list has at least one number. A null list leaves it inactive and does
                    // not touch the local numbers.
                    if (notifyMe.getStatus() == Constants.STATE_SERVICE_ACTIVATED) {
                        isRegisteredNotifyMe = true;
                        List<String> listMsisdn = notifyMe.getListMsisdn();
                        if (listMsisdn != null) {
                            if (listMsisdn.size() != 0) {
                                // Registered Notify me already and the account has some numbers in it
                                isActiveNotifyMe = true;
                            } else {
                                // Empty list, registered but no number added
                                isActiveNotifyMe = false;

                            }
                            // The list goes to NotifyMeManager even when it is empty, so an empty
                            // server list also replaces the locally held numbers. A null list
                            // leaves them untouched. The adapter reads that list on the main
                            // thread, so it is changed there, before onPostExecute redraws it.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    NotifyMeManager.getInstance().executeDataListNotifyMe(listMsisdn);
                                }
                            });
                        } else {
                            // List MSISDN = null => Not active service
                            isActiveNotifyMe = false;

                        }
                    } else {
                        // Status is not activated -> Service unregistered, de activated ex status = null
                        isRegisteredNotifyMe = false;

                    }
                } else {
                    // Object is null, not registered Service NOTIFY ME
                    isRegisteredNotifyMe = false;
                }
                // The notify-me flags are copied last, so the item carries all four function
                // states when doInBackground returns.
                stateResult.setRegisteredNotifyMe(isRegisteredNotifyMe);
                stateResult.setActiveNotifyMe(isActiveNotifyMe);

                return stateResult;
            }

            @Override
            protected void onPostExecute(StateFunctionServiceItem stateFunctionServiceItem) {
                super.onPostExecute(stateFunctionServiceItem);
                // Update UI in Main thread
                tvSleepTimeStart.setText(stateFunctionServiceItem.getTextStartTime());
                tvSleepTimeFinish.setText(stateFunctionServiceItem.getTextFinishTime());
                tvEmailDetail.setText(stateFunctionServiceItem.getEmail());
                tvForwardDetail.setText(stateFunctionServiceItem.getForwardNumber());

                // Update UI here
                mNotifyMeAdapter.notifyDataSetChanged();
                // The scroll is posted so that it runs after the visibility changes below have
                // been laid out, keeping the view at the top of the new content.
                scrollSetting.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollSetting.fullScroll(ScrollView.FOCUS_UP);
                    }
                });
                // Flags first, then panels: checkStateListPackage decides between the function and
                // package panels and also stops the swipe spinner.
                checkStateFunctionService();
                checkStateListPackage();
                Log.d(TAG, "Done loading state Function Setting");
                // Send broadcast to dismiss progressbar of SwipeRefreshView
                mContext.sendBroadcast(new Intent("action_loading_complete"));


            }
        });

    }

    /**
     * Makes the same decisions as executeFunction's doInBackground, but on the calling thread. It
     * writes the views directly and updates the notify-me data in place instead of through an
     * intermediate item.
     */
    private void executeDetailFunction(ResponseGetDetailService response) {
        EmailDetail email = response.getEmailDetail();
        ForwardDetail forward = response.getForwardDetail();
        NotifyMeDetail notifyMe = response.getNotifyMeDetail();
        String startTime = response.getSleepBegin();
        String endTime = response.getSleepEnd();

        // **** 1. Sleep Time state here (Status from server 0,1, "", null ) is dont care, just get status by check 2 field is empty or not )
        if (startTime == null || endTime == null) {
            isRegisteredSleep = false;
        } else {
            // When a time is empty, both labels show the current time as placeholders, and the
            // flag is false.
            if (startTime.length() == 0 || endTime.length() == 0) {
                // Display current time ( just for display, not save it to manager )
                isRegisteredSleep = false;
                tvSleepTimeStart.setText(TimeUtil.convertCurrentTimeToString());
                tvSleepTimeFinish.setText(TimeUtil.convertCurrentTimeToString());
            } else {
                // Registered sleep time already
                isRegisteredSleep = true;
                mStartSleepTime = TimeUtil.convertSleepStringToDate(startTime);
                mEndSleepTime = TimeUtil.convertSleepStringToDate(endTime);
                tvSleepTimeStart.setText(TimeUtil.formatDate(startTime));
                tvSleepTimeFinish.setText(TimeUtil.formatDate(endTime));
            }
        }
        // **** 2. Email state here
        if (email != null) {
            // Registered needs the activated status, and active also needs a non-empty address.
            // The detail text is set only in the active case.
            if (email.getStatus() == Constants.STATE_SERVICE_ACTIVATED) {
                isRegisteredEmail = true;
                String emailString = email.getEmail();
                if (emailString != null) {
                    if (emailString.length() != 0) {
                        // Registered Email already
                        isActiveEmail = true;
                        mEmailService = emailString;
                        tvEmailDetail.setText(emailString);

                    } else {
                        // EMAIL = "" , registered but no email set, so it's de activated
                        isActiveEmail = false;
                    }
                } else {
                    isActiveEmail = false;
                }
            } else {
                // Status is not activated -> Service unregistered, de activated
                isRegisteredEmail = false;

            }
        } else {
            // Object is null, not registered Service EMAIL
            isRegisteredEmail = false;
        }

        // **** 3. Forward state here
        if (forward != null) {
            if (forward.getStatus() == Constants.STATE_SERVICE_ACTIVATED) {
                isRegisteredForward = true;
                String forwardNumber = forward.getMsisdn();
                if (forwardNumber != null) {
                    if (forwardNumber.length() != 0) {
                        // Registered Forward already
                        isActiveForward = true;
                        // Convert to local display format (leading 0 instead of 84)
                        mForwardNumberService = "0" + ContactManager.getValidNumber(forwardNumber).substring(Constants.COUNTRY_CODE_DEFAULT.length());
                        tvForwardDetail.setText(mForwardNumberService);
                    } else {
                        // MSISDN = "" , registered but no forward number set
                        isActiveForward = false;

                    }
                } else {
                    isActiveForward = false;
                }
            } else {
                // Status is not activated -> Service unregistered, de activated
                isRegisteredForward = false;

            }
        } else {
            // Object is null, not registered Service FORWARD
            isRegisteredForward = false;
        }

        // **** 4. Notify me state here
        if (notifyMe != null) {
            if (notifyMe.getStatus() == Constants.STATE_SERVICE_ACTIVATED) {
                isRegisteredNotifyMe = true;
                List<String> listMsisdn = notifyMe.getListMsisdn();
                if (listMsisdn != null) {
                    if (listMsisdn.size() != 0) {
                        // Registered Notify me already and the account has some numbers in it
                        isActiveNotifyMe = true;
                    } else {
                        // Empty list, registered but no number added
                        isActiveNotifyMe = false;

                    }
                    // The manager gets the list even when it is empty, so an empty server list
                    // also empties the local numbers. A null list skips this step.
                    NotifyMeManager.getInstance().executeDataListNotifyMe(listMsisdn);
                    mNotifyMeAdapter.notifyDataSetChanged();

                } else {
                    isActiveNotifyMe = false;

                }
            } else {
                // Status is not activated -> Service unregistered, de activated ex status = null
                isRegisteredNotifyMe = false;

            }
        } else {
            // Object is null, not registered Service NOTIFY ME
            isRegisteredNotifyMe = false;
        }
        scrollSetting.post(new Runnable() {
            @Override
            public void run() {
                scrollSetting.fullScroll(ScrollView.FOCUS_UP);
            }
        });
        // Unlike executeFunction, this draws only the function flags. The panel choice and the
        // swipe spinner are left as they are.
        checkStateFunctionService();
    }

    /**
     * Maps the shared state to the two panels. No status starts the progress view and hides both
     * panels; activated shows the functions; de-activated shows the packages. Any other value
     * leaves the panels unchanged. The swipe spinner is stopped in every case.
     */
    private void checkStateListPackage() {
        if (FragmentTabMore.state == Constants.STATE_SERVICE_NO_STATUS) {
            progressLoading.start();
            layoutListPackage.setVisibility(View.GONE);
            layoutFunction.setVisibility(View.GONE);
        } else if (FragmentTabMore.state == Constants.STATE_SERVICE_ACTIVATED) {
            progressLoading.stop();
            layoutListPackage.setVisibility(View.GONE);
            layoutFunction.setVisibility(View.VISIBLE);
        } else if (FragmentTabMore.state == Constants.STATE_SERVICE_DE_ACTIVATED) {
            progressLoading.stop();
            layoutListPackage.setVisibility(View.VISIBLE);
            layoutFunction.setVisibility(View.GONE);
        }

        showSwipeRefresh(false);
    }

    /**
     * Draws the seven flags. For each function, registered gives the de-activate label, colour and
     * background and shows its frame; unregistered gives the activate look and hides the frame.
     * For email and forward, the active flag then chooses between the detail row and the add
     * button.
     */
    private void checkStateFunctionService() {
        if (isRegisteredSleep) {
            layoutFrameSleepTime.setVisibility(View.VISIBLE);
            isRequestingByUser = false;
            // silentlySetChecked sets the switch without going through the toggle listener, so
            // drawing the state does not send a new add or delete request.
            switchSleepTime.silentlySetChecked(true);

        } else {
            layoutFrameSleepTime.setVisibility(View.GONE);
            isRequestingByUser = false;
            switchSleepTime.silentlySetChecked(false);
        }
        if (isRegisteredEmail) {
            tvBtnSettingEmail.setText(getResources().getString(R.string.btn_de_active_service));
            tvBtnSettingEmail.setTextColor(getResources().getColor(R.color.btn_de_activate));
            btnSettingEmail.setBackgroundResource(R.drawable.new_btn_de_active_service);
            layoutFrameEmail.setVisibility(View.VISIBLE);
            // Check if email had been de activated or not : add new email or update email
            if (isActiveEmail) {
                layoutEmailDetail.setVisibility(View.VISIBLE);
                btnAddEmail.setVisibility(View.GONE);
            } else {
                layoutEmailDetail.setVisibility(View.GONE);
                btnAddEmail.setVisibility(View.VISIBLE);
            }

        } else {
            tvBtnSettingEmail.setText(getResources().getString(R.string.btn_active_service));
            tvBtnSettingEmail.setTextColor(getResources().getColor(R.color.btn_active));
            btnSettingEmail.setBackgroundResource(R.drawable.new_btn_active_service);
            layoutFrameEmail.setVisibility(View.GONE);
        }
        if (isRegisteredForward) {
            tvBtnSettingForward.setText(getResources().getString(R.string.btn_de_active_service));
            tvBtnSettingForward.setTextColor(getResources().getColor(R.color.btn_de_activate));
            btnSettingForward.setBackgroundResource(R.drawable.new_btn_de_active_service);
            layoutFrameForward.setVisibility(View.VISIBLE);
            if (isActiveForward) {
                layoutForwardDetail.setVisibility(View.VISIBLE);
                btnAddForward.setVisibility(View.GONE);
            } else {
                layoutForwardDetail.setVisibility(View.GONE);
                btnAddForward.setVisibility(View.VISIBLE);
            }
        } else {
            tvBtnSettingForward.setText(getResources().getString(R.string.btn_active_service));
            tvBtnSettingForward.setTextColor(getResources().getColor(R.color.btn_active));
            btnSettingForward.setBackgroundResource(R.drawable.new_btn_active_service);
            layoutFrameForward.setVisibility(View.GONE);
        }
        if (isRegisteredNotifyMe) {
            tvBtnSettingNotifyMe.setText(getResources().getString(R.string.btn_de_active_service));
            tvBtnSettingNotifyMe.setTextColor(getResources().getColor(R.color.btn_de_activate));
            btnSettingNotifyMe.setBackgroundResource(R.drawable.new_btn_de_active_service);
            layoutFrameNotifyMe.setVisibility(View.VISIBLE);
            // The list becomes visible when registered. The unregistered branch hides the whole
            // frame instead, which contains it.
            recyclerListNotifyMe.setVisibility(View.VISIBLE);
        } else {
            tvBtnSettingNotifyMe.setText(getResources().getString(R.string.btn_active_service));
            tvBtnSettingNotifyMe.setTextColor(getResources().getColor(R.color.btn_active));
            btnSettingNotifyMe.setBackgroundResource(R.drawable.new_btn_active_service);
            layoutFrameNotifyMe.setVisibility(View.GONE);
        }
    }

    /**
     * The guide text comes from preferences, with the bundled string as the default when nothing
     * is stored. The dialog's only action is a close button, and the negative label is an empty
     * string.
     */
    private void showDialogGuideActiveForwardNumber() {
        String message = PreferenceUtil.getString(mContext, "prefs_config_forward_guide", getResources().getString(R.string.dialog_introduce_active_forward));
        DialogUtil.showCustomDialog(mContext, "", message, getResources().getString(R.string.dialog_button_close), "", new DialogListener() {
            @Override
            public void onClickPositiveButton() {

            }

            @Override
            public void onClickNegativeButton() {

            }
        });
    }

    /**
     * Opens the 24-hour start picker on the hour and minute of mStartSleepTime. A confirmed choice
     * is not saved; it is passed straight to selectEnd, so cancelling the end picker discards it.
     */
    private void selectStart() {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(mStartSleepTime);
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        if (SSSController.getInstance().checkNetwork()) {
                            // The string is not zero-padded: 07:05 becomes "7:5:00".
                            // TimeUtil.convertSleepStringToDate must accept that form.
                            String time = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
                            Log.d(TAG, "Time selected: " + time);
                            // Get start sleep time and call callback continue select second frame time (end to)
                            if (isSelectedFrom) {
                                isSelectedFrom = false;
                                Date startSleepTime = TimeUtil.convertSleepStringToDate(time);
                                selectEnd(startSleepTime);
                            }
                        }
                    }
                },
                calendarFrom.get(Calendar.HOUR_OF_DAY),
                calendarFrom.get(Calendar.MINUTE),
                true
        );
        tpd.setThemeDark(false);
        tpd.vibrate(false);
        tpd.dismissOnPause(false);
        tpd.enableSeconds(false);
        tpd.setTitle(getResources().getString(R.string.dialog_select_time_from));
        // The flag is set just before show, so a choice made in this dialog is the one that passes
        // the check above.
        isSelectedFrom = true;
        tpd.show(getActivity().getFragmentManager(), "time_picker_start");

    }

    /**
     * Opens the end picker on mEndSleepTime. Confirming sends the given start together with the
     * picked end through setupSleepTime, which stores both only after an OK reply.
     */
    private void selectEnd(final Date startSleepTime) {
        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTime(mEndSleepTime);
        TimePickerDialog tpd = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second) {
                        if (SSSController.getInstance().checkNetwork()) {
                            String time = String.valueOf(hourOfDay) + ":" + String.valueOf(minute) + ":00";
                            Log.d(TAG, "Time selected: " + time);
                            // Got end sleep time, send both times to the server
                            if (isSelectedTo) {
                                isSelectedTo = false;
                                Date endSleepTime = TimeUtil.convertSleepStringToDate(time);
                                // Both dates are turned back into sleep strings, so the request
                                // carries the convertSleepDateToString form and not the unpadded
                                // picker text.
                                setupSleepTime(TimeUtil.convertSleepDateToString(startSleepTime), TimeUtil.convertSleepDateToString(endSleepTime));

                            }
                        }
                    }
                },
                calendarTo.get(Calendar.HOUR_OF_DAY),
                calendarTo.get(Calendar.MINUTE),
                true
        );
        tpd.setThemeDark(false);
        tpd.vibrate(false);
        tpd.dismissOnPause(false);
        tpd.enableSeconds(false);
        tpd.setTitle(getResources().getString(R.string.dialog_select_time_to));
        // Set just before showing, so only this session's first confirmed time sends a request.
        isSelectedTo = true;
        tpd.show(getActivity().getFragmentManager(), "time_picker_finish");
    }

    /**
     * Does the same as selectStart, but with the material library's TimePickerDialog built through
     * a Builder subclass. Its positive action reads the hour and minute, passes the start time on
     * to selectEndTime, and then lets the superclass handle the click.
     */
    private void selectStartTime() {
        Calendar calendarFrom = Calendar.getInstance();
        calendarFrom.setTime(mStartSleepTime);
        builderFrom = new com.rey.material.app.TimePickerDialog.Builder(R.style.Material_App_Dialog_TimePicker_Light, 24, 60) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {

                if (SSSController.getInstance().checkNetwork()) {
                    com.rey.material.app.TimePickerDialog dialog = (com.rey.material.app.TimePickerDialog) fragment.getDialog();
                    // The time string is built without padding, as in selectStart, for example
                    // "22:0:00" for 22:00.
                    String time = String.valueOf(dialog.getHour()) + ":" + String.valueOf(dialog.getMinute()) + ":00";
                    Log.d(TAG, "Time selected: " + time);
                    // Get start sleep time and call callback continue select second frame time (end to)
                    if (isSelectedFrom) {
                        isSelectedFrom = false;
                        Date startSleepTime = TimeUtil.convertSleepStringToDate(time);
                        selectEndTime(startSleepTime);
                    }
                    // The superclass's positive handling is called only inside the network branch,
                    // after the chaining step.
                    super.onPositiveActionClicked(fragment);

                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        }.hour(calendarFrom.get(Calendar.HOUR_OF_DAY)).minute(calendarFrom.get(Calendar.MINUTE));
        builderFrom.positiveAction(getResources().getString(R.string.dialog_button_agree))
                .negativeAction(getResources().getString(R.string.dialog_button_close))
                .title(getResources().getString(R.string.dialog_select_time_from));
        DialogFragment fragment = DialogFragment.newInstance(builderFrom);
        isSelectedFrom = true;
        fragment.show(getFragmentManager(), "dialog_from");

    }


    /**
     * The end-time counterpart of selectStartTime. It opens on mEndSleepTime and sends both times
     * through setupSleepTime, under the same one-shot isSelectedTo flag.
     */
    private void selectEndTime(final Date startTime) {
        Calendar calendarTo = Calendar.getInstance();
        calendarTo.setTime(mEndSleepTime);
        builderTo = new com.rey.material.app.TimePickerDialog.Builder(R.style.Material_App_Dialog_TimePicker_Light, 24, 60) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                if (SSSController.getInstance().checkNetwork()) {
                    com.rey.material.app.TimePickerDialog dialog = (com.rey.material.app.TimePickerDialog) fragment.getDialog();
                    String time = String.valueOf(dialog.getHour()) + ":" + String.valueOf(dialog.getMinute()) + ":00";
                    Log.d(TAG, "Time selected: " + time);
                    // Got end sleep time, send both times to the server
                    if (isSelectedTo) {
                        isSelectedTo = false;
                        Date endSleepTime = TimeUtil.convertSleepStringToDate(time);
                        setupSleepTime(TimeUtil.convertSleepDateToString(startTime), TimeUtil.convertSleepDateToString(endSleepTime));
                    }
                    super.onPositiveActionClicked(fragment);

                }
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }
        }.hour(calendarTo.get(Calendar.HOUR_OF_DAY)).minute(calendarTo.get(Calendar.MINUTE));
        builderTo.positiveAction(getResources().getString(R.string.dialog_button_agree))
                .negativeAction(getResources().getString(R.string.dialog_button_close));
        DialogFragment fragment = DialogFragment.newInstance(builderTo);
        isSelectedTo = true;
        fragment.show(getFragmentManager(), "dialog_to");

    }

    /**
     * Unregisters the receiver registered in initReceiver. Each new view of the fragment registers
     * a fresh receiver in onCreateView, so this must run once per view, with the same mReceiver
     * reference.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
    }
}
