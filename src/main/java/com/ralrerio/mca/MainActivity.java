/*
 * Splash screen that sends the user to the home or welcome screen by the stored registration flag,
 * then clears the image loader's memory and disk caches.
 */
package com.ralrerio.mca;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.view.activity.ActivityHome;
import com.ralrerio.mca.view.activity.ActivityWelcome;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MainActivity extends AppCompatActivity{
    private String TAG = MainActivity.class.getSimpleName();
    public boolean isRegistered = false;
    private Context mContext;
    public static MainActivity mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContext = this;

        initUI();
        initData();
    }

    private void initUI() {
        isRegistered = PreferenceUtil.getBoolean(mContext, "prefs_is_registered");

        // Registered users go to ActivityHome, others to ActivityWelcome; this activity is not
        // finished here.
        if(isRegistered){
            Intent i = new Intent(this,ActivityHome.class);
            startActivity(i);
        } else {
            Intent i = new Intent(this, ActivityWelcome.class);
            startActivity(i);
        }
    }

    private void initData() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    /**
     * Creates a MainActivity with new on the first call and returns that object afterwards;
     * onCreate never sets mInstance, so the result is not the activity the system started.
     */
    public static MainActivity getInstance(){
        if(mInstance == null){
            mInstance = new MainActivity();
        }
        return mInstance;
    }
}
