/*
 * Shows a full-screen dialog where the user picks a call-back delay from a wheel and, on save,
 * schedules a reminder alarm for a call page. The page arrives as a serialized PageCallItem string
 * in the arguments under DIALOG_CALL_BACK_KEY. The last chosen wheel index is read from and
 * written back to preferences under "time_remind", so the dialog reopens on the previous choice.
 * Saving logs the choice, stores it, shows a toast and dismisses the dialog, then builds the alarm
 * payload from the page and its matching contact.
 */
package com.ralrerio.mca.view.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.Toast;

import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.database.ContactManager;
import com.ralrerio.mca.model.ContactItem;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.receiver.REMOVE_LogReceiver;
import com.ralrerio.mca.util.DeviceUtil;
import com.ralrerio.mca.util.ObjectSerializer;
import com.ralrerio.mca.util.PreferenceUtil;

import java.io.IOException;

public class FragmentDialogCallBackLater extends DialogFragment {
    /**
     * Arguments key whose value must be the string form of a PageCallItem produced by
     * ObjectSerializer.
     */
    public static final String DIALOG_CALL_BACK_KEY = "dialog_call_back_key";

    private View view;
    private LinearLayout btnClose;
    private LinearLayout btnSave;
    private LinearLayout btnCancel;
    private Dialog dialogCallBack;
    private Spinner spinnerTime;

    private View pickerView;

    private String TAG = FragmentDialogCallBackLater.class.getSimpleName();

    private String[] minutesArray;
    private NumberPicker numberPicker;
    /**
     * Index into both minutesArray and the delay table in setRemindMe, so the two must list their
     * choices in the same order.
     */
    private int timeIndex = 0;

    /**
     * Elapsed-realtime stamp of the last accepted save tap, used for the one-second guard.
     */
    private long lastClickTime = 0;

    private PageCallItem pageCall;

    private ContactItem contact;
    private String name;
    private String phoneNumber;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_dialog_call_back, container, false);
        dialogCallBack = getDialog();
        // The no-title feature is requested here, before the inflated view becomes the dialog's
        // content, because requestFeature only works before content is set.
        dialogCallBack.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogCallBack.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogCallBack.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogCallBack.setCanceledOnTouchOutside(false);

        // Order matters: initData sets up the picker found in the inflated view, and initControl
        // attaches listeners to the buttons from initUI and to the picker from initData.
        initUI();
        initData();
        initControl();

        return view;
    }

    private void initUI() {
        btnClose = (LinearLayout) view.findViewById(R.id.btnDialogCallBackClose);
        btnSave = (LinearLayout) view.findViewById(R.id.btnDialogCallBackAgree);
        btnCancel = (LinearLayout) view.findViewById(R.id.btnDialogCallBackCancel);
    }

    private void initData() {
        try {
            // If deserialization throws an IOException, the error is only printed and pageCall
            // stays null.
            pageCall = (PageCallItem) ObjectSerializer.deserialize(getArguments().getString(DIALOG_CALL_BACK_KEY));
        } catch (IOException e) {
            e.printStackTrace();
        }

        //get minutes array
        minutesArray = getResources().getStringArray(R.array.minutes_arrays);
        // The default of 0 selects the first entry when no choice has been saved yet.
        timeIndex = PreferenceUtil.getInt(getActivity(), "time_remind", 0);

        //init numberpicker minutes
        numberPicker = (NumberPicker) view.findViewById(R.id.numberPickerDialogRemindMe);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(minutesArray.length - 1);
        // The picker works on indices from 0 to length-1 and only displays the matching strings,
        // so getValue returns an index, not a minute count.
        numberPicker.setDisplayedValues(minutesArray);
        numberPicker.setValue(timeIndex);
        // Blocking descendant focus keeps the picker's inner text field from taking focus, so the
        // value changes only by scrolling.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setWrapSelectorWheel(false);
    }

    private void initControl() {
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mis-clicking prevention, using threshold of 1000 ms
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // The wheel is read directly at save time instead of relying on the idle callback,
                // so the value on screen is the one used.
                timeIndex = numberPicker.getValue();

                // Log selected time
                SSSController.getInstance().sendLog(REMOVE_LogReceiver.KEY_LOG_ACTION_DIALOG_CALL_BACK_SET_ALARM, minutesArray[timeIndex]);

                // save selected time
                PreferenceUtil.setInt(getActivity(), "time_remind", timeIndex);

                // show toast
                Toast.makeText(getActivity(), getResources().getString(R.string.text_call_back_later_selected) + " " + minutesArray[timeIndex], Toast.LENGTH_SHORT).show();

                // hide dialog
                dialogCallBack.dismiss();

                // Set alarm
                setRemindMe(timeIndex);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCallBack.dismiss();
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogCallBack.dismiss();
            }
        });

        numberPicker.setOnScrollListener(new NumberPicker.OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int scrollState) {
                // All buttons are disabled while the wheel moves.
                if (scrollState == SCROLL_STATE_FLING) {
                    btnClose.setClickable(false);
                    btnCancel.setClickable(false);
                    btnSave.setClickable(false);
                }

                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    btnClose.setClickable(false);
                    btnCancel.setClickable(false);
                    btnSave.setClickable(false);
                }
                if (scrollState == SCROLL_STATE_IDLE) {
                    // Only on idle is the settled value copied to timeIndex and the buttons made
                    // clickable again; a save tap then reads the wheel once more.
                    timeIndex = view.getValue();

                    btnClose.setClickable(true);
                    btnCancel.setClickable(true);
                    btnSave.setClickable(true);
                }
            }
        });
    }


    private void setRemindMe(int timeIndex) {
        long delay = 0;
        // Maps the wheel index to a delay in milliseconds, e.g. index 2 gives 30 × 60 × 1000 =
        // 1,800,000; an index above 5 matches no case and leaves the delay at 0.
        switch (timeIndex) {
            case 0:
                delay = 300000; //5p
                break;
            case 1:
                delay = 600000; //10p
                break;
            case 2:
                delay = 1800000; // 30p
                break;
            case 3:
                delay = 3600000; // 60p
                break;
            case 4:
                delay = 7200000; //120
                break;
            case 5:
                delay = 18000000; //300
                break;
        }

        Log.e(TAG, "Set alarm: " + pageCall.getPageId() + ", " + delay + "ms");

        String phoneNumber = pageCall.getPhoneNumber();
        // The contact is found by the page's phone number, and its avatar URI, name and number go
        // into the payload.
        ContactItem contact = ContactManager.getInstance().getContactByPhoneNumber(phoneNumber);

        // Fields are joined with "|" in the order page id, avatar URI, name, phone number, last
        // time, so the receiver of the alarm payload must split in that order; a value containing
        // "|" would shift every later field.
        String content = pageCall.getPageId() + "|" + contact.getAvatarUri()
                + "|" + contact.getName() + "|" + contact.getPhoneNumber()
                + "|" + pageCall.getLastTime();

        // The page id is passed separately from the payload, together with the delay and the
        // activity.
        DeviceUtil.setAlarm(getActivity(), delay, content, pageCall.getPageId());
    }
}
