/*
 * Lets the user write and send an SMS to one number passed in through the fragment arguments. The
 * caller stores a serialized PageCallItem string under DIALOG_MESSAGE_KEY; initData turns it back
 * into an object, looks the number up among contacts and shows the receiver as either the
 * local-format number or "name (number)". A text watcher updates the counter through
 * CharacterUtil.countCharacter and enables Send only for non-empty text. Send, limited to one
 * accepted tap per second, hands the text and local-format number to SmsUtil.sendSms and closes
 * the dialog; Cancel and Close discard the text.
 */
package com.ralrerio.mca.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.receiver.REMOVE_LogReceiver;
import com.ralrerio.mca.util.CharacterUtil;
import com.ralrerio.mca.util.ObjectSerializer;
import com.ralrerio.mca.util.SmsUtil;

import java.io.IOException;

public class FragmentDialogMessage extends DialogFragment {

    /**
     * Argument key whose value must be a string that ObjectSerializer.deserialize can turn back
     * into a PageCallItem.
     */
    public static final String DIALOG_MESSAGE_KEY = "dialog_message_key";

    private View view;
    private Dialog dialogMessage;
    private Context mContext;

    private PageCallItem pageCall;

    private ContactItem contact;
    private String name;
    /**
     * Number in local form, without the country code, used both for display and as the SMS
     * destination.
     */
    private String phoneNumber;

    //UI
    private TextView tvReceiver;
    private EditText edtContent;
    private LinearLayout btnSend;
    private LinearLayout btnCancel;
    private LinearLayout btnClose;
    private TextView tvLength;

    /**
     * Elapsed-realtime stamp of the last accepted Send tap, for the one-second throttle.
     */
    private long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dialog_compose_message, container, false);

        dialogMessage = getDialog();
        dialogMessage.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogMessage.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogMessage.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogMessage.setCanceledOnTouchOutside(false);

        mContext = getActivity();

        initUI();
        initData();
        initControl();
        return view;
    }

    private void initUI(){
        tvReceiver = (TextView)view.findViewById(R.id.tvDialogMessageReceiver);
        edtContent = (EditText)view.findViewById(R.id.edtDialogMessageContent);

        btnSend = (LinearLayout) view.findViewById(R.id.btnDialogComposeMessageSend);
        btnCancel = (LinearLayout) view.findViewById(R.id.btnDialogComposeMessageCancel);
        btnClose = (LinearLayout) view.findViewById(R.id.btnDialogComposeMessageClose);
        tvLength = (TextView) view.findViewById(R.id.tvDialogMessageCountCharacter);
    }

    private void initData(){
        try {
            pageCall = (PageCallItem) ObjectSerializer.deserialize(getArguments().getString(DIALOG_MESSAGE_KEY));
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The lookup uses the stored number with its country code, and a null result means no
        // matching contact. The substring below drops as many leading characters as
        // COUNTRY_CODE_DEFAULT has, so the stored number must begin with that code.
        contact = ContactManager.getInstance().getContactByPhoneNumber(pageCall.getPhoneNumber());
        // Replace the "84" country code with the local leading zero
        phoneNumber = "0" + pageCall.getPhoneNumber().substring(Constants.COUNTRY_CODE_DEFAULT.length());
        // With no contact only the local number is shown; otherwise the contact name is followed
        // by the number in parentheses.
        if (contact == null){
            tvReceiver.setText(phoneNumber);
        } else {
            name = contact.getName();
            tvReceiver.setText(name + " (" + phoneNumber + ")");
        }

        // The field starts empty, so Send starts disabled until the watcher sees text.
        btnSend.setEnabled(false);
    }

    private void initControl(){

        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                // The counter's text comes entirely from CharacterUtil.countCharacter on the full
                // current content.
                tvLength.setText(CharacterUtil.countCharacter(content));
                btnSend.setEnabled(content.length() != 0);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The event is logged for every accepted tap, before the emptiness check, so a tap
                // on empty text is logged too.
                SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_DIALOG_MESSAGE_SEND, "");
                String content = edtContent.getText().toString();
                if (content.length() != 0){
                    SmsUtil.sendSms(mContext, phoneNumber, content, 0);
                    // The dialog closes only after sendSms is called; on empty text it stays open
                    // with a toast.
                    dialogMessage.dismiss();
                } else {
                    Toast.makeText(mContext, getResources().getString(R.string.toast_input_sms), Toast.LENGTH_SHORT).show();
                    edtContent.setFocusable(true);
                }
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.dismiss();
            }
        });

        // Close and Cancel both dismiss without sending, and the typed text is not kept.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogMessage.dismiss();
            }
        });
    }
}
