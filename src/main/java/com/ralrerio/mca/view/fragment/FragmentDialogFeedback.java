/*
 * Shows a full-screen, title-less dialog where the user types feedback, kept as a draft in the
 * "prefs_feedback_text" preference. onCreateView styles the dialog window, then calls initUI to
 * bind the views, initData to cap the length and restore the draft, and initControl to attach the
 * watcher and click handlers; each step relies on fields the one before has set. Send logs an
 * event, writes the current text back to the same preference key and dismisses, so the text
 * reappears the next time. Cancel and Close dismiss without saving.
 */
package com.ralrerio.mca.view.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.receiver.REMOVE_LogReceiver;
import com.ralrerio.mca.util.PreferenceUtil;

public class FragmentDialogFeedback extends DialogFragment {

    private static final String TAG = FragmentDialogFeedback.class.getSimpleName();

    private Context mContext;

    private View view;
    private Dialog dialogFeedback;

    private EditText edtContent;
    private TextView tvLength;
    private LinearLayout btnCancel;
    private LinearLayout btnClose;
    private LinearLayout btnSend;

    /**
     * Elapsed-realtime millisecond stamp of the last accepted Send tap; starting at 0 lets the
     * first tap through, since elapsedRealtime counts from boot.
     */
    private long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dialog_feedback, container, false);

        dialogFeedback = getDialog();
        // requestFeature has to run before the window content is set, which the dialog fragment
        // does only after onCreateView returns, so it is called here.
        dialogFeedback.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogFeedback.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogFeedback.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Taps outside the dialog do not close it; only the buttons or Back do.
        dialogFeedback.setCanceledOnTouchOutside(false);

        mContext = getActivity();

        initUI();
        initData();
        initControl();

        return view;
    }

    private void initUI(){
        edtContent = (EditText) view.findViewById(R.id.edtDialogFeedbackContent);
        tvLength = (TextView) view.findViewById(R.id.tvDialogFeedbackCountCharacter);
        btnCancel = (LinearLayout) view.findViewById(R.id.btnDialogFeedbackCancel);
        btnSend = (LinearLayout) view.findViewById(R.id.btnDialogFeedbackSend);
        btnClose = (LinearLayout) view.findViewById(R.id.btnDialogFeedbackClose);
    }

    private void initData(){
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(Constants.MAX_LENGTH_FEEDBACK);
        // The filter is set before setText, so a stored draft longer than the limit is truncated
        // as it is restored.
        edtContent.setFilters(filters);
        edtContent.setText(PreferenceUtil.getString(mContext, "prefs_feedback_text", ""));
        // The watcher is attached later, so the counter and Send start from the restored text.
        tvLength.setText(edtContent.length() + "/" + Constants.MAX_LENGTH_FEEDBACK);
        // Send is enabled only for non-empty text, e.g. with no stored draft the counter reads
        // 0/limit and Send starts disabled.
        btnSend.setEnabled(edtContent.length() != 0);
    }

    private void initControl(){
        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                // Recomputed on every edit from the whole text, e.g. 12 characters show as 12/
                // followed by the limit; the length filter keeps the count from passing the limit.
                tvLength.setText(content.length() + "/" + Constants.MAX_LENGTH_FEEDBACK);
                btnSend.setEnabled(content.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFeedback.dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogFeedback.dismiss();
            }
        });
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within one second of the last accepted one are dropped, e.g. with the last
                // accepted tap at 5000 ms, a tap at 5600 is ignored and one at 6200 is accepted
                // and becomes the new stamp.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_HOME_FEEDBACK_SEND, "");
                String content = edtContent.getText().toString();
                Log.d(TAG, "Content feedback: " + content);
                // Stores the text under the key initData reads, so the draft survives dismissal.
                PreferenceUtil.setString(mContext, "prefs_feedback_text", content);
                dialogFeedback.dismiss();
            }
        });
    }
}
