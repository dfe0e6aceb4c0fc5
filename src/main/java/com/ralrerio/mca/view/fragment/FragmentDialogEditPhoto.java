/*
 * Shows a full-screen dialog with camera, gallery and close buttons. The choice is reported by
 * broadcasting an "action_select_avatar" intent with a request code under "intent_key_1" rather
 * than by returning a result. Taps less than one second apart are ignored, and each accepted tap
 * dismisses the dialog. A static helper turns a media content URI into a file path through the
 * MediaStore DATA column.
 */
package com.ralrerio.mca.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ralrerio.mca.R;
import com.ralrerio.mca.common.Constants;

public class FragmentDialogEditPhoto extends DialogFragment implements View.OnClickListener {
    private View view;

    private LinearLayout btnClose;
    private LinearLayout btnCamera;
    private LinearLayout btnGallery;

    private Dialog dialogEditPhoto;
    private Context mContext;

    private static final String TAG = FragmentDialogEditPhoto.class.getSimpleName();

    /**
     * Elapsed-realtime stamp of the last accepted tap, shared by all three buttons, so a tap on
     * any button within one second of the previous accepted tap is dropped.
     */
    private long lastClickTime = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_dialog_edit_photo, container, false);
        dialogEditPhoto = getDialog();
        dialogEditPhoto.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogEditPhoto.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogEditPhoto.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogEditPhoto.setCanceledOnTouchOutside(false);

        // Set before initControl runs, so the click handler has a context to send its broadcast
        // from.
        mContext = getActivity();
        initUI();
        initData();
        initControl();

        return view;
    }

    private void initUI() {
        btnClose = (LinearLayout) view.findViewById(R.id.btnDialogEditPhotoClose);
        btnCamera = (LinearLayout) view.findViewById(R.id.btnEditPhotoCamera);
        btnGallery = (LinearLayout) view.findViewById(R.id.btnEditPhotoGallery);

    }

    private void initData() {
    }

    private void initControl() {
        btnClose.setOnClickListener(this);
        btnCamera.setOnClickListener(this);
        btnGallery.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The one-second guard runs before the switch, so the close button is subject to it as
        // well.
        if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // The intent and bundle are built on every accepted tap, but only the camera and gallery
        // cases send them; close only dismisses.
        Intent i = new Intent("action_select_avatar");
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.btnDialogEditPhotoClose:
                dialogEditPhoto.dismiss();
                break;
            case R.id.btnEditPhotoCamera:
                // 101: pick picture from camera
                bundle.putInt("intent_key_1", Constants.REQUEST_TAKE_PHOTO);
                i.putExtras(bundle);
                mContext.sendBroadcast(i);
                dialogEditPhoto.dismiss();
                break;
            case R.id.btnEditPhotoGallery:
                // 100: pick picture from gallery
                bundle.putInt("intent_key_1", Constants.REQUEST_SELECT_PHOTO);
                i.putExtras(bundle);
                mContext.sendBroadcast(i);
                dialogEditPhoto.dismiss();
                break;
        }
    }

    /**
     * Queries only the DATA column for the given URI, moves to the first row and returns that
     * row's string. The cursor is closed in finally on both return and exception.
     * getColumnIndexOrThrow throws IllegalArgumentException when the result has no DATA column.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
