/*
 * Holds a process-wide list of PackageItem models built from PackageDetail results.
 * executeDataListPackage replaces the list's contents, getListPackage hands out that same list
 * object, and resetDataPackage empties it, so anyone holding the list sees each change.
 */
package com.ralrerio.mca.database;

import android.content.Context;

import com.ralrerio.mca.SSSApplication;
import com.ralrerio.mca.model.PackageItem;
import com.ralrerio.mca.task.newApi.service.getListPackage.PackageDetail;

import java.util.ArrayList;
import java.util.List;

public class PackageManager {

    private final String TAG = PackageManager.class.getSimpleName();
    private static PackageManager mInstance = null;
    private Context mContext;
    private ArrayList<PackageItem> mListPackage;

    /**
     * Created on the first call and reused afterwards; the constructor is public, so separately
     * built instances keep lists of their own.
     */
    public static PackageManager getInstance() {
        if (mInstance == null) {
            mInstance = new PackageManager();
        }
        return mInstance;
    }

    public PackageManager() {
        mContext = SSSApplication.getContext();
        mListPackage = new ArrayList<>();
    }

    /**
     * Get list package
     *
     * @return ArrayList
     */
    public ArrayList<PackageItem> getListPackage() {
        return mListPackage;
    }

    /**
     * Reset data Package
     */
    public void resetDataPackage() {
        mListPackage.clear();
    }

    /**
     * Clears first, so the list holds only this batch, and an empty batch leaves it empty. Only
     * id, name, description and price are copied into each item.
     */
    public void executeDataListPackage(List<PackageDetail> list) {
        mListPackage.clear();
        for (PackageDetail item : list) {
            PackageItem packageItem = new PackageItem();
            packageItem.setId(item.getId());
            packageItem.setName(item.getName());
            packageItem.setDescription(item.getDescription());
            packageItem.setPrice(item.getPrice());
            mListPackage.add(packageItem);
        }
    }
}
