package com.ralrerio.mca;

import android.app.Application;
import android.content.Context;

import com.lordetor.sdk.ElcController;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: keeps the context that the managers and controllers take, and starts the
 * image loader and the account SDK (service 1, the MCA service).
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
    }
}
