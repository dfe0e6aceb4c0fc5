/*
 * Welcome screen that, once tapped, asks for runtime permissions and then moves on to phone-number
 * entry. onCreate runs initUI, initData and initControl in that order, and initControl needs the
 * layout that initUI looks up. On Android 6.0 and later a tap goes through requestPermission; on
 * older versions it goes straight to doGetMsisdn. After the system permission dialog,
 * onRequestPermissionsResult also ends in doGetMsisdn. doGetMsisdn either asks ElcController for
 * the number over mobile data or skips that call, and both branches start ActivityInputPhoneNumber
 * with the number, or an empty string, under "intent_key_1".
 */
package com.ralrerio.mca.view.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.task.getMsisdn.ResponseGetMsisdn;
import com.lordetor.sdk.util.NetworkUtil;
import com.lordetor.sdk.util.PermissionUtil;
import com.ralrerio.mca.R;
import com.ralrerio.mca.listener.DialogListener;
import com.ralrerio.mca.util.DialogUtil;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ProgressDialogUtil;
import com.ralrerio.mca.view.fragment.FragmentWelcomePage1;
import com.ralrerio.mca.view.fragment.FragmentWelcomePage2;
import com.ralrerio.mca.view.fragment.FragmentWelcomePage3;

import java.util.ArrayList;
import java.util.List;

public class ActivityWelcome extends FragmentActivity {

    private static String TAG = ActivityWelcome.class.getSimpleName();

    private Context mContext;

    private BroadcastReceiver mReceiver;

    private final int MY_PERMISSIONS_REQUEST_SMS = 1;
    private final int MY_PERMISSIONS_REQUEST_CONTACT = 2;
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to this
     * code.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 0;

    private LinearLayout layoutWelcome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // mContext is set before initUI because the preference lookup and the later permission and
        // network checks all read it.
        this.mContext = this;

        Log.d(TAG, "OPEN ACTIVITY WELCOME");

        initUI();
        initData();
        initControl();
    }

    private void initUI() {
        // When "prefs_is_registered" is true, ActivityHome is started and this activity finishes;
        // the rest of onCreate still runs.
        if (PreferenceUtil.getBoolean(mContext, "prefs_is_registered")) {
            Intent i = new Intent(this, ActivityHome.class);
            startActivity(i);
            finish();
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // This must be found here before initControl attaches the tap handler; a layout without
        // this id would leave it null and make initControl fail.
        layoutWelcome = (LinearLayout) findViewById(R.id.layoutWelcome);

    }

    private void initData() {

    }

    private void initControl() {
        layoutWelcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runtime permissions exist only from API 23, so older devices go straight to
                // fetching the number.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermission();
                } else {
                    doGetMsisdn();
                }
            }
        });
    }

    @TargetApi(23)
    private void requestPermission() {
        List<String> listPermissionsNeeded = new ArrayList<String>();
        // permissionsList collects each of the three permissions that is not yet granted, and it
        // alone decides whether the system dialog is shown.
        List<String> permissionsList = new ArrayList<String>();

        if (!addPermission(permissionsList, Manifest.permission.READ_SMS)) {
            listPermissionsNeeded.add("READ_SMS");
        }
        if (!addPermission(permissionsList, Manifest.permission.RECEIVE_SMS)) {
            listPermissionsNeeded.add("RECEIVE_SMS");
        }
        if (!addPermission(permissionsList, Manifest.permission.READ_CONTACTS)) {
            listPermissionsNeeded.add("READ_CONTACTS");
        }

        // If any of the three is missing, one combined dialog is shown and the flow resumes in
        // onRequestPermissionsResult; when all are granted, the number is fetched at once.
        if (permissionsList.size() > 0) {
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        } else {
            doGetMsisdn();
        }
    }

    @TargetApi(23)
    private boolean addPermission(List<String> permissionsList, String permission) {
        // Adds the permission to the list whenever it is not granted. Returns false only when it
        // is missing and no rationale is due; a granted permission, or a missing one that still
        // warrants a rationale, gives true.
        if (!PermissionUtil.checkSelfPermission(mContext, permission)) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // For this request code it proceeds to doGetMsisdn whatever grantResults hold, so a denied
        // permission still leads on to the next screen.
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                doGetMsisdn();
                break;
        }
    }

    private void doGetMsisdn() {
        // The number is requested through ElcController only when mobile data is enabled;
        // otherwise the next screen opens at once.
        if (NetworkUtil.isEnableMobileNetwork(mContext)) {
            Log.e(TAG, "Mobile data is on");

            // start gọi handler get msisdn

            final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);

            // The progress dialog shown just above is dismissed only inside onResult, so it stays
            // up until the controller answers.
            ElcController.getInstance().getMsisdn(mContext, new TaskListener() {
                @Override
                public void onResult(Object result) {
                    dialog.dismiss();

                    // The result is cast without a type check, so the controller must deliver a
                    // ResponseGetMsisdn here; its number goes to the next screen under the same
                    // key the other branch uses.
                    ResponseGetMsisdn response = (ResponseGetMsisdn) result;

                    Intent intent = new Intent(ActivityWelcome.this, ActivityInputPhoneNumber.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("intent_key_1", response.getMsisdn());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        } else {
            Log.e(TAG, "Mobile data is off");

            // chuyển trang luôn và không cần handler

            Intent intent = new Intent(this, ActivityInputPhoneNumber.class);
            // This uses the same key as the mobile-data branch, with an empty string, so the next
            // screen always finds the extra.
            Bundle bundle = new Bundle();
            bundle.putString("intent_key_1", "");
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void initReceiver() {
    }

    private void showDialogErrorNetwork() {
        DialogUtil.showDialog(mContext, DialogUtil.KEY_DIALOG_ERROR_NETWORK, null, true, new DialogListener() {
            @Override
            public void onClickPositiveButton() {
                // The positive button opens the system Wi-Fi settings; the negative button adds
                // nothing beyond the dialog's own handling.
                Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }

            @Override
            public void onClickNegativeButton() {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen instead of finishing, so this activity stays in
        // its task.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Supplies the three welcome pages: getCount is 3, and any position other than 0, 1 or 2 falls
     * back to the third page.
     */
    private class MyPagerAdapter extends FragmentPagerAdapter {
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int pos) {
            switch (pos) {

                case 0:
                    return FragmentWelcomePage1.newInstance("FirstFragment");

                case 1:
                    return FragmentWelcomePage2.newInstance("SecondFragment");

                case 2:
                    return FragmentWelcomePage3.newInstance("ThirdFragment");

                default:
                    return FragmentWelcomePage3.newInstance("ThirdFragment");

            }

        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    //lấy statusBarHeight
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension; an id of 0 means it was not
        // found, and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


}
