/*
 * Collects the user's phone number and sends it for activation before moving on to
 * ActivityInputCode. The number is prefilled from the launching intent or, below Android M, from
 * ElcController's device info. onCreate runs initUI, initData and initControl in that order: views
 * are found before data fills them, and listeners are attached last. The Continue button, the IME
 * confirm action and IME_NULL all call activate, which debounces repeat calls, starts GCM
 * registration if needed, and then either calls executeActivate or opens the code screen directly.
 * executeActivate shows a progress dialog and maps the response code to a field error, a toast or
 * navigation.
 */
package com.ralrerio.mca.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.ResponseCodeListener;
import com.lordetor.sdk.model.DeviceInfo;
import com.google.android.gcm.GCMRegistrar;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ProgressDialogUtil;
import com.ralrerio.mca.util.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ActivityInputPhoneNumber extends ActionBarActivity{

    private static final String TAG = ActivityInputPhoneNumber.class.getSimpleName();

    private Context mContext;
    private Button btnContinue;
    private MaterialEditText edtPhoneNumber;
    private BroadcastReceiver mReceiver;
    private ScrollView layoutInputPhoneNumber;
    /**
     * Time in milliseconds of the last accepted activate call; starting at 0 lets the first call
     * through, since the current clock is far past 1000 ms.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = ActivityInputPhoneNumber.this;
        setContentView(R.layout.activity_input_phone_number);
        Log.d(TAG, "OPEN ACTIVITY INPUT PHONE NUMBER");
        // Translucent status and navigation bars let content draw behind them; initUI tints both
        // bars and pads the form below the status bar under the same KitKat check.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        initUI();
        initData();
        // initControl runs after initData, so the setText calls in initData fire no TextWatcher,
        // and the button states chosen there hold until the user edits the field.
        initControl();
    }

    private void initUI(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.title_activity_input_phone_number));

        layoutInputPhoneNumber = (ScrollView) findViewById(R.id.layoutInputPhoneNumber);
        edtPhoneNumber = (MaterialEditText) findViewById(R.id.edtInputPhoneNumber);
        btnContinue = (Button) findViewById(R.id.btnInputContinue);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setNavigationBarTintResource(R.color.background_status_bar_home);
        tintManager.setStatusBarTintResource(R.color.background_status_bar_home);
        // Top padding equal to the status bar height keeps the form out from under the translucent
        // status bar; below KitKat the bar is not translucent, so no padding is added.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutInputPhoneNumber.setPadding(0, getStatusBarHeight(), 0, 0);
        }
    }

    private void initData(){
        edtPhoneNumber.setMaxWidth(Constants.MAX_LENGTH_PHONE);

        // Only an intent with extras changes the field or the button; without extras both keep
        // their layout defaults.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            String msisdn = bundle.getString("intent_key_1");
            // A non-empty number from the caller is passed through ContactManager.getValidNumber
            // before display. An empty one falls back to the device's own number, but only below
            // Android M; on M and above the field stays empty and the button keeps its layout
            // state.
            if(msisdn.length() != 0){
                edtPhoneNumber.setText(ContactManager.getValidNumber(msisdn));
                btnContinue.setEnabled(true);
            }else{
                if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                    DeviceInfo deviceInfo = ElcController.getInstance().getDeviceInfo(mContext);
                    String phone = deviceInfo.getPhoneNumber();
                    // A null or empty device number leaves the button disabled until typing
                    // reaches MIN_LENGTH_PHONE characters.
                    if(phone != null) {
                        if (phone.length() != 0){
                            edtPhoneNumber.setText(phone);
                            btnContinue.setEnabled(true);
                        }else{
                            btnContinue.setEnabled(false);
                        }
                    }else{
                        btnContinue.setEnabled(false);
                    }
                }
            }
        }

        // The keyboard is forced visible only when the field actually takes focus.
        if(edtPhoneNumber.requestFocus()){
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    private void initControl() {
        edtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluated on every edit: the button enables once the text reaches
                // MIN_LENGTH_PHONE characters and disables again if deletions drop it below,
                // whatever the characters are.
                if(s.toString().length() >= Constants.MIN_LENGTH_PHONE){
                    btnContinue.setEnabled(true);
                }else{
                    btnContinue.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        edtPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Handles both the custom confirmPhoneNumber IME action and IME_NULL; returning
                // true consumes the event, and any other action goes to the default handling.
                if (id == R.id.confirmPhoneNumber || id == EditorInfo.IME_NULL) {
                    activate();
                    return true;
                }
                return false;
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate();
            }
        });

        layoutInputPhoneNumber.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View view, MotionEvent motionEvent){
                hideSoftKeyboard();
                // Returning false leaves the touch to the ScrollView, which still scrolls.
                return false;
            }
        });
    }

    private void activate(){
        // A call within 1000 ms of the last accepted one is dropped; for example, calls at t=5000
        // and t=5400 run only the first. The timestamp is stored before the empty check, so a call
        // rejected for empty input still blocks a retry for one second.
        if (System.currentTimeMillis() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = System.currentTimeMillis();

        final String phoneNumber;
        String typedNumber = edtPhoneNumber.getText().toString();
        if(typedNumber.length() == 0){
            edtPhoneNumber.setError(getResources().getString(R.string.error_field_required));
            return;
        }
        // The stored account id is compared with the value returned by getValidNumber, not with
        // the raw text.
        phoneNumber = ContactManager.getValidNumber(edtPhoneNumber.getText().toString());
        String oldPhoneNumber = ElcController.getInstance().getAccountId(mContext);
        // Without network the method returns without any message; executeActivate repeats the same
        // check.
        if(SSSController.getInstance().checkNetwork()){
            // GCM registration is started whenever getRegistrationId returns an empty string. It
            // is not awaited before the activation request.
            if(GCMRegistrar.getRegistrationId(mContext).equals("")){
                GCMRegistrar.register(mContext, Constants.PROJECT_NUMBER);
            }
            // A new number is saved as the account id before the request. For an unchanged number,
            // the prefs_is_hiding_get_otp_code flag decides: when it is true, no request is sent
            // and the code screen opens directly; otherwise the number is saved again and the
            // request is resent.
            if(!phoneNumber.equals(oldPhoneNumber)) {
                ElcController.getInstance().setAccountId(mContext, phoneNumber);
                executeActivate(phoneNumber);
            }else{
                boolean isHidingGetCode = PreferenceUtil.getBoolean(mContext, "prefs_is_hiding_get_otp_code");
                if(isHidingGetCode) {
                    openActivityInputCode();
                }else{
                    ElcController.getInstance().setAccountId(mContext, phoneNumber);
                    executeActivate(phoneNumber);
                }
            }
        }
    }

    private void executeActivate(final String phoneNumber){
        if(SSSController.getInstance().checkNetwork()){
            final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_checking_phone_number), false);
            ElcController.getInstance().activate(mContext, phoneNumber, null, new ResponseCodeListener() {
                @Override
                public void onResultCode(int responseCode) {
                    // The dialog is dismissed before any code is handled, so every outcome,
                    // including unknown codes, clears it.
                    dialog.dismiss();
                    // Only 0 moves on to the code screen. 1 and 101 mark the field with an error
                    // so the user can correct it, -1111 and -1 get their own toasts, and any other
                    // code gets a generic toast.
                    switch (responseCode) {
                        case 0:
                            openActivityInputCode();
                            break;
                        case 1:
                            edtPhoneNumber.setError(getResources().getString(R.string.error_wrong_phone_number));
                            break;
                        case 101:
                            edtPhoneNumber.setError(getResources().getString(R.string.error_not_ralrerio_phone_number));
                            break;
                        case -1111:
                            ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                            break;
                        case -1:
                            ToastUtil.makeToast(getResources().getString(R.string.toast_server_error));
                            break;
                        default:
                            ToastUtil.makeToast(getResources().getString(R.string.toast_other_error));
                            break;
                    }
                }
            });
        }
    }

    //Hides the soft keyboard
    public void hideSoftKeyboard() {
        // The window token comes from the focused view, so when nothing has focus there is nothing
        // to hide.
        if(getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    //Shows the soft keyboard
    public void showSoftKeyboard(){
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInputFromWindow(edtPhoneNumber.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    private void openActivityInputCode(){
        Intent i = new Intent(this, ActivityInputCode.class);
        startActivity(i);
        // Sets the forward transition; onBackPressed uses the slide_in_right/slide_out_right pair
        // for the reverse.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The action bar's up arrow, enabled in initUI, behaves like the back key, including
            // its transition.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Called after super so that the finishing activity exits with the right-hand slide pair.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform dimen by name; getIdentifier returns 0 when it is absent, so the
        // height stays 0 and no padding is added.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
