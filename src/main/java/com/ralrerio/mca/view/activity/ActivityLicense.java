/*
 * Shows a license screen. onCreate inflates the layout, and initUI colors the action bar, enables
 * the up arrow, sets the title and tints the status and navigation bars with a color resource.
 * initData and initControl are empty, so after setup the screen only reacts to up and back
 * navigation.
 */
package com.ralrerio.mca.view.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrerio.mca.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class ActivityLicense extends ActionBarActivity{

    private static final String TAG = ActivityLicense.class.getSimpleName();
    private TextView tvLicense;
    private RelativeLayout layoutActivityLicenseParent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
        Log.d(TAG, "OPEN ACTIVITY LICENSE");
        initUI();
        initData();
        initControl();
    }

    private void initUI(){
        ActionBar actionBar = getSupportActionBar();
        // The bar color is parsed from a hex literal, unlike the system bar tints, which come from
        // a color resource.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#03a9f4")));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getString(R.string.text_title_activity_license));
        tvLicense = (TextView) findViewById(R.id.tvLicense);
        layoutActivityLicenseParent = (RelativeLayout) findViewById(R.id.layoutActivityLicenseParent);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setNavigationBarTintResource(R.color.background_status_bar_home);
        tintManager.setStatusBarTintResource(R.color.background_status_bar_home);
        tintManager.getConfig();
    }

    private void initData(){

    }

    private void initControl(){

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // Up navigation reuses onBackPressed, which here only calls super and so keeps the
            // default transition.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }
}
