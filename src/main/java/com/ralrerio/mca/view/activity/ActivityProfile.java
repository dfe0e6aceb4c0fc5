/*
 * Shows and edits the user's profile (name, email, birth date, gender and avatar), loading it from
 * preferences and writing it back. onCreate runs initUI, initData, initControl and initReceiver in
 * that order: views are found, filled from preferences, then given listeners, then a broadcast
 * receiver is registered. The name and email fields stay locked until their row is tapped, the
 * three gender boxes act as a single choice, and the birth date is picked in a static nested
 * dialog fragment that shares the static fields dateOfBirth, edtDateOfBirth, mContext and
 * isOpenDatePicker with the activity. A broadcast with action "action_select_avatar" and a request
 * code starts the camera or the gallery, and onActivityResult scales the returned picture and
 * stores it as the avatar. On every pause, saveData writes preferences, uploads an AccountInfo
 * when the network is available, and "action_update_profile" is broadcast.
 */
package com.ralrerio.mca.view.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.ResponseCodeListener;
import com.lordetor.sdk.model.AccountInfo;
import com.lordetor.sdk.util.NetworkUtil;
import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.util.FileUtil;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.TimeUtil;
import com.ralrerio.mca.view.fragment.FragmentDialogEditPhoto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class ActivityProfile extends AppCompatActivity {
    private static final String TAG = ActivityProfile.class.getSimpleName();

    private ScrollView scrollViewParent;
    private ImageView imgAvatar;
    private TextView tvProfileName;
    private EditText edtName, edtEmail;
    /**
     * Static so the static FragmentDialogDatePicker can write the chosen date into it; it holds
     * the field of the most recently created instance of this activity.
     */
    private static EditText edtDateOfBirth;
    private CheckBox ckbMale, ckbFemale, ckbOther;
    private LinearLayout btnProfileEditAvatar;
    private RelativeLayout btnProfileEditName, btnProfileEditEmail;

    private BroadcastReceiver mReceiver;
    /**
     * Set in onCreate before initData reads preferences through it; the date picker fragment also
     * uses it to store the date.
     */
    private static Context mContext;

    /**
     * Gender codes stored under "prefs_profile_gender" and sent as text in saveData; currentGender
     * is -1 when none is chosen.
     */
    private int GENDER_MALE = 0;
    private int GENDER_FEMALE = 1;
    private int GENDER_OTHER = 2;

    /**
     * Stops a second date picker from opening while one is showing; set on the date field's click
     * and cleared in the fragment's onDismiss.
     */
    private static boolean isOpenDatePicker = false;
    /**
     * Birth date in epoch milliseconds, the form the picker passes to Calendar.setTimeInMillis; 0
     * means unset.
     */
    private static long dateOfBirth = 0;
    private int currentGender = -1;
    private String name = "", email = "";
    private FragmentDialogEditPhoto dialogEditPhoto;
    /**
     * elapsedRealtime of the last accepted avatar tap, used to drop taps less than 1000 ms apart.
     */
    private long lastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        mContext = this;

        // Order matters: initData fills views found by initUI, and because initControl runs after
        // it, the name watcher does not fire for the initial setText, so the header label is
        // filled from preferences directly.
        initUI();
        initData();
        initControl();
        initReceiver();
    }

    private void initUI() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.background_action_bar)));
        actionBar.setDisplayHomeAsUpEnabled(true);

        imgAvatar = (ImageView) findViewById(R.id.imgProfile);
        tvProfileName = (TextView) findViewById(R.id.tvProfileName);
        edtName = (EditText) findViewById(R.id.edtProfileName);
        edtDateOfBirth = (EditText) findViewById(R.id.edtProfileDateOfBirth);
        edtEmail = (EditText) findViewById(R.id.edtProfileEmail);
        ckbMale = (CheckBox) findViewById(R.id.ckbProfileMale);
        ckbFemale = (CheckBox) findViewById(R.id.ckbProfileFemale);
        ckbOther = (CheckBox) findViewById(R.id.ckbProfileOther);
        btnProfileEditAvatar = (LinearLayout) findViewById(R.id.btnProfileEditAvatar);
        btnProfileEditName = (RelativeLayout) findViewById(R.id.btnProfileEditName);
        btnProfileEditEmail = (RelativeLayout) findViewById(R.id.btnProfileEditEmail);
        scrollViewParent = (ScrollView) findViewById(R.id.scrollTabProfile);
    }

    private void initData() {
        ElcController.getInstance().getAccountId(mContext);
        // Both fields start locked; taps on them are passed to their row by lockedFieldToRow.
        setEditTextLocked(edtName, true);
        setEditTextLocked(edtEmail, true);
        // Made clickable so its click listener fires and opens the date picker.
        edtDateOfBirth.setClickable(true);

        tvProfileName.setText(PreferenceUtil.getString(mContext, "prefs_profile_name", ""));

        // With no stored gender the default -1 matches no code and the else branch leaves all
        // three boxes unchecked.
        currentGender = PreferenceUtil.getInt(mContext, "prefs_profile_gender", -1);
        dateOfBirth = PreferenceUtil.getLong(mContext, "prefs_profile_date_of_birth");
        name = PreferenceUtil.getString(mContext, "prefs_profile_name", "");
        email = PreferenceUtil.getString(mContext, "prefs_profile_email", "");

        if (currentGender == GENDER_MALE) {
            ckbMale.setChecked(true);
        } else if (currentGender == GENDER_FEMALE) {
            ckbFemale.setChecked(true);
        } else if (currentGender == GENDER_OTHER) {
            ckbOther.setChecked(true);
        } else {
            ckbMale.setChecked(false);
            ckbFemale.setChecked(false);
            ckbOther.setChecked(false);
        }

        // A value of 0 means no birth date is set, so the field stays empty. A negative value is a
        // date before 1970.
        if (dateOfBirth != 0) {
            edtDateOfBirth.setText(TimeUtil.convertLongToDate(dateOfBirth));
        }

        edtName.setText(name);
        edtEmail.setText(email);
        // The avatar file is written by onActivityResult; when it is absent the layout's default
        // image stays.
        File avatar = FileUtil.avatarFile();
        if (avatar.exists()) {
            imgAvatar.setImageBitmap(BitmapFactory.decodeFile(avatar.getPath()));
        }
    }

    private void initControl() {
        edtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus stores the name at once, before saveData runs on pause.
                if (!hasFocus) {
                    Log.d(TAG, "HAS FOCUS FALSE");
                    PreferenceUtil.setString(mContext, "prefs_profile_name", edtName.getText().toString());
                } else {
                    Log.d(TAG, "HAS FOCUS TRUE");
                }
            }
        });
        edtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The header label mirrors the name as it is typed and is hidden while the field
                // is empty.
                if (s.length() == 0) {
                    tvProfileName.setVisibility(View.GONE);
                    tvProfileName.setText("");
                } else {
                    tvProfileName.setVisibility(View.VISIBLE);
                    tvProfileName.setText(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edtEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // Email has no text watcher; it is only stored here on focus loss and again in
                    // saveData.
                    PreferenceUtil.setString(mContext, "prefs_profile_email", edtEmail.getText().toString());
                }
            }
        });
        edtDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isOpenDatePicker) {
                    isOpenDatePicker = true;
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentDialogDatePicker fragDialog = new FragmentDialogDatePicker();
                    fragDialog.show(fm, "dialog_date_of_birth");
                }
            }
        });
        // Unlocking one field always locks the other, so at most one of name and email is editable
        // at a time.
        btnProfileEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditTextLocked(edtName, false);
                setEditTextLocked(edtEmail, true);
            }
        });
        btnProfileEditEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditTextLocked(edtName, true);
                setEditTextLocked(edtEmail, false);
            }
        });
        // An EditText takes every touch, even locked: a tap on a locked field is its row's click.
        View.OnTouchListener lockedFieldToRow = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP triggers the parent's click, so one tap gives one click rather
                // than one per touch event.
                if (!v.isFocusable() && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    ((View) v.getParent()).performClick();
                }
                // Returning true while locked consumes the touch so the EditText itself never
                // reacts; once unlocked (focusable) it returns false and editing works normally.
                return !v.isFocusable();
            }
        };
        edtName.setOnTouchListener(lockedFieldToRow);
        edtEmail.setOnTouchListener(lockedFieldToRow);
        ckbMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written only when the choice changes. The boxes are reset
                // after each click because a CheckBox toggles itself before onClick; for example,
                // tapping an already checked Male box unchecks it, and setChecked(true) puts the
                // mark back.
                if (currentGender != GENDER_MALE) {
                    currentGender = GENDER_MALE;
                    PreferenceUtil.setInt(mContext, "prefs_profile_gender", currentGender);
                }
                ckbMale.setChecked(true);
                ckbFemale.setChecked(false);
                ckbOther.setChecked(false);
            }
        });
        ckbFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentGender != GENDER_FEMALE) {
                    currentGender = GENDER_FEMALE;
                    PreferenceUtil.setInt(mContext, "prefs_profile_gender", currentGender);
                }
                ckbMale.setChecked(false);
                ckbFemale.setChecked(true);
                ckbOther.setChecked(false);
            }
        });
        ckbOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentGender != GENDER_OTHER) {
                    currentGender = GENDER_OTHER;
                    PreferenceUtil.setInt(mContext, "prefs_profile_gender", currentGender);
                }
                ckbMale.setChecked(false);
                ckbFemale.setChecked(false);
                ckbOther.setChecked(true);
            }
        });
        btnProfileEditAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                FragmentManager fm = getSupportFragmentManager();
                // One dialog instance is created lazily and reused; the isVisible check stops it
                // from being shown twice on top of itself.
                if (dialogEditPhoto == null) {
                    dialogEditPhoto = new FragmentDialogEditPhoto();
                }
                if (!dialogEditPhoto.isVisible()) {
                    dialogEditPhoto.show(fm, "dialog_edit_photo");
                }
            }
        });
        // Tapping the header name works the same as tapping the name row.
        tvProfileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditTextLocked(edtName, false);
                setEditTextLocked(edtEmail, true);
            }
        });
        tvProfileName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
    }

    private void initReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("action_select_avatar")) {
                    // The extra is the request code; it is passed on to startActivityForResult so
                    // onActivityResult can tell camera from gallery, and any code that matches
                    // neither constant is ignored.
                    int request = intent.getIntExtra("intent_key_1", 0);
                    switch (request) {
                        case Constants.REQUEST_TAKE_PHOTO:
                            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), request);
                            break;
                        case Constants.REQUEST_SELECT_PHOTO:
                            startActivityForResult(new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI), request);
                            break;
                        default:
                            break;
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_select_avatar");
        // Registered with the activity context and unregistered in onDestroy, so it stays active
        // for the activity's whole lifetime, including while it is paused.
        registerReceiver(mReceiver, filter);
    }

    /**
     * The camera hands its picture back in the result's "data"; a picture from the gallery is read from its Uri.
     * Either is kept in the avatar file at the user photo size and shown.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the stored and shown avatar unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        try {
            Bitmap picture;
            // Any other successful request code is treated as a gallery pick whose picture is read
            // from data.getData().
            if (requestCode == Constants.REQUEST_TAKE_PHOTO) {
                // Without EXTRA_OUTPUT the camera returns only a small bitmap in the "data" extra.
                picture = (Bitmap) data.getExtras().get("data");
            } else {
                InputStream in = getContentResolver().openInputStream(data.getData());
                picture = BitmapFactory.decodeStream(in);
                in.close();
            }
            // Scaled to the exact fixed size whatever the source's aspect ratio, with filtering
            // for smoother output.
            Bitmap photo = Bitmap.createScaledBitmap(picture, Constants.USER_PHOTO_WIDTH, Constants.USER_PHOTO_HEIGHT, true);
            FileOutputStream out = new FileOutputStream(FileUtil.avatarFile());
            // Overwrites any previous avatar file with a JPEG at quality 90, the file initData
            // loads on the next start.
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            imgAvatar.setImageBitmap(photo);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        Log.e(TAG, "ON RESUME");
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including when the camera or gallery opens over this screen, so
        // edits are kept even if the activity is then destroyed.
        saveData();
        mContext.sendBroadcast(new Intent("action_update_profile"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
    }

    /**
     * X position of the last ACTION_DOWN that reached the activity, compared on the matching
     * ACTION_UP.
     */
    float initialX;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity only receives touches that no child view consumed. For example, down at
        // x=100 and up at x=450 closes the screen because 100 < 150, while an up at x=380 does not
        // because 100 < 80 is false.
        int action = event.getActionMasked();

        // A left-to-right swipe of more than 300px closes the screen
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                initialX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float finalX = event.getX();
                if (initialX < finalX - 300) {
                    onBackPressed();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void hideSoftKeyboard() {
        // Does nothing when no view has focus; otherwise hides the keyboard using the focused
        // view's window token.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    private void saveData() {
        // Values are read as currently typed, even if the field still has focus and its focus
        // listener has not yet stored them.
        String currentName = edtName.getText().toString();
        String currentEmail = edtEmail.getText().toString();
        // Name and email are compared with the stored values (a field's focus loss may have
        // written them) and rewritten only when they differ. The birth date is always written.
        if (!PreferenceUtil.getString(mContext, "prefs_profile_name", "").equals(currentName)) {
            PreferenceUtil.setString(mContext, "prefs_profile_name", currentName);
        }
        if (!PreferenceUtil.getString(mContext, "prefs_profile_email", "").equals(currentEmail)) {
            PreferenceUtil.setString(mContext, "prefs_profile_email", currentEmail);
        }
        PreferenceUtil.setLong(mContext, "prefs_profile_date_of_birth", dateOfBirth);

        // Built from current screen values; job, avatar URL and vender id are sent empty and the
        // Facebook info as null.
        AccountInfo info = new AccountInfo();
        info.setFullName(currentName);
        info.setBirthday(TimeUtil.convertLongToDateOfBirth(dateOfBirth));
        // Sent as the numeric code in text form, "-1" when no gender has been chosen.
        info.setGender(String.valueOf(currentGender));
        info.setJob("");
        info.setAvatarUrl("");
        info.setVenderId("");
        // The account id from the controller is sent as the phone number.
        info.setPhoneNumber(ElcController.getInstance().getAccountId(mContext));
        info.setUserFacebookInfo(null);
        // Offline, nothing is uploaded or queued here; the values exist only in preferences until
        // a later pause with network.
        if (NetworkUtil.isNetworkAvailable(mContext)) {
            ElcController.getInstance().updateAccountInfo(mContext, info, new ResponseCodeListener() {
                @Override
                public void onResultCode(int responseCode) {
                    // The response code is only logged; it is not checked.
                    Log.d(TAG, "Update Account Info complete");
                }
            });
        }
    }

    /**
     * isLocked set to true locks the field against focus and taps, while false
     * unlocks it, focuses it, puts the caret after the last character and asks for the soft
     * keyboard. Callers pass false for the field they want edited and true for the other.
     */
    private void setEditTextLocked(EditText edt, boolean isLocked) {
        if (isLocked) {
            edt.setFocusable(false);
            edt.setFocusableInTouchMode(false);
            edt.setClickable(false);
        } else {
            edt.setFocusable(true);
            edt.setFocusableInTouchMode(true);
            edt.setClickable(true);
            edt.requestFocus();
            edt.setSelection(edt.getText().length());
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(edt, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The action bar's up arrow acts as back, including the slide animation, and the item
            // is reported as handled.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so the slide-out animation applies to this activity's
        // closing transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
    }

    /**
     * Static because the framework recreates fragments through a no-argument constructor; it
     * therefore reaches the activity's state through static fields.
     */
    public static class FragmentDialogDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            // With dateOfBirth 0 the picker opens at the epoch in the device time zone: 1 January
            // 1970, or 31 December 1969 in zones west of UTC.
            c.setTimeInMillis(dateOfBirth);
            int year = c.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, the same as DatePickerDialog expects, so it is passed
            // through unchanged.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // monthOfYear is zero-based, so 1 is added; for example, 5 March 1990 arrives as
            // (1990, 2, 5) and becomes "5/3/1990", without padding, for
            // TimeUtil.convertDateToLong.
            String date = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
            Log.d("DATE", "Date: " + date);
            dateOfBirth = TimeUtil.convertDateToLong(date);
            // The field shows the stored value converted back, not the raw string built above.
            edtDateOfBirth.setText(TimeUtil.convertLongToDate(dateOfBirth));
            // Stored at once; saveData writes it again on the next pause.
            PreferenceUtil.setLong(mContext, "prefs_profile_date_of_birth", dateOfBirth);
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            // Cleared on every dismissal, whether a date was set or the dialog was cancelled, so
            // the next tap opens a picker again.
            isOpenDatePicker = false;
        }
    }
}
