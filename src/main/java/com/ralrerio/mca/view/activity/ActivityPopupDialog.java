/*
 * Shows missed-call pages in a popup that appears over the lock screen. The user swipes among the
 * pages and can call, text, schedule a call back for, or expand the details of the one on screen.
 * onCreate loads the pages from PageCallManager into mListPageCall, then runs initUI, initData,
 * initControl and initReceiver in that order. The pager adapter reads the same list, and the
 * receiver later appends pages to both. pageSelected indexes mListPageCall for the page listener,
 * click handler and checkStatusPage, so list and adapter must stay in the same order.
 */
package com.ralrerio.mca.view.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.PageCallManager;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.receiver.REMOVE_LogReceiver;
import com.ralrerio.mca.util.NotificationUtil;
import com.ralrerio.mca.util.ObjectSerializer;
import com.ralrerio.mca.util.PhoneUtils;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.view.adapter.DialogPopupAdapter;
import com.ralrerio.mca.view.fragment.FragmentDialogCallBackLater;
import com.ralrerio.mca.view.fragment.FragmentDialogMessage;
import com.ralrerio.mca.view.widget.ViewPagerMissCall;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityPopupDialog extends FragmentActivity implements View.OnClickListener {
    private String TAG = ActivityPopupDialog.class.getSimpleName();
    /**
     * Set only by getInstance; nothing in this class reads it otherwise.
     */
    private static ActivityPopupDialog mInstance;
    private RelativeLayout layoutParent;
    private LinearLayout btnClose;
    private RelativeLayout btnCall, btnMessage, btnRemindMe, btnDetail;
    private ImageView imgPageCounting;
    private ViewPagerMissCall viewPager;
    private DialogPopupAdapter newPagerAdapter;
    private Context mContext;
    private TextView tvTitle, tvButtonDetail;
    private FragmentDialogCallBackLater dialogCallBack;
    private FragmentDialogMessage dialogMessage;
    /**
     * Index into mListPageCall of the page on screen. It starts at 0 and is updated only by
     * onPageSelected.
     */
    private int pageSelected = 0;
    private BroadcastReceiver mReceiver;
    /**
     * Whether the detail panel is expanded. It is mirrored into the "prefs_is_show_dialog_detail"
     * preference on every change.
     */
    private boolean isShowingDetail = false;
    private ImageView imgLogo, imgDialogDetail;
    /**
     * Missed-call count shown in the title. It starts from the launch extra and grows by each
     * broadcast's count.
     */
    private int countMissCall = 0;
    /**
     * Shared by four buttons, so a tap on any of them blocks the others for one second, not just
     * itself.
     */
    private long lastClickTime = 0;
    /**
     * Backing list for the pager. Its order must match the adapter's pages because button handlers
     * fetch by pageSelected.
     */
    private ArrayList<PageCallItem> mListPageCall = new ArrayList<PageCallItem>();
    /**
     * Extra key the "get_miss_call_complete" broadcast uses to carry how many new missed calls to
     * add to the title.
     */
    public final static String DIALOG_COUNT_MISS_CALL_KEY = "dialog_count_miss_call_key";
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "Opened Activity Popup Dialog");
        SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_DIALOG, "");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean("show_alert_dialog")) {
                // Lay du lieu trong Database
                ArrayList<PageCallItem> listPage = PageCallManager.getInstance().getCurrentListPageCall();
                if (listPage.size() == 0) {
                    // Vao app
                    startActivity(new Intent(this, ActivityHome.class));
                    // With no stored pages the home screen is opened instead and the popup closes;
                    // no layout, receiver or controls are set up.
                    finish();
                    return;
                }
                Log.d(TAG, "List Page: " + listPage.size() + " item");
                mListPageCall.addAll(listPage);
            }
            // If the bundle lacks "show_alert_dialog", the list stays empty and onCreate returns
            // before setContentView. The activity then has no content, controls or receiver.
            if (mListPageCall.size() == 0) return;

            // Bundle.getInt gives 0 when the extra is absent, so the title would read zero missed
            // calls.
            countMissCall = bundle.getInt("intent_key_1");
            setContentView(R.layout.activity_popup_dialog);
            mContext = this;
            initUI();
            // initData must run before initReceiver, because the receiver adds items to the
            // adapter created in initData.
            initData();
            initControl();
            initReceiver();
            
            // Tints the status and navigation bars transparent.
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setNavigationBarTintResource(R.color.transparent);
            tintManager.setStatusBarTintResource(R.color.transparent);
        }
    }

    private void initUI() {
        layoutParent = (RelativeLayout)findViewById(R.id.layoutPopupDialog);
        btnClose = (LinearLayout)findViewById(R.id.btnDialogClose);
        btnCall = (RelativeLayout)findViewById(R.id.btnDialogCall);
        btnMessage = (RelativeLayout)findViewById(R.id.btnDialogMessage);
        btnRemindMe = (RelativeLayout)findViewById(R.id.btnDialogCallBackLater);
        btnDetail = (RelativeLayout)findViewById(R.id.btnDialogDetail);
        imgPageCounting = (ImageView)findViewById(R.id.imgPageCounting);
        tvTitle = (TextView)findViewById(R.id.dialogTvTitle);
        tvButtonDetail = (TextView)findViewById(R.id.tvDialogButtonDetail);
        imgLogo = (ImageView)findViewById(R.id.dialogImgLogo);
        viewPager = (ViewPagerMissCall)findViewById(R.id.pagerDialogAlert);
        imgDialogDetail = (ImageView)findViewById(R.id.imgDialogDetail);
    }

    /**
     * Fills the popup for its first display: sound, lock-screen window flags, collapsed detail
     * state, title, adapter and page indicator.
     */
    private void initData() {
        NotificationUtil.makeSoundNotification(mContext);
        // Called directly so the window flags are in place even before the system's own callback.
        onAttachedToWindow();
        
        imgDialogDetail.setImageResource(R.drawable.new_ic_popup_detail);
        // Stores the collapsed state (false) so the detail view starts collapsed on each opening.
        PreferenceUtil.setBoolean(mContext, "prefs_is_show_dialog_detail", isShowingDetail);

        // Set content
        tvTitle.setText(getResources().getString(R.string.text_dialog_title_1, countMissCall));
        
        // Set adapter
        newPagerAdapter = new DialogPopupAdapter(mContext, getSupportFragmentManager(), mListPageCall);
        viewPager.setAdapter(newPagerAdapter);
        viewPager.setCurrentItem(pageSelected);
        
        // Set icon status page
        if (mListPageCall.size() == 1) {
            imgPageCounting.setImageDrawable(getResources().getDrawable(R.drawable.icon_1));
        } else if (mListPageCall.size() == 2) {
            imgPageCounting.setImageDrawable(getResources().getDrawable(R.drawable.icon_10));
        } else {
            imgPageCounting.setImageDrawable(getResources().getDrawable(R.drawable.icon_100));
        }
        
        // The listener only marks pages read on a later swipe, so the first page is marked read
        // here.
        PageCallManager.getInstance().updatePageRead(mListPageCall.get(0), true);
    }

    private void initControl() {
        btnCall.setOnClickListener(this);
        btnMessage.setOnClickListener(this);
        btnRemindMe.setOnClickListener(this);
        btnDetail.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        imgLogo.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int index) {
                pageSelected = index;
                
                // Mark the selected page as read
                PageCallManager.getInstance().updatePageRead(mListPageCall.get(pageSelected), true);
                checkStatusPage();
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            
            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }
    
    /**
     * Listens for "get_miss_call_complete" while the popup is open and appends the newly fetched
     * pages.
     */
    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("get_miss_call_complete")) {
                    ArrayList<PageCallItem> listUpdate = PageCallManager.getInstance().getCurrentListPageCall();
                    // Adds to both the list and the adapter in the same order, so index i still
                    // means the same call in both.
                    mListPageCall.addAll(listUpdate);
                    for (PageCallItem item : listUpdate) {
                        newPagerAdapter.add(item);
                    }
                    
                    NotificationUtil.makeSoundNotification(context);
                    
                    // Set icon status page
                    checkStatusPage();
                    // A missing extra yields 0, which leaves the title count unchanged.
                    int missCall = intent.getIntExtra(ActivityPopupDialog.DIALOG_COUNT_MISS_CALL_KEY, 0);
                    refreshCountTitle(missCall);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("get_miss_call_complete");
        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        FragmentManager fm = getSupportFragmentManager();
        switch (v.getId()) {
            case R.id.btnDialogClose:
                // Debounce: if Call was tapped at 5000 ms of uptime, a Close at 5600 ms is ignored
                // (600 < 1000).
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_DIALOG_CLOSE, "");
                
                // Clears the manager's current pages before broadcasting, so listeners that reload
                // see the reset state.
                PageCallManager.getInstance().resetCurrentListPageCall();
                mContext.sendBroadcast(new Intent("action_refresh_list_miss_call"));
                finish();
                break;

            case R.id.btnDialogCall:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_DIALOG_CALL, "");
                // Uses the page on screen, not the first page, so the number follows the user's
                // swipes.
                String phoneNumber = mListPageCall.get(pageSelected).getPhoneNumber();
                Log.d(TAG, "Dialed GSM: " + phoneNumber);
                PhoneUtils.dialPhoneNumber(mContext, phoneNumber);
                break;
            case R.id.btnDialogMessage:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_DIALOG_MESSAGE, "");
                // Swaps the leading default country code for "0". The code's length is dropped
                // from the front, so a stored number of that code plus "912" becomes "0912".
                PhoneUtils.sendSMS(mContext, "0" + mListPageCall.get(pageSelected).getPhoneNumber().substring(Constants.COUNTRY_CODE_DEFAULT.length()));
                break;
            case R.id.btnDialogCallBackLater:
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_DIALOG_CALL_BACK, "");
                // One fragment instance is kept and reused across taps.
                if (dialogCallBack == null) {
                    dialogCallBack = new FragmentDialogCallBackLater();
                }
                // Skips showing when the dialog is already on screen.
                if (!dialogCallBack.isVisible()) {
                    Bundle args = new Bundle();
                    // Stays empty if serialization throws, and the empty string is then passed on
                    // as the argument.
                    String serializedPage = "";
                    try {
                        serializedPage = ObjectSerializer.serialize(mListPageCall.get(pageSelected));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    args.putString("dialog_call_back_key", serializedPage);
                    dialogCallBack.setArguments(args);
                    dialogCallBack.show(fm, "dialog_call_back");
                }
                break;
            // Not debounced: each tap flips between expanded and collapsed text, icon and stored
            // preference.
            case R.id.btnDialogDetail:
                if (!isShowingDetail) {
                    SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_DIALOG_DETAIL_EXTEND, "");
                    tvButtonDetail.setText(getResources().getString(R.string.btn_dialog_detail_collapse));
                    imgDialogDetail.setImageResource(R.drawable.new_ic_popup_collapse);
                    isShowingDetail = true;
                    PreferenceUtil.setBoolean(mContext, "prefs_is_show_dialog_detail", isShowingDetail);
                } else {
                    SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_DIALOG_DETAIL_COLLAPSE, "");
                    tvButtonDetail.setText(getResources().getString(R.string.btn_dialog_detail_detail));
                    imgDialogDetail.setImageResource(R.drawable.new_ic_popup_detail);
                    isShowingDetail = false;
                    PreferenceUtil.setBoolean(mContext, "prefs_is_show_dialog_detail", isShowingDetail);
                }

                // Sent after the preference is written, so receivers reading it see the new state.
                mContext.sendBroadcast(new Intent("action_show_hide_dialog_detail"));
                break;
        }
    }

    /**
     * Picks the page indicator from the list size and pageSelected. For example, with 5 pages,
     * index 0 gives icon_100, index 4 gives icon_001 and indexes 1 to 3 give icon_010.
     */
    private void checkStatusPage() {
        // Set icon status page
        if (mListPageCall.size() == 1) {
            imgPageCounting.setImageDrawable(getResources().getDrawable(R.drawable.icon_1));
        } else if (mListPageCall.size() == 2) {
            if (pageSelected == 0) {
                imgPageCounting.setImageDrawable(getResources().getDrawable(R.drawable.icon_10));
            } else {
                imgPageCounting.setImageDrawable(getResources().getDrawable(R.drawable.icon_01));
            }
        } else {
            if (pageSelected == 0) {
                imgPageCounting.setImageDrawable(getResources().getDrawable(R.drawable.icon_100));
            } else if (pageSelected == mListPageCall.size() - 1) {
                imgPageCounting.setImageDrawable(getResources().getDrawable(R.drawable.icon_001));
            } else {
                imgPageCounting.setImageDrawable(getResources().getDrawable(R.drawable.icon_010));
            }
        }
    }
    
    /**
     * Adds to the running total rather than replacing it. For example, 2 at launch plus a
     * broadcast of 3 makes the title show 5.
     */
    private void refreshCountTitle(int count) {
        countMissCall += count;
        tvTitle.setText(getResources().getString(R.string.text_dialog_title_1, countMissCall));
    }

    @Override
    public void onAttachedToWindow() {
        // Lets the popup show over the lock screen, dismiss the keyguard, and turn the screen on
        // and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    }

    public static ActivityPopupDialog getInstance() {
        if (mInstance == null) {
            mInstance = new ActivityPopupDialog();
        }
        return mInstance;
    }

    @Override
    public void onBackPressed() {}

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        // The receiver is only registered when there were pages to show
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }
}
