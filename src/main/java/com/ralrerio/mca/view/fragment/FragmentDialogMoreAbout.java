/*
 * Shows a full-screen About dialog with fixed text from a string resource, a Close button and a
 * Help button. Help reads the help URL from ConfigManager and, when it is non-empty and
 * SSSController reports a network, opens ActivityAdsDetail with a title and that URL, then
 * dismisses. Without a network nothing happens and the dialog stays open. mContext is static, so
 * every instance shares the activity of the one most recently created.
 */
package com.ralrerio.mca.view.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.lordetor.sdk.task.config.ConfigManager;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.util.ToastUtil;
import com.ralrerio.mca.view.activity.ActivityAdsDetail;
import com.rey.material.widget.Button;

public class FragmentDialogMoreAbout extends DialogFragment {

    private static final String TAG = FragmentDialogMoreAbout.class.getSimpleName();

    /**
     * Static, so shared by all instances; each onCreateView overwrites it with its own activity.
     */
    private static Context mContext;

    private View view;
    private Dialog dialogAbout;

    private TextView tvContent;
    private Button btnClose;
    private Button btnHelp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_dialog_about, container, false);

        dialogAbout = getDialog();
        dialogAbout.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialogAbout.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialogAbout.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAbout.setCanceledOnTouchOutside(false);

        mContext = getActivity();

        initUI();
        initData();
        initControl();
        // Called last; it has no body, so it adds no behaviour.
        initReceiver();

        return view;
    }

    private void initUI() {
        tvContent = (TextView) view.findViewById(R.id.tvContentDialogAbout);
        btnClose = (Button) view.findViewById(R.id.btnDialogAboutCancel);
        btnHelp = (Button) view.findViewById(R.id.btnDialogAboutHelp);
    }

    private void initData() {
        tvContent.setText(getResources().getString(R.string.dialog_content_about));
    }

    private void initControl() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogAbout.dismiss();
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String urlHelp = ConfigManager.getInstance().getUrlHelp(mContext);
                // An empty URL shows an "Empty url" toast and leaves the dialog open.
                if (urlHelp.length() != 0){
                    if (SSSController.getInstance().checkNetwork()) {
                        Bundle bundle = new Bundle();
                        // The title goes under "intent_key_1" and the URL under "intent_key_2";
                        // the receiving activity has to use the same keys to find them.
                        bundle.putString("intent_key_1", getResources().getString(R.string.btn_app_info));
                        bundle.putString("intent_key_2", urlHelp);
                        Intent intent = new Intent(mContext, ActivityAdsDetail.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                        // Dismisses only after startActivity, so the dialog closes just when the
                        // page was launched.
                        dialogAbout.dismiss();
                    }
                } else {
                    ToastUtil.makeToast("Empty url");
                }
            }
        });
    }

    private void initReceiver() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
