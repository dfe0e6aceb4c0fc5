/*
 * Screen that attaches an email address to the account once the user enters a PIN. Taps on Submit
 * or the keyboard action go through submitEmail. That method accepts at most one attempt per
 * second and checks the fields, then activeEmail sends the request and maps each response code to
 * a field error, a toast, broadcasts or leaving the screen. Resend goes through resendPin, and a
 * good answer starts a countdown task that hides the resend button while it runs. onDestroy
 * unregisters the receiver set up in onCreate and cancels that task. While the button is hidden, a
 * flag is kept under a preference key that the forward screen also writes.
 */
package com.ralrerio.mca.view.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.util.AsyncTaskTools;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.common.ResponseCodeMca;
import com.ralrerio.mca.listener.DialogListener;
import com.ralrerio.mca.task.newApi.email.activeEmail.ActiveEmailCMD;
import com.ralrerio.mca.task.newApi.email.activeEmail.ResponseActiveEmail;
import com.ralrerio.mca.task.newApi.service.resendPin.ResendPinCMD;
import com.ralrerio.mca.task.newApi.service.resendPin.ResponseResendPin;
import com.ralrerio.mca.util.CharacterUtil;
import com.ralrerio.mca.util.DialogUtil;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ProgressDialogUtil;
import com.ralrerio.mca.util.ToastUtil;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONException;

public class ActivitySettingEmail extends AppCompatActivity {

    private Context mContext;
    private TextView tvCountDown;
    private Button btnSubmit;
    private Button btnResendPin;
    private MaterialEditText edtEmail;
    private MaterialEditText edtPin;

    /**
     * Holds the running countdown so that a later resend or onDestroy can cancel it; it is null
     * until the first resend that succeeds.
     */
    private AsyncTask<Void, Integer, Void> taskCountDown;
    /**
     * Time in milliseconds of the last accepted submit. It starts at 0, so the first submit always
     * passes the one-second check.
     */
    private long lastClickTime;
    /**
     * Kept in a field so that onDestroy unregisters the same instance that initReceiver
     * registered.
     */
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_email);
        mContext = this;
        // initUI must run first, because initData and initControl use the view fields it fills in
        // and would hit null references without it.
        initUI();
        initData();
        initControl();
        initReceiver();
    }

    private void initUI() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.dialog_title_setting_email));

        edtEmail = (MaterialEditText) findViewById(R.id.edtSettingEmailInputEmail);
        edtPin = (MaterialEditText) findViewById(R.id.edtSettingEmailInputPin);
        btnSubmit = (Button) findViewById(R.id.btnSettingEmailSubmit);
        btnResendPin = (Button) findViewById(R.id.btnSettingEmailResendPin);
        tvCountDown = (TextView) findViewById(R.id.tvSettingEmailCountdown);

        // The OR keeps the button's existing paint flags and only adds the underline.
        btnResendPin.setPaintFlags(btnResendPin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initData() {
        // Starting state is the resend button shown and the countdown hidden, which is also the
        // state onPostExecute restores.
        btnResendPin.setVisibility(View.VISIBLE);
        tvCountDown.setVisibility(View.GONE);
    }

    private void initControl() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmail();
            }
        });

        edtPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The layout's custom action id, or IME_NULL (sent for Enter on a hardware
                // keyboard), submits the form; returning true consumes the event, and any other
                // action falls through to default handling.
                if (actionId == R.id.confirmEmail || actionId == EditorInfo.IME_NULL) {
                    submitEmail();
                    return true;
                }

                return false;
            }
        });

        btnResendPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check runs before any progress dialog appears, so a tap while
                // offline starts no request.
                if (SSSController.getInstance().checkNetwork()) {
                    resendPin();
                }
            }
        });
    }

    /**
     * Listens for the wrong-logic broadcast for as long as this screen exists; each registration
     * here is paired with the unregisterReceiver call in onDestroy.
     */
    private void initReceiver() {
        // Init Receiver
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("intent_action_wrong_logic")) {

                    // Show dialog wrong logic
                    DialogUtil.showDialog(context, DialogUtil.KEY_DIALOG_WRONG_LOGIC, null, false, new DialogListener() {
                        @Override
                        public void onClickPositiveButton() {
                            // Deactivates first and then opens the welcome screen; this activity
                            // itself is not finished here.
                            SSSController.getInstance().executeDeActive(context);
                            startActivity(new Intent(mContext, ActivityWelcome.class));
                        }

                        @Override
                        public void onClickNegativeButton() { }
                    });
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_action_wrong_logic");
        registerReceiver(mReceiver, filter);
    }

    private void submitEmail() {
        if (SSSController.getInstance().checkNetwork()) {
            // Example: a tap accepted at 5000 ms blocks a tap at 5600 ms (600 < 1000), while one
            // at 6000 ms passes. lastClickTime moves only on accepted taps, and taps that then
            // fail validation still count.
            if ((System.currentTimeMillis() - lastClickTime) >= 1000) {
                lastClickTime = System.currentTimeMillis();
                // Checks run in order: empty email, empty PIN, then email format. Only the first
                // failure is flagged, so a malformed email with an empty PIN reports the PIN.
                if (edtEmail.getText().toString().length() == 0) {
                    edtEmail.setError(getResources().getString(R.string.error_field_required));
                    // The keyboard is asked for only when focus actually moved to the flagged
                    // field.
                    if (edtEmail.requestFocus()) {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                } else if (edtPin.getText().toString().length() == 0) {
                    edtPin.setError(getResources().getString(R.string.error_field_required));
                    if (edtPin.requestFocus()) {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                } else if (!CharacterUtil.validateEmail(edtEmail.getText().toString())) {
                    edtEmail.setError(getResources().getString(R.string.error_email));
                    if (edtEmail.requestFocus()) {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                } else {
                    // Only a non-empty, well-formed email together with a non-empty PIN reaches
                    // the request.
                    activeEmail(edtEmail.getText().toString(), edtPin.getText().toString());
                }
            }
        }
    }

    private void activeEmail(final String email, String pinCode) {
        // The dialog is not cancellable, which blocks further input until the callback dismisses
        // it.
        final AlertDialog progressDialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
        try {
            ActiveEmailCMD.execute(mContext, email, pinCode, new TaskListener() {
                @Override
                public void onResult(Object object) {
                    // Dismissed before the switch so that every response code, the retry case
                    // included, closes the dialog.
                    progressDialog.dismiss();
                    ResponseActiveEmail response = (ResponseActiveEmail) object;
                    switch (response.getResponseCode()) {
                        // Active email successful
                        case ResponseCodeMca.RESPONSE_CODE_OK:
                            ToastUtil.makeToast(response.getResponseDesc());
                            // The caller receives 200 under intent_key_1 and the submitted email
                            // under intent_key_2, delivered with the RESULT_CANCELED result code.
                            Intent intent = new Intent();
                            intent.putExtra("intent_key_1", 200);
                            intent.putExtra("intent_key_2", email);
                            setResult(RESULT_CANCELED, intent);
                            finish();
                            break;

                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            // The screen stays open with no message while retryRequest takes over.
                            ActiveEmailCMD.retryRequest(mContext);
                            break;

                        case 600:
                            ToastUtil.makeToast(response.getResponseDesc());
                            // Code 600 shows the server text, broadcasts a state update and leaves
                            // the screen.
                            sendBroadcast(new Intent("action_update_state"));
                            onBackPressed();
                            break;

                        // Wrong pin
                        case 601:
                            edtPin.setError(getResources().getString(R.string.error_pin));
                            if (edtPin.requestFocus()) {
                                getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            }
                            break;

                        case 602:
                            // Codes 602 and 604 behave the same way: broadcast a state update and
                            // a package refresh, show the server text, then leave.
                            sendBroadcast(new Intent("action_update_state"));
                            sendBroadcast(new Intent("action_refresh_package"));
                            ToastUtil.makeToast(response.getResponseDesc());
                            onBackPressed();
                            break;

                        // Email format not support
                        case 603:
                            edtEmail.setError(getResources().getString(R.string.error_email));
                            if (edtEmail.requestFocus()) {
                                getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            }
                            break;

                        case 604:
                            sendBroadcast(new Intent("action_update_state"));
                            sendBroadcast(new Intent("action_refresh_package"));
                            ToastUtil.makeToast(response.getResponseDesc());
                            onBackPressed();
                            break;

                        // Failured
                        case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                            ToastUtil.makeToast(response.getResponseDesc());
                            break;

                        // Error connect server
                        case ResponseCodeMca.RESPONSE_ERROR:
                            // Uses a local string instead of the response description.
                            ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                            break;

                        default:
                            // Any code not listed above shows the server's description.
                            ToastUtil.makeToast(response.getResponseDesc());
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException thrown while starting the request is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Requests a new PIN. Both OK and code 600 start the countdown; every other code only shows a
     * toast or triggers a retry.
     */
    private void resendPin() {
        final AlertDialog progressDialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
        try {
            ResendPinCMD.execute(mContext, new TaskListener() {
                @Override
                public void onResult(Object object) {
                    progressDialog.dismiss();
                    ResponseResendPin response = (ResponseResendPin) object;
                    switch (response.getResponseCode()) {
                        // Initialize request successful
                        case ResponseCodeMca.RESPONSE_CODE_OK:

                            // Show toast
                            ToastUtil.makeToast(response.getResponseDesc());

                            // Hide button and start count down
                            hideButtonResendOtp();
                            break;

                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            ResendPinCMD.retryRequest(mContext);
                            break;

                        case 600:
                            ToastUtil.makeToast(response.getResponseDesc());
                            // Code 600 shows the text and still starts the countdown, just as OK
                            // does.
                            hideButtonResendOtp();
                            break;

                        // Failured
                        case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                            ToastUtil.makeToast(response.getResponseDesc());
                            break;

                        // Error connect server
                        case ResponseCodeMca.RESPONSE_ERROR:
                            ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                            break;

                        default:
                            ToastUtil.makeToast(response.getResponseDesc());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Hide button resend OTP and start count down
    private void hideButtonResendOtp() {
        // Cancels the earlier countdown only when the flag says one is running and this screen
        // holds a task, so repeated resends do not stack timers.
        if (PreferenceUtil.getBoolean(mContext, "prefs_is_hiding_resend_pin") && taskCountDown != null) {
            taskCountDown.cancel(true);
        }

        // A new task is built on each call because an AsyncTask instance can run only once.
        taskCountDown = new AsyncTask<Void, Integer, Void>() {

            @Override
            protected void onPreExecute() {
                // Clears the PIN field because a new PIN is on its way.
                edtPin.setText("");
                tvCountDown.setVisibility(View.VISIBLE);
                tvCountDown.setTextColor(getResources().getColor(R.color.text_normal));
                btnResendPin.setVisibility(View.GONE);
                // Set on the UI thread before counting starts; onPostExecute clears it.
                PreferenceUtil.setBoolean(mContext, "prefs_is_hiding_resend_pin", true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Publishes the seconds left before each sleep. For a limit N the label reads N,
                // N-1 and so on down to 1, one value per second, and the task ends about N seconds
                // after it starts.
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
                // values[0] is the number of seconds left, formatted into the countdown string.
                tvCountDown.setText(getResources().getString(R.string.text_count_down_send_pin, values[0]));
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs only when the task was not cancelled; it clears the flag and shows the
                // resend button again.
                PreferenceUtil.setBoolean(mContext, "prefs_is_hiding_resend_pin", false);
                tvCountDown.setVisibility(View.GONE);
                btnResendPin.setVisibility(View.VISIBLE);
            }
        };

        // Execute task
        AsyncTaskTools.execute(taskCountDown);
    }

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus; otherwise it hides the keyboard for the focused
        // view's window.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in initUI acts like Back.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initReceiver.
        unregisterReceiver(mReceiver);
        // Cancelling interrupts the countdown's sleep, so it stops scheduling label updates for
        // this screen.
        if (taskCountDown != null) {
            taskCountDown.cancel(true);
        }
    }
}
