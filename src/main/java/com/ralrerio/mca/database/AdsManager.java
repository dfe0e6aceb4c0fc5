/*
 * Keeps an in-memory list of ad items sorted by priority and mirrors it into the ads table through
 * AdsDAO. getListAdsImage fills the cache from the database on first use. executeNewsData then
 * merges a fetched promotion list into that cache by id, writes every cached item back with an
 * update-or-insert, and re-sorts. Each database call opens its own DAO and closes it before
 * returning. The cache belongs to a lazily created single instance, so all callers share one list.
 */
package com.ralrerio.mca.database;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.lordetor.sdk.task.getPromotion.PromotionDetail;
import com.lordetor.sdk.util.AsyncTaskTools;
import com.ralrerio.mca.SSSApplication;
import com.ralrerio.mca.database.dao.AdsDAO;
import com.ralrerio.mca.model.AdsItem;
import com.ralrerio.mca.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdsManager {
    private final String TAG = AdsManager.class.getSimpleName();
    private Context mContext = SSSApplication.getContext();
    private static AdsManager mInstance = null;
    /**
     * Shared cache returned by reference from getListAdsImage; executeNewsData clears and refills
     * this same object, so lists held by callers see the change.
     */
    private ArrayList<AdsItem> mListAds = new ArrayList<>();

    /**
     * Creates the instance on first call, and the field initializers read the application context
     * at that moment.
     */
    public static AdsManager getInstance() {
        if (mInstance == null) {
            mInstance = new AdsManager();
        }
        return mInstance;
    }

    public ArrayList<AdsItem> getListAdsImage() {
        // The database is read only while the cache is empty, so an empty ads table is queried
        // again on every call.
        if (mListAds.size() == 0) {
            mListAds = getListAdsImageFromDb();
        }
        // Sorts the shared list in place on every call, even when it came straight from the
        // database.
        Collections.sort(mListAds, AdsItem.OrderPriorityComparator);
        return mListAds;
    }

    private ArrayList<AdsItem> getListAdsImageFromDb() {
        AdsDAO mAdsDao = new AdsDAO(mContext);
        // Also assigns the field, so the cache is replaced here as well as by the caller.
        mListAds = mAdsDao.getAdsImageFromDb();
        mAdsDao.close();
        return mListAds;
    }

    /**
     * Update-or-insert: a row the DAO reports as existing is updated and any other is inserted.
     * The returned flag is the DAO's result, and the DAO is closed in both cases.
     */
    public boolean insertNewAdsImage(AdsItem adsImage) {
        boolean isSuccess = false;
        AdsDAO mAdsDAO = new AdsDAO(mContext);
        if (isExistAdsImage(mAdsDAO, adsImage)) {
            isSuccess = mAdsDAO.updateAdsImage(adsImage);
            if (isSuccess) {
                Log.i(TAG, "Update Ads success, ID = " + adsImage.getId());
            } else {
                Log.i(TAG, "Update Ads failed, ID = " + adsImage.getId());
            }
        } else {
            isSuccess = mAdsDAO.insertNewAdsImage(adsImage);
            if (isSuccess) {
                Log.i(TAG, "Insert Ads Image success, ID = " + adsImage.getId());
            } else {
                Log.i(TAG, "Insert Ads Image failed, ID = " + adsImage.getId());
            }
        }
        mAdsDAO.close();
        return isSuccess;
    }

    private boolean isExistAdsImage(AdsDAO mAdsDAO, AdsItem adsImage) {
        return mAdsDAO.isExistAdsStatus(adsImage);
    }

    public boolean deleteAllDataFromDB() {
        AdsDAO mAdsDAO = new AdsDAO(mContext);
        boolean isSuccess = mAdsDAO.deleteAllDataFromDB();
        mAdsDAO.close();
        return isSuccess;
    }

    /**
     * Merges by id. Cached items with a matching promotion id are overwritten in place, unmatched
     * promotions become new items, and cached items with no promotion stay as they are. Example:
     * cache ids {1, 2} and promotions {2, 3} give cache {1, 2, 3} and return 1. A repeated id in
     * the input counts once, since its second occurrence finds the map entry. If the cache was
     * never loaded, every promotion counts as new, though the write still updates existing rows.
     */
    public int executeNewsData(List<PromotionDetail> listPromotion) {
        int countNew = 0;
        HashMap<Integer, AdsItem> mapAds = new HashMap<>();
        ArrayList<AdsItem> listNew = new ArrayList<>();
        for (AdsItem ads : mListAds) {
            mapAds.put(ads.getId(), ads);
        }
        for (PromotionDetail promotionItem : listPromotion) {
            AdsItem adsItem = mapAds.get(promotionItem.getId());
            if (adsItem == null) {
                adsItem = new AdsItem();
                mapAds.put(promotionItem.getId(), getAdsItemFromPromotion(adsItem, promotionItem));
                listNew.add(adsItem);
                countNew++;
                continue;
            }
            mapAds.put(promotionItem.getId(), getAdsItemFromPromotion(adsItem, promotionItem));
        }
        // HashMap iteration order is unspecified, hence the sort after the loop.
        Iterator<Map.Entry<Integer, AdsItem>> it = mapAds.entrySet().iterator();
        mListAds.clear();
        while (it.hasNext()) {
            Map.Entry<Integer, AdsItem> pairs = it.next();
            mListAds.add(pairs.getValue());
            // Every merged item is written, including unchanged ones; write failures are only
            // logged and do not affect the returned count.
            AdsManager.getInstance().insertNewAdsImage(pairs.getValue());
        }
        Collections.sort(mListAds, AdsItem.OrderPriorityComparator);
        return countNew;
    }

    private void downloadAdsImage(final ArrayList<AdsItem> list) {
        if (list.size() == 0) {
            return;
        } else {
            AsyncTaskTools.execute(new AsyncTask<Void, AdsItem, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    Log.d(TAG, "Downloading Image Ads: " + list.size() + " item");
                    for (final AdsItem ads : list) {
                        ads.setPath("");
                        publishProgress(ads);
                    }
                    return null;
                }

                @Override
                protected void onProgressUpdate(AdsItem... values) {
                    super.onProgressUpdate(values);
                    AdsManager.getInstance().insertNewAdsImage(values[0]);
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    Log.d(TAG, "Download all Ads Image complete");
                }
            });
        }
    }


    /**
     * Copies the promotion fields onto the given item and returns that same item. The path is
     * reset to an empty string on every merge, and the time is converted through TimeUtil.
     */
    private AdsItem getAdsItemFromPromotion(AdsItem adsItem, PromotionDetail promotion) {
        adsItem.setId(promotion.getId());
        adsItem.setImage(promotion.getImage());
        adsItem.setTitle(promotion.getTitle());
        adsItem.setUrl(promotion.getUrl());
        adsItem.setPath("");
        adsItem.setType(promotion.getType());
        adsItem.setOrder(promotion.getOrder());
        adsItem.setTime(TimeUtil.convertLongDateToShortDate(promotion.getTime()));
        return adsItem;
    }
}
