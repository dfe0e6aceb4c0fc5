package com.ralrerio.mca;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lordetor.sdk.ElcController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ralrerio.mca.database.ContactManager;

/**
 * The application: keeps the context that the managers and controllers take, and starts the
 * image loader and the account SDK (service 1, the MCA service). When a screen reports that the
 * contacts permission was granted, it reloads the device contacts and tells the lists to refresh.
 */
public class SSSApplication extends Application {
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
        ElcController.getInstance().initLordetorSdk(mContext, 1);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ContactManager.getInstance().refreshListDevice();
                sendBroadcast(new Intent("action_update_after_permission_change"));
            }
        }, new IntentFilter("action_permission_change"));
    }
}
