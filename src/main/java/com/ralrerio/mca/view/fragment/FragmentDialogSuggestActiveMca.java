/*
 * Shows a full-screen suggestion dialog with fixed layout text, a Close button and a "don't show
 * again" checkbox, which is hidden whenever the fragment carries arguments. getInstance keeps one
 * static fragment object, so every caller that uses it shows and configures the same instance.
 * Close only dismisses.
 */
package com.ralrerio.mca.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.rey.material.widget.Button;

public class FragmentDialogSuggestActiveMca extends DialogFragment {

    private static final String TAG = FragmentDialogSuggestActiveMca.class.getSimpleName();

    /**
     * Static, so shared by all instances and overwritten on each onCreateView.
     */
    private static Context mContext;
    private static FragmentDialogSuggestActiveMca mInstance;

    private View view;
    private Dialog dialogSuggestActive;

    private TextView tvContent;
    private Button btnClose;
    private CheckBox checkDontShowAgain;

    /**
     * Creates the instance on the first call and returns that same object on every later call,
     * e.g. two calls in a row yield one fragment.
     */
    public static FragmentDialogSuggestActiveMca getInstance(){
        if (mInstance == null) {
            mInstance = new FragmentDialogSuggestActiveMca();
        }
        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dialog_suggest_active_mca, container, false);

        dialogSuggestActive = getDialog();
        dialogSuggestActive.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogSuggestActive.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogSuggestActive.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps do not close the dialog; Close or Back does.
        dialogSuggestActive.setCanceledOnTouchOutside(false);

        mContext = getActivity();

        initUI();
        initData();
        initControl();
        // Called last and has no body.
        initReceiver();

        return view;
    }

    private void initUI(){
        tvContent = (TextView)view.findViewById(R.id.tvContentDialogSuggestActiveMca);
        btnClose = (Button) view.findViewById(R.id.btnDialogSuggestActiveMcaClose);
        checkDontShowAgain = (CheckBox) view.findViewById(R.id.checkboxDontShowAgain);
    }

    private void initData(){
        Bundle bundle = getArguments();
        // Any non-null bundle hides the checkbox, whatever it holds; with no arguments it stays
        // visible.
        if (bundle != null){
            checkDontShowAgain.setVisibility(View.GONE);
        }
    }

    private void initControl(){
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogSuggestActive.dismiss();
            }
        });
    }

    private void initReceiver(){

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
