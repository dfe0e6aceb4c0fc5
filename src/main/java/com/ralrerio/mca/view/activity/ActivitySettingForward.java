/*
 * Screen that sets a forwarding phone number once the user enters a PIN. Submit or the keyboard
 * action go through submitForward, which accepts at most one attempt per second and requires both
 * fields. activeForward then sends the request and turns the response code into a field error, a
 * toast or a result for the caller. Resend goes through resendPin, and a good answer starts a
 * countdown task that hides the resend button while it runs. onDestroy unregisters the receiver
 * set up in onCreate and cancels that task. The hiding flag uses the same preference key as the
 * email screen.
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
import android.widget.Button;
import android.widget.TextView;

import com.lordetor.sdk.callback.TaskListener;
import com.lordetor.sdk.util.AsyncTaskTools;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.common.ResponseCodeMca;
import com.ralrerio.mca.listener.DialogListener;
import com.ralrerio.mca.task.newApi.forward.activePhoneForward.ActivePhoneForwardCMD;
import com.ralrerio.mca.task.newApi.forward.activePhoneForward.ResponseActiveForward;
import com.ralrerio.mca.task.newApi.service.resendPin.ResendPinCMD;
import com.ralrerio.mca.task.newApi.service.resendPin.ResponseResendPin;
import com.ralrerio.mca.util.DialogUtil;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ProgressDialogUtil;
import com.ralrerio.mca.util.ToastUtil;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.json.JSONException;

public class ActivitySettingForward extends AppCompatActivity {

    private Context mContext;
    private TextView tvCountDown;
    private Button btnSubmit;
    private Button btnResendPin;
    private MaterialEditText edtForwardNumber;
    private MaterialEditText edtPin;

    /**
     * The current countdown, replaced on each successful resend and cancelled by the next one or
     * by onDestroy; it is null before the first.
     */
    private AsyncTask<Void, Integer, Void> taskCountDown;
    /**
     * Milliseconds of the last accepted submit. It begins at 0, so the first tap always passes.
     */
    private long lastClickTime;
    /**
     * Stored so that onDestroy can unregister the exact receiver registered in initReceiver.
     */
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_forward);
        mContext = this;
        // Order matters: initUI looks up the views that initData and initControl then use.
        initUI();
        initData();
        initControl();
        initReceiver();
    }

    private void initUI() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.dialog_title_setting_forward));

        edtForwardNumber = (MaterialEditText) findViewById(R.id.edtSettingForwardInputForward);
        edtPin = (MaterialEditText) findViewById(R.id.edtSettingForwardInputPin);
        btnSubmit = (Button) findViewById(R.id.btnSettingForwardSubmit);
        btnResendPin = (Button) findViewById(R.id.btnSettingForwardResendPin);
        tvCountDown = (TextView) findViewById(R.id.tvSettingForwardCountdown);

        // The OR keeps the button's current paint flags and only adds the underline.
        btnResendPin.setPaintFlags(btnResendPin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    private void initData() {
        // Resend visible and countdown hidden: the same state onPostExecute returns to.
        btnResendPin.setVisibility(View.VISIBLE);
        tvCountDown.setVisibility(View.GONE);
    }

    private void initControl() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitForward();
            }
        });

        edtPin.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The layout's custom action id, or IME_NULL from an Enter key, submits the form
                // and consumes the event; any other action returns false so default handling
                // applies.
                if (actionId == R.id.confirmForward || actionId == EditorInfo.IME_NULL) {
                    submitForward();
                    return true;
                }

                return false;
            }
        });

        btnResendPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network, no dialog is shown and no request starts.
                if (SSSController.getInstance().checkNetwork()) {
                    resendPin();
                }
            }
        });
    }

    /**
     * While this screen exists, a wrong-logic broadcast raises a dialog; the registration is
     * undone in onDestroy.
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
                            // Deactivation runs before the welcome screen opens, and this screen
                            // is not finished.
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

    private void submitForward() {
        if (SSSController.getInstance().checkNetwork()) {
            // Example: after a tap accepted at 8000 ms, a tap at 8400 ms is dropped and one at
            // 9000 ms is accepted. Taps that then fail validation still update lastClickTime.
            if ((System.currentTimeMillis() - lastClickTime) >= 1000) {
                lastClickTime = System.currentTimeMillis();
                // Only emptiness is checked here, number first and then PIN, so only one field is
                // flagged per tap and the number's format is left to the response codes.
                if (edtForwardNumber.getText().toString().length() == 0) {
                    edtForwardNumber.setError(getResources().getString(R.string.error_field_required));
                    // The keyboard is shown only if the field actually took focus.
                    if (edtForwardNumber.requestFocus()) {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                } else if (edtPin.getText().toString().length() == 0) {
                    edtPin.setError(getResources().getString(R.string.error_field_required));
                    if (edtPin.requestFocus()) {
                        getWindow().setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                } else {
                    activeForward(edtForwardNumber.getText().toString(), edtPin.getText().toString());
                }
            }
        }
    }

    private void activeForward(final String forwardNumber, String pinCode) {
        // The non-cancellable dialog stays up until the callback dismisses it.
        final AlertDialog progressDialog = ProgressDialogUtil.showDialog(mContext, getResources().getString(R.string.progress_requesting), false);
        try {
            ActivePhoneForwardCMD.execute(mContext, forwardNumber, pinCode, new TaskListener() {
                @Override
                public void onResult(Object object) {
                    // Dismissed first so that every branch below, retry included, closes the
                    // dialog.
                    progressDialog.dismiss();
                    ResponseActiveForward response = (ResponseActiveForward) object;
                    switch (response.getResponseCode()) {
                        // Initialize request successful
                        case ResponseCodeMca.RESPONSE_CODE_OK:
                            ToastUtil.makeToast(response.getResponseDesc());
                            // The caller receives 200 under intent_key_1 and the entered number
                            // under intent_key_2, with RESULT_FIRST_USER as the result code.
                            Intent intent = new Intent();
                            intent.putExtra("intent_key_1", 200);
                            intent.putExtra("intent_key_2", forwardNumber);
                            setResult(RESULT_FIRST_USER, intent);
                            finish();
                            break;

                        case ResponseCodeMca.RESPONSE_CODE_SESSION_ID_INVALID:
                            // retryRequest takes over, and this screen shows nothing.
                            ActivePhoneForwardCMD.retryRequest(mContext);
                            break;

                        case 600:
                            // Code 600 only shows the server text and keeps the screen open,
                            // unlike the success case.
                            ToastUtil.makeToast(response.getResponseDesc());
                            break;

                        // Not ralrerio phone number
                        case 601:
                            edtForwardNumber.setError(getResources().getString(R.string.error_not_ralrerio_phone_number));
                            if (edtForwardNumber.requestFocus()) {
                                getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            }
                            break;

                        // Wrong pin
                        case 602:
                            // Code 602 flags the PIN field rather than the number.
                            edtPin.setError(getResources().getString(R.string.error_pin));
                            if (edtPin.requestFocus()) {
                                getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                            }
                            break;

                        // Failured
                        case ResponseCodeMca.RESPONSE_CODE_INTERNAL_ERROR:
                            ToastUtil.makeToast(response.getResponseDesc());
                            break;

                        // Error connect server
                        case ResponseCodeMca.RESPONSE_ERROR:
                            // A local string replaces the response description here.
                            ToastUtil.makeToast(getResources().getString(R.string.toast_request_error));
                            break;

                        default:
                            // Unlisted codes fall back to the server's description.
                            ToastUtil.makeToast(response.getResponseDesc());
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException from starting the request is only logged.
            e.printStackTrace();
        }
    }

    /**
     * Asks for a new PIN. OK and code 600 both start the countdown, and the other codes only show
     * a toast or retry.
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
        // Cancels the earlier task only when the flag is set and a task exists, so a second resend
        // restarts the countdown instead of running two.
        if (PreferenceUtil.getBoolean(mContext, "prefs_is_hiding_resend_pin") && taskCountDown != null) {
            taskCountDown.cancel(true);
        }

        // A fresh AsyncTask is needed each time because an instance executes only once.
        taskCountDown = new AsyncTask<Void, Integer, Void>() {

            @Override
            protected void onPreExecute() {
                // The old PIN is cleared because a new one was requested.
                edtPin.setText("");
                tvCountDown.setVisibility(View.VISIBLE);
                tvCountDown.setTextColor(getResources().getColor(R.color.text_normal));
                btnResendPin.setVisibility(View.GONE);
                // Flag raised on the UI thread before counting; onPostExecute lowers it.
                PreferenceUtil.setBoolean(mContext, "prefs_is_hiding_resend_pin", true);
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Each pass publishes the seconds left and then sleeps one second, so a limit of N
                // displays N down to 1.
                for (int i = 0; i < Constants.TIME_TO_HIDE_GET_CODE_BUTTON; i++) {
                    try {
                        publishProgress(Constants.TIME_TO_HIDE_GET_CODE_BUTTON - i);
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Interruption from cancel(true) ends the loop here instead of finishing
                        // the count.
                        e.printStackTrace();
                        return null; // cancelled
                    }
                }
                return null;
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // values[0] is the remaining seconds placed into the countdown text.
                tvCountDown.setText(getResources().getString(R.string.text_count_down_send_pin, values[0]));
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs only when the count finished uncancelled; it lowers the flag and shows the
                // resend button again.
                PreferenceUtil.setBoolean(mContext, "prefs_is_hiding_resend_pin", false);
                tvCountDown.setVisibility(View.GONE);
                btnResendPin.setVisibility(View.VISIBLE);
            }
        };

        // Execute task
        AsyncTaskTools.execute(taskCountDown);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow enabled in initUI behaves like Back.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call in initReceiver.
        unregisterReceiver(mReceiver);
        // Cancelling interrupts the sleeping countdown, so it stops scheduling label updates for
        // this screen.
        if (taskCountDown != null) {
            taskCountDown.cancel(true);
        }
    }
}
