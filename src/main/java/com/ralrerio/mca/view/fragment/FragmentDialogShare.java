/*
 * Offers sharing the app through SMS or Facebook, using share text read from preferences with a
 * string resource as fallback. onCreateView styles the dialog, logs that the share screen opened,
 * binds three buttons and registers the fragment itself as their single click listener. onClick
 * throttles taps to one per second across all three buttons, logs a per-button event, runs the
 * matching share helper and dismisses. For Facebook, an installed app that accepts plain-text
 * ACTION_SEND is targeted directly; otherwise FacebookFacade is authorized and used to publish
 * before the same intent is started.
 */
package com.ralrerio.mca.view.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.receiver.REMOVE_LogReceiver;
import com.ralrerio.mca.util.PreferenceUtil;
import com.nostra13.socialsharing.facebook.FacebookFacade;

import java.util.List;

public class FragmentDialogShare extends DialogFragment implements View.OnClickListener {

    private static final String TAG = FragmentDialogShare.class.getSimpleName();

    private Context mContext;

    private View view;
    private Dialog dialogShare;

    private LinearLayout btnSms;
    private LinearLayout btnFacebook;
    private LinearLayout btnClose;

    /**
     * One stamp serves all three buttons, so e.g. Close tapped 400 ms after Facebook is ignored.
     */
    private long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dialog_share, container, false);

        dialogShare = getDialog();
        dialogShare.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogShare.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogShare.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogShare.setCanceledOnTouchOutside(false);

        mContext = getActivity();

        // Runs on each view creation, that is, each time the dialog is shown or recreated.
        SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_HOME_SHARE, "");

        initUI();
        initData();
        initControl();

        return view;
    }

    private void initUI() {
        btnClose = (LinearLayout) view.findViewById(R.id.btnDialogShareClose);
        btnFacebook = (LinearLayout) view.findViewById(R.id.btnShareFacebook);
        btnSms = (LinearLayout) view.findViewById(R.id.btnShareSMS);
    }

    private void initData() {
    }

    private void initControl() {
        btnClose.setOnClickListener(this);
        btnFacebook.setOnClickListener(this);
        btnSms.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps less than 1000 ms after the last accepted tap are dropped before the switch, so no
        // event is logged for them.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        switch (v.getId()) {
            case R.id.btnDialogShareClose:
                SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_HOME_SHARE_CLOSE, "");
                dialogShare.dismiss();
                break;
            case R.id.btnShareFacebook:
                SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_HOME_SHARE_FACEBOOK, "");
                shareOnFacebookApp();
                dialogShare.dismiss();
                break;
            case R.id.btnShareSMS:
                SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_HOME_SHARE_SMS, "");
                shareSms();
                dialogShare.dismiss();
                break;
            default:
                break;
        }
    }

    private void shareOnFacebookApp() {
        Log.d(TAG, "Share facebook");

        // Falls back to the resource text when no "prefs_config_share_facebook" value is stored.
        String text = PreferenceUtil.getString(mContext,
                "prefs_config_share_facebook",
                getResources().getString(R.string.text_share_facebook));
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);

        boolean facebookAppFound = false;
        // Lists every activity that can take a plain-text ACTION_SEND, with no extra query flags.
        List<ResolveInfo> matches = mContext.getPackageManager().queryIntentActivities(shareIntent, 0);

        for (ResolveInfo info : matches) {
            // The first handler whose lowercased package starts with "com.facebook.katana" wins;
            // setPackage then routes the intent straight to it, skipping other apps.
            if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                shareIntent.setPackage(info.activityInfo.packageName);
                facebookAppFound = true;
                break;
            }
        }
        // With no such app, FacebookFacade asks for authorization when needed and publishes the
        // text with fixed caption, link and picture arguments.
        if (!facebookAppFound) {
            FacebookFacade facebook = new FacebookFacade(getActivity(), "FACEBOOK_APP_ID");

            if (!facebook.isAuthorized())
                facebook.authorize();

            facebook.publishMessage("hehe", "Chia se ung dung ra hay nay",
                    "https://www.google.com", text,
                    "http://.......facebook-android-logo-1.jpg");
        }

        // Started in both cases; without a package set, the system resolves it among all matching
        // apps.
        startActivity(shareIntent);
        dialogShare.dismiss();
    }

    private void shareSms(){
        Log.d(TAG, "Share sms");
        String smsBody = PreferenceUtil.getString(mContext,
                "prefs_config_share_sms",
                getResources().getString(R.string.text_share_sms));

        // ACTION_VIEW with the "vnd.android-dir/mms-sms" type opens the messaging app, prefilled
        // from the "sms_body" extra. Where no app handles that type, the tap does nothing.
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", smsBody);
        sendIntent.setType("vnd.android-dir/mms-sms");
        // A missing handler is caught and only printed; onClick still dismisses the dialog
        // afterwards.
        try {
            startActivity(sendIntent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Authorizes through FacebookFacade when needed, then publishes one fixed message.
     */
    private void shareOnFacebookApi() {
        FacebookFacade facebook = new FacebookFacade(getActivity(), "FACEBOOK_API_APP_ID");

        if (!facebook.isAuthorized())
            facebook.authorize();

        facebook.publishMessage("This is great App!");
    }

    /**
     * Does nothing unless the package has a launch intent; then it sends title and text as
     * ACTION_SEND extras straight to that package, started from the given context.
     */
    private void shareOnSocial(Context context, String packageName, String title, String content) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setPackage(packageName);
            sendIntent.putExtra(Intent.EXTRA_TITLE, title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, content);
            context.startActivity(sendIntent);
        }
    }
}
