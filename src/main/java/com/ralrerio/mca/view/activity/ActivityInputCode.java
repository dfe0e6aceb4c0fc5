/*
 * Drives the one-time-code step of account activation: it shows the account number taken from the
 * SDK, runs a countdown before a new code may be requested, and sends the typed or SMS-delivered
 * code for checking. A button press, the keyboard action or a local broadcast carrying the code
 * all lead to activateWithCode. On success, that call chains login, the remote config fetch, an
 * optional service config and notification registration, the account profile fetch and the move to
 * the home screen. The shared lastClickTime field debounces user triggers. The stored
 * prefs_is_hiding_get_otp_code flag, together with taskCountDown, tracks whether the resend
 * countdown is running. onCreate binds the views before data fills them, and the receiver it
 * registers is removed in onDestroy.
 */
package com.ralrerio.mca.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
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
import com.lordetor.sdk.callback.ConfigListener;
import com.lordetor.sdk.callback.GetAccountInfoListener;
import com.lordetor.sdk.callback.LoginListener;
import com.lordetor.sdk.callback.ResponseCodeListener;
import com.lordetor.sdk.model.AccountInfo;
import com.lordetor.sdk.model.UserFacebookInfo;
import com.lordetor.sdk.task.config.ConfigInfo;
import com.lordetor.sdk.task.config.ResponseReqGetConfig;
import com.lordetor.sdk.util.AsyncTaskTools;
import com.lordetor.sdk.util.PermissionUtil;
import com.google.android.gcm.GCMRegistrar;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.listener.DialogListener;
import com.ralrerio.mca.listener.McaConfigListener;
import com.ralrerio.mca.task.getMcaConfig.MCAConfigInfo;
import com.ralrerio.mca.util.DialogUtil;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ProgressDialogUtil;
import com.ralrerio.mca.util.SmsUtil;
import com.ralrerio.mca.util.TimeUtil;
import com.ralrerio.mca.util.ToastUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ActivityInputCode extends ActionBarActivity {
    private static final String TAG = ActivityInputCode.class.getSimpleName();
    public static ActivityInputCode mInstance;

    /**
     * Set to this in onCreate; used as the Context for SDK, preference and broadcast calls,
     * including from the SDK and AsyncTask callbacks.
     */
    private Context mContext;
    private BroadcastReceiver mReceiver;

    private ScrollView layoutInputCode;
    private MaterialEditText edtPhoneNumber;
    private MaterialEditText edtConfirmCode;
    private Button btnConfirm;
    private Button btnGetCode;
    private TextView tvCountDown;

    /**
     * Full account id as the SDK returns it, country code included. It is sent unchanged to
     * activate and activateWithCode, while the phone field shows only a reformatted copy.
     */
    private String phoneNumber;

    /**
     * The countdown now running, or the last one started. hideButtonSendCode replaces it on every
     * call. It is cancelled only when the prefs_is_hiding_get_otp_code flag says a countdown is
     * still under way.
     */
    private AsyncTask<Void, Integer, Void> taskCountDown;

    /**
     * Elapsed-realtime stamp of the last accepted tap or editor action. The confirm button, the
     * resend button and the keyboard action all share it, so any one of them blocks all three for
     * one second.
     */
    private long lastClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_code);
        mContext = this;
        Log.d(TAG, "OPEN ACTIVITY INPUT CODE");
        // Translucent bars let content draw under the status and navigation bars. initUI then
        // tints them and pads the scroll view so the form is not hidden under the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        // Order matters: initUI binds the views that initData and initControl use, and the
        // receiver is registered last, once the code field and the handlers exist.
        initUI();
        initData();
        initControl();
        initReceiver();
    }

    private void initUI() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.title_activity_input_code));

        layoutInputCode = (ScrollView) findViewById(R.id.layoutInputCode);
        edtPhoneNumber = (MaterialEditText) findViewById(R.id.edtInputCodeInputPhoneNumber);
        edtConfirmCode = (MaterialEditText) findViewById(R.id.edtInputCodeInputCode);
        btnConfirm = (Button) findViewById(R.id.btnInputCodeConfirm);
        btnGetCode = (Button) findViewById(R.id.btnInputCodeGetCode);
        tvCountDown = (TextView) findViewById(R.id.tvInputCodeAlert);

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setNavigationBarTintResource(R.color.background_status_bar_home);
        tintManager.setStatusBarTintResource(R.color.background_status_bar_home);
        // Only on API 19 and up did onCreate make the status bar translucent, so only there is a
        // top padding of the status bar height needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutInputCode.setPadding(0, getStatusBarHeight(), 0, 0);
        }
        // OR-ing keeps the existing paint flags and adds an underline, so the resend button reads
        // like a link.
        btnGetCode.setPaintFlags(btnGetCode.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * Starts in the waiting state: confirm is disabled until a code is typed, and resend is hidden
     * while the countdown text shows. hideButtonSendCode at the end starts the first countdown.
     */
    private void initData() {
        btnConfirm.setEnabled(false);
        btnGetCode.setVisibility(View.GONE);
        tvCountDown.setVisibility(View.VISIBLE);
        edtConfirmCode.setFocusable(true);

        // The id must be non-null and at least as long as Constants.COUNTRY_CODE_DEFAULT for the
        // substring below. Exactly that many leading characters are dropped without checking them,
        // and the literal prefix goes in their place. For example, with a two-character constant,
        // an 11-character id shows its last 9 characters after the prefix.
        phoneNumber = ElcController.getInstance().getAccountId(mContext);

        //Format phone number to display edittext
        edtPhoneNumber.setText("(+84)" + phoneNumber.substring(Constants.COUNTRY_CODE_DEFAULT.length()));

        // The keyboard is asked to appear only if the code field actually took focus.
        if (edtConfirmCode.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        hideButtonSendCode();
    }

    private void initControl() {
        // Confirm is enabled once the code has at least five characters: four leave it disabled
        // and the fifth enables it. Any later clearing of the field disables it again.
        edtConfirmCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String code = s.toString();
                if (code.length() >= 5) {
                    btnConfirm.setEnabled(true);
                } else {
                    btnConfirm.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The custom IME action R.id.confirmOtp, or IME_NULL (which the Enter key reports),
        // submits the code. Returning false for other actions leaves them to the default handling.
        edtConfirmCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                if (id == R.id.confirmOtp || id == EditorInfo.IME_NULL) {
                    // One-second guard: with lastClickTime at 5000 ms, an action at 5600 ms (600 <
                    // 1000) is dropped and returns false, while one at 6100 ms is accepted and
                    // restamps the time.
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return handled;
                    } else {
                        lastClickTime = SystemClock.elapsedRealtime();
                    }
                    activateWithCode();
                    handled = true;
                }
                return handled;
            }
        });

        // Resend goes through the same one-second guard as confirm and shares its timestamp.
        btnGetCode.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                }
                activate();
            }
        });

        // A tap within a second of any other accepted trigger is ignored.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                } else {
                    lastClickTime = SystemClock.elapsedRealtime();
                }
                activateWithCode();
            }
        });

        // Any touch on the scroll area hides the keyboard. Returning false lets the scroll view
        // still handle the touch.
        layoutInputCode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });


    }

    private void initReceiver() {
        // The code in extra intent_key_1 is written into the field, which enables confirm through
        // the watcher when it is long enough. It is then sent for checking at once, without the
        // lastClickTime guard.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_sms_otp_code")) {
                    String otp = intent.getExtras().getString("intent_key_1");
                    edtConfirmCode.setText(otp);
                    activateWithCode();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("action_sms_otp_code");
        // A local broadcast (SmsUtil.parseSmsOTP): no other app can send a code here
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    /**
     * activate account sdk
     */
    private void activate() {
        // Without network this method does nothing. The non-cancelable progress dialog is
        // dismissed first for every result. Code 0 restarts the countdown, -1111 and -1 show
        // toasts, and any other code just closes the dialog.
        if (SSSController.getInstance().checkNetwork()) {
            final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_resend_code), false);
            ElcController.getInstance().activate(mContext, phoneNumber, null, new ResponseCodeListener() {
                @Override
                public void onResultCode(int code) {
                    dialog.dismiss();
                    switch (code) {
                        case -1111:
                            ToastUtil.makeToast(getResources().getString(R.string.toast_other_error));
                            break;
                        case -1:
                            ToastUtil.makeToast(getResources().getString(R.string.toast_server_error));
                            break;
                        case 0:
                            hideButtonSendCode();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * check code sent user for sdk
     */
    private void activateWithCode() {
        // An empty field only gets the required-field error. The five-character minimum is
        // enforced only on the confirm button, so the editor action or the broadcast can send a
        // shorter code as is.
        if (SSSController.getInstance().checkNetwork()) {
            String otpCode = edtConfirmCode.getText().toString();
            if (otpCode.length() == 0) {
                edtConfirmCode.setError(getResources().getString(R.string.error_field_required));
            } else {
                hideSoftKeyboard();
                final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_checking_otp_code), false);
                // Result codes map to outcomes: 0 continues to login, 2 opens the
                // expired-activation dialog, 3 marks the field as wrong and 4 opens the
                // out-of-confirmation dialog. -1111, -1 and every other code only show a toast.
                ElcController.getInstance().activateWithCode(mContext, phoneNumber, otpCode, new ResponseCodeListener() {
                    @Override
                    public void onResultCode(int code) {
                        dialog.dismiss();
                        switch (code) {
                            case -1111:
                                ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                                break;
                            case -1:
                                ToastUtil.makeToast(getResources().getString(R.string.toast_server_error));
                                break;
                            case 0:
                                login();
                                break;
                            case 2:
                                showInfoTimeOutActivationId();
                                break;
                            case 3:
                                showInfoWrongCode();
                                break;
                            case 4:
                                showInfoOutOfConfirmation();
                                break;
                            default:
                                ToastUtil.makeToast(getResources().getString(R.string.toast_other_error));
                                break;
                        }
                    }
                });
            }
        }
    }


    /**
     * Two SDK steps run nested: login, then getConfig only on success. One progress dialog spans
     * both, and each branch that ends the flow dismisses it.
     */
    private void login() {
        final AlertDialog dialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_login), false);
        ElcController.getInstance().login(mContext, new LoginListener() {
            @Override
            public void onSuccess() {
                ElcController.getInstance().getConfig(mContext, new ConfigListener() {
                    @Override
                    public void onResult(ResponseReqGetConfig response) {
                        int responseCode = response.getResult().getCode();
                        String description = response.getResult().getDescription();
                        Log.e(TAG, "Response: " + responseCode + ", description: " + description);
                        switch (responseCode) {
                            case -1111:
                                Log.d(TAG, "RESULT GET CONFIG: ERROR");
                                dialog.dismiss();
                                ToastUtil.makeToast(getResources().getString(R.string.toast_login_failed));
                                break;
                            case -1:
                                Log.d(TAG, "RESULT GET CONFIG: SERVER ERROR");
                                dialog.dismiss();
                                ToastUtil.makeToast(getResources().getString(R.string.toast_login_failed));
                                break;
                            case 0:
                                Log.d(TAG, "RESULT GET CONFIG: OK");
                                // With a non-empty service URL, the dialog stays up until the
                                // getMcaConfig listener runs, and the SMS inbox is scanned only
                                // when that config has a filter pattern. Without a service URL the
                                // dialog closes at once.
                                ConfigInfo configInfo = response.getResponse().getConfigInfo();

                                if (configInfo.getUrlService() != null && configInfo.getUrlService().length() != 0) {
                                    SSSController.getInstance().getMcaConfig(new McaConfigListener() {
                                        @Override
                                        public void onResult(MCAConfigInfo mcaConfigInfo) {
                                            dialog.dismiss();
                                            ToastUtil.makeToast(getResources().getString(R.string.toast_login_success));
                                            if (mcaConfigInfo.getFilterPattern() != null) {
                                                parseSMSInbox();
                                            }
                                        }
                                    });
                                } else {
                                    dialog.dismiss();
                                }

                                // Register notification when Url not null
                                if (configInfo.getUrlNotification() != null && configInfo.getUrlNotification().length() != 0) {
                                    registerNotification();
                                }
                                // Nothing here waits for the getMcaConfig listener: notification
                                // registration, the profile fetch and opening home start right
                                // after getMcaConfig is called.
                                getAccountInfo();
                                openActivityHome();
                                break;
                            // Code 6 is logged as a wrong authentication id but shown to the user
                            // as the same login failure as -1111 and -1.
                            case 6:
                                Log.d(TAG, "RESULT GET CONFIG: WRONG AUTHENTICATION ID");
                                dialog.dismiss();
                                ToastUtil.makeToast(getResources().getString(R.string.toast_login_failed));
                                break;

                            default:
                                dialog.dismiss();
                                ToastUtil.makeToast(getResources().getString(R.string.toast_other_error));
                                break;
                        }
                    }
                });
            }

            @Override
            public void onFailed(int code) {
                dialog.dismiss();
                ToastUtil.makeToast(getResources().getString(R.string.toast_login_failed));
            }
        });
    }

    /**
     * Needs READ_SMS already granted and is skipped once prefs_is_scanned_inbox is set. It
     * requests no permission itself. The flag is written in onPostExecute after the background
     * scan, and a global broadcast then asks listeners to refresh the missed-call list.
     */
    private void parseSMSInbox() {
        if (PermissionUtil.checkSelfPermission(mContext, Manifest.permission.READ_SMS)) {
            if (!PreferenceUtil.getBoolean(mContext, "prefs_is_scanned_inbox")) {
                AsyncTaskTools.execute(new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        SmsUtil.scanSMSInbox(mContext);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        PreferenceUtil.setBoolean(mContext, "prefs_is_scanned_inbox", true);
                        mContext.sendBroadcast(new Intent("action_refresh_list_miss_call"));
                    }
                });
            }
        }
    }

    /**
     * Registers the GCM registration id with the SDK. The result code is ignored, so a failed
     * registration is not retried here.
     */
    private void registerNotification() {
        String registrationId = GCMRegistrar.getRegistrationId(mContext);
        ElcController.getInstance().registerNotification(mContext, registrationId, new ResponseCodeListener() {
            @Override
            public void onResultCode(int code) {
                // Do nothing
            }
        });
    }

    /**
     * Only name, birthday (converted to a long by TimeUtil) and gender are stored. The other
     * fields are just logged. Gender text is parsed as an int, so "1" gives 1, and an empty string
     * is stored as -1. The action_update_profile broadcast tells listeners the stored profile
     * changed.
     */
    private void getAccountInfo() {
        ElcController.getInstance().getAccountInfo(mContext, new GetAccountInfoListener() {
            @Override
            public void onResult(AccountInfo accountInfo) {
                if (accountInfo == null) { // no account info (an error): the profile stays as it is
                    return;
                }
                String fullName = accountInfo.getFullName();
                String avatarUrl = accountInfo.getAvatarUrl();
                String accountId = accountInfo.getPhoneNumber();
                String birthday = accountInfo.getBirthday();
                String job = accountInfo.getJob();
                String gender = accountInfo.getGender();
                UserFacebookInfo userFacebookInfo = accountInfo.getUserFacebookInfo();
                String venderId = accountInfo.getVenderId();
                Log.e(TAG, "Full name: " + fullName + ", avatar url: " + avatarUrl + ", accountId: " +
                        accountId + ", birthday: " + birthday + ", job: " + job +
                        ", gender: " + gender + ", venderId: " + venderId + ", userFacebookInfo: "
                        + userFacebookInfo.toString());
                PreferenceUtil.setString(mContext, "prefs_profile_name", fullName);
                PreferenceUtil.setLong(mContext, "prefs_profile_date_of_birth",
                        TimeUtil.convertDateOfBirthToLong(birthday));
                PreferenceUtil.setInt(mContext, "prefs_profile_gender",
                        gender.length() == 0 ? -1 : Integer.parseInt(gender));
                mContext.sendBroadcast(new Intent("action_update_profile"));
            }
        });
    }

    /**
     * Marks the account registered and deletes the countdown flag so no countdown state carries
     * over. This activity is not finished, so it stays on the back stack under home.
     */
    private void openActivityHome() {
        PreferenceUtil.setBoolean(mContext, "prefs_is_registered", true);
        PreferenceUtil.deletePref(mContext, "prefs_is_hiding_get_otp_code");
        hideSoftKeyboard();
        Intent intent = new Intent(this, ActivityHome.class);
        startActivity(intent);
    }

    /**
     * Display alert when input otp code out of confirmation
     */
    private void showInfoOutOfConfirmation() {
        // cancel(true) interrupts the sleeping countdown thread, which ends its loop. A cancelled
        // AsyncTask skips onPostExecute, so here the flag is not cleared and the countdown text is
        // not hidden by the task.
        if (PreferenceUtil.getBoolean(mContext, "prefs_is_hiding_get_otp_code") && taskCountDown != null) {
            taskCountDown.cancel(true);
        }
        hideSoftKeyboard();
        DialogUtil.showCustomDialog(mContext, "", getResources().getString(R.string.text_out_of_confirmation),
                getResources().getString(R.string.dialog_button_close), "", new DialogListener() {
                    @Override
                    public void onClickPositiveButton() {
                        // Do nothing
                    }

                    @Override
                    public void onClickNegativeButton() {
                        // Do nothing
                    }
                });
        // Clearing the field disables confirm through the watcher. The resend button is shown
        // right away instead of after the countdown.
        edtConfirmCode.setText("");
        btnGetCode.setVisibility(View.VISIBLE);
    }

    /**
     * Display alert when input opt code expire activation
     */
    private void showInfoTimeOutActivationId() {
        // Same steps as showInfoOutOfConfirmation, with the expired-activation message.
        if (PreferenceUtil.getBoolean(mContext, "prefs_is_hiding_get_otp_code") && taskCountDown != null) {
            taskCountDown.cancel(true);
        }
        hideSoftKeyboard();
        DialogUtil.showCustomDialog(mContext, "", getResources().getString(R.string.text_time_out_activation_id),
                getResources().getString(R.string.dialog_button_close), "", new DialogListener() {
                    @Override
                    public void onClickPositiveButton() {
                        // Do nothing
                    }

                    @Override
                    public void onClickNegativeButton() {
                        // Do nothing
                    }
                });
        edtConfirmCode.setText("");
        btnGetCode.setVisibility(View.VISIBLE);
    }

    /**
     * Display error when input code not true
     */
    private void showInfoWrongCode() {
        // The field is emptied first, which disables confirm. It is then marked with the error and
        // focused again, so the user can retype with the keyboard up.
        edtConfirmCode.setText("");
        edtConfirmCode.setError(getResources().getString(R.string.error_wrong_code));
        if (edtConfirmCode.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    /**
     * Hide button send code while the count down runs
     */
    private void hideButtonSendCode() {
        // A countdown still marked as running is cancelled first, so two tasks do not both write
        // to tvCountDown.
        if (PreferenceUtil.getBoolean(mContext, "prefs_is_hiding_get_otp_code") && taskCountDown != null) {
            taskCountDown.cancel(true);
        }
        taskCountDown = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                edtConfirmCode.setText("");
                tvCountDown.setVisibility(View.VISIBLE);
                tvCountDown.setTextColor(getResources().getColor(R.color.text_normal));
                btnGetCode.setVisibility(View.GONE);
                PreferenceUtil.setBoolean(mContext, "prefs_is_hiding_get_otp_code", true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Publishes one value per second: if TIME_TO_HIDE_GET_CODE_BUTTON were 60, it
                // would publish 60, 59, down to 1, and the button would reappear about 60 seconds
                // after the start.
                for (int i = 0; i < Constants.TIME_TO_HIDE_GET_CODE_BUTTON; i++) {
                    try {
                        publishProgress(Constants.TIME_TO_HIDE_GET_CODE_BUTTON - i);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return null; // cancelled
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Puts the remaining seconds into the countdown string resource on the UI thread.
                tvCountDown.setText(getResources().getString(R.string.text_count_down_send_otp, values[0]));
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs only when the loop finished without cancellation. It clears the flag and
                // lets the user request a new code.
                PreferenceUtil.setBoolean(mContext, "prefs_is_hiding_get_otp_code", false);
                tvCountDown.setVisibility(View.GONE);
                btnGetCode.setVisibility(View.VISIBLE);
            }
        };
        AsyncTaskTools.execute(taskCountDown);
    }

    //--------------------------------------------------- Others ---------------------------------------------------------
    public void hideSoftKeyboard() {
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Toggling shows the keyboard if it is hidden but hides it if it is already shown.
        inputMethodManager.toggleSoftInputFromWindow(edtConfirmCode.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The action bar up arrow goes through onBackPressed so it gets the same slide-out
            // animation.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Follows super.onBackPressed, which finishes the activity, so the exit uses these slide
        // animations.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's own status_bar_height dimension by name. The result stays 0 when
        // that id is not found.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initReceiver, so the destroyed activity gets no more code
        // broadcasts.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }
}
