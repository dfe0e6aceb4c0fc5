/*
 * Wraps a Switch so code can change its checked state without the app's listener hearing it. The
 * constructor installs one inner listener, and that listener forwards to whatever listener is set
 * later unless a silent set is running.
 */
package com.ralrerio.mca.view.widget;

import android.content.Context;

import com.rey.material.widget.Switch;

/**
 * Wraps a rey Switch so that the code can set its state without calling its listener.
 */
public class BetterSwitch {

    private Switch mSwitch;
    private Switch.OnCheckedChangeListener mListener;
    /**
     * True only while silentlySetChecked runs; the inner listener drops events while it is set.
     */
    private boolean isSilent = false;

    public BetterSwitch(Context context, Switch view) {
        mSwitch = view;
        mSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(Switch view, boolean checked) {
                if (!isSilent && mListener != null) {
                    mListener.onCheckedChanged(view, checked);
                }
            }
        });
    }

    public void setOnCheckedChangeListener(Switch.OnCheckedChangeListener listener) {
        mListener = listener;
    }

    public void silentlySetChecked(boolean checked) {
        isSilent = true;
        mSwitch.setChecked(checked);
        isSilent = false;
    }
}
