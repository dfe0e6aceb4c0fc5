/*
 * Shows a vertical, swipe-to-refresh list of ads built on the list that AdsManager returns, and
 * fetches promotions page by page through ElcController.getPromotion. A load starts when the view
 * is created, on pull-to-refresh, when scrolling nears the end, and on three broadcast actions
 * caught by a receiver that lives from onCreateView to onDestroyView. Every result stops the
 * progress indicators, hands a non-empty page to AdsManager.executeNewsData and refreshes the
 * adapter when new ads are reported. The fields currentPageAds and isLoadAllPromotion track
 * paging, and isRequestByUser decides whether results are toasted. Tapping an item with a
 * non-empty URL opens ActivityAdsDetail with its title and URL.
 */
package com.ralrerio.mca.view.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lordetor.sdk.ElcController;
import com.lordetor.sdk.callback.PromotionResultListener;
import com.lordetor.sdk.task.getPromotion.PromotionDetail;
import com.lordetor.sdk.task.getPromotion.ResponseGetPromotion;
import com.lordetor.sdk.util.AsyncTaskTools;
import com.lordetor.sdk.util.NetworkUtil;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.ralrerio.mca.R;
import com.ralrerio.mca.SSSController;
import com.ralrerio.mca.common.Constants;
import com.ralrerio.mca.database.AdsManager;
import com.ralrerio.mca.model.AdsItem;
import com.ralrerio.mca.util.PreferenceUtil;
import com.ralrerio.mca.util.ToastUtil;
import com.ralrerio.mca.view.activity.ActivityAdsDetail;
import com.ralrerio.mca.view.activity.ActivityHome;
import com.ralrerio.mca.view.adapter.AdsAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabHome extends Fragment implements View.OnClickListener {

    private static final String TAG = FragmentTabHome.class.getSimpleName();
    /**
     * Time of the last click that onClick accepted, used for its one-second debounce.
     */
    private long lastClickTime = 0;
    private BroadcastReceiver mReceiver;
    private Context mContext;
    private AdsAdapter mAdapter;
    private ArrayList<AdsItem> mListAds;
    private View view;
    /**
     * Last page asked for: reset to 1 by pull-to-refresh, raised before each load-more and lowered
     * again when that load fails.
     */
    private int currentPageAds = 1;
    /**
     * isLoadAllPromotion is set by an empty page and cleared only by pull-to-refresh.
     * isRequestByUser is set true only by pull-to-refresh, and load-more leaves it as it is, so
     * scroll loads after a refresh also show toasts.
     */
    private boolean isLoadAllPromotion, isRequestByUser;
    private SuperRecyclerView recyclerAds;
    /**
     * Attaches an empty arguments Bundle.
     */
    public static FragmentTabHome newInstance() {
        FragmentTabHome fragment = new FragmentTabHome();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initUI finds the recycler that initData gives an adapter, and initControl
        // uses that mAdapter, so swapping these calls would hit null fields.
        view = inflater.inflate(R.layout.fragment_tab_home, container, false);
        mContext = getActivity();
        initUI();
        initData();
        initControl();
        initReceiver();
        return view;
    }

    private void initUI() {
        recyclerAds = (SuperRecyclerView) view.findViewById(R.id.recycleListAds);
        LinearLayoutManager llm = new LinearLayoutManager(mContext);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerAds.setLayoutManager(llm);
        recyclerAds.setRefreshingColor(Color.BLUE, Color.GREEN, Color.RED, Color.YELLOW);
    }

    private void initData() {
        // The click handler reads positions from mListAds, the same reference given to the
        // adapter, so both must stay the same list.
        mListAds = AdsManager.getInstance().getListAdsImage();
        mAdapter = new AdsAdapter(mContext, mListAds);
        recyclerAds.setAdapter(mAdapter);

        // Loads page 1 silently only when the stored tab preference is 0 (0 when unset) and a
        // network is available. Otherwise the list starts with whatever AdsManager already holds.
        if (PreferenceUtil.getInt(mContext, "prefs_current_tab_home", 0) == 0) {
            if (NetworkUtil.isNetworkAvailable(mContext)) {
                isRequestByUser = false;
                getPromotion(1);
            }
        }
    }

    private void initControl() {

        recyclerAds.setRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network no callback will arrive to stop the spinner, so it is stopped
                // here.
                if (SSSController.getInstance().checkNetwork()) {
                    isRequestByUser = true;
                    currentPageAds = 1;
                    isLoadAllPromotion = false;
                    getPromotion(1);
                } else {
                    recyclerAds.getSwipeToRefresh().setRefreshing(false);
                }
            }
        });
        // The 5 is the item threshold given to the library for asking for more.
        recyclerAds.setupMoreListener(new OnMoreListener() {
            @Override
            public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
                Log.e(TAG, "Total: " + overallItemsCount + ", Before: " + itemsBeforeMore + ", MaxLastVisible: " + maxLastVisiblePosition);
                if (!isLoadAllPromotion) {
                    if (NetworkUtil.isNetworkAvailable(mContext)) {
                        // Pre-increment: after page 1 the first scroll asks for page 2, and if
                        // that fails the callback brings the counter back to 1, so the next scroll
                        // asks for page 2 again.
                        getPromotion(++currentPageAds);
                    } else {
                        recyclerAds.hideMoreProgress();
                    }
                } else {
                    recyclerAds.hideMoreProgress();
                }
            }
        }, 5);

        mAdapter.setOnItemClickListener(new AdsAdapter.ItemClickListener() {
            @Override
            public void onItemClickListener(int position) {
                // Assumes the adapter position is a valid index into mListAds.
                AdsItem item = mListAds.get(position);
                String url = item.getUrl();
                // An empty URL gives a toast. With a URL but no network, nothing visible happens
                // here.
                if (url.length() != 0) {
                    if (SSSController.getInstance().checkNetwork()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("intent_key_1", item.getTitle());
                        bundle.putString("intent_key_2", url);
                        Intent intent = new Intent(mContext, ActivityAdsDetail.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.makeToast("Empty url");
                }
            }
        });
    }

    private void initReceiver() {

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A login-state broadcast reloads page 1 only for a registered user while
                // ActivityHome is open and the home tab preference is 0.
                if (intent.getAction().equals("action_online")) {
                    if (PreferenceUtil.getBoolean(context, "prefs_is_registered")) {
                        if (ActivityHome.isOpened() && PreferenceUtil.getInt(mContext, "prefs_current_tab_home", 0) == 0) {
                            if (NetworkUtil.isNetworkAvailable(context)) {
                                isRequestByUser = false;
                                getPromotion(1);
                            }
                        }
                    }
                }
                if (intent.getAction().equals("action_update_promotion")) {
                    if (PreferenceUtil.getBoolean(context, "prefs_is_registered")) {
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            isRequestByUser = false;
                            // Shows the refresh spinner itself, because the broadcast did not come
                            // from a swipe. The result callback clears it.
                            recyclerAds.getSwipeToRefresh().setRefreshing(true);
                            getPromotion(1);
                        }
                    }
                }
                if (intent.getAction().equals("intent_action_change_tab")) {
                    // The tab index comes from the intent extras, and only tab 0 reloads this
                    // list.
                    int position = intent.getExtras().getInt("intent_key_1");
                    if (position == 0) {
                        if (NetworkUtil.isNetworkAvailable(mContext)) {
                            isRequestByUser = false;
                            getPromotion(1);
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_online");
        filter.addAction("action_update_promotion");
        filter.addAction("intent_action_change_tab");
        // Registered on mContext, which onDestroyView uses to unregister, so both calls go to the
        // same context, once for each view.
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * Asynchronous: the listener receives the response later, and everything that touches views is
     * done in that callback.
     */
    public void getPromotion(final int page) {
        ElcController.getInstance().getPromotion(mContext, page, new PromotionResultListener() {
            @Override
            public void onResultPromotion(ResponseGetPromotion response) {
                // An answer that comes after the user left the screen has no views to update.
                if (!isAdded())
                    return;
                // A failed load-more gives its page back, so the next scroll asks for it again.
                int code = response.getResponseCode();
                // For example, with currentPageAds at 3, a failed page-3 request lowers it to 2,
                // so the next scroll asks for 3 again. The page == currentPageAds check leaves the
                // counter alone when a refresh has reset it in the meantime.
                if ((code == -1111 || code == 44 || code == 55) && page > 1 && page == currentPageAds)
                    currentPageAds--;
                // All three indicators are cleared for every response code, including codes the
                // switch does not list.
                recyclerAds.getSwipeToRefresh().setRefreshing(false);
                recyclerAds.hideMoreProgress();
                recyclerAds.setLoadingMore(false);
                // Codes not listed below only reset the indicators, with no toast and no list
                // change.
                switch (response.getResponseCode()) {
                    case -1111:
                        if (isRequestByUser)
                            ToastUtil.makeToast(getResources().getString(R.string.toast_get_promotion_failed));
                        break;
                    case 0:
                        List<PromotionDetail> listPromotion = response.getListPromotion();
                        // An empty page sets isLoadAllPromotion, after which onMoreAsked only
                        // hides the footer until a pull-to-refresh starts again from page 1.
                        if (listPromotion.size() != 0) {
                            int newAdsCount = AdsManager.getInstance().executeNewsData(listPromotion);
                            // The adapter is redrawn only when executeNewsData reports at least
                            // one new ad.
                            if (newAdsCount > 0)
                                mAdapter.notifyDataSetChanged();
                        } else isLoadAllPromotion = true;
                        if (isRequestByUser) {
                            ToastUtil.makeToast(getResources().getString(R.string.toast_get_promotion_success));
                        }
                        break;
                    case 44:
                        if (isRequestByUser)
                            ToastUtil.makeToast(getResources().getString(R.string.toast_server_busy));
                        break;
                    case 55:
                        if (isRequestByUser)
                            ToastUtil.makeToast(getResources().getString(R.string.toast_server_error));
                        break;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 1 second = 1000ms
        if ((System.currentTimeMillis() - lastClickTime) >= 1000) {
            // Stores the time of an accepted click. For example, with clicks at 0 ms and 600 ms,
            // the second returns early, while a click at 1000 ms is accepted.
            lastClickTime = System.currentTimeMillis();
        } else {
            return;
        }
    }

    /**
     * Key 2 and key 1 pick different network-error messages, and any other key shows nothing.
     */
    private void showInfoErrorNetwork(int key) {
        if (key == 2) {
            Toast.makeText(mContext, getResources().getString(R.string.toast_info_request_error_network), Toast.LENGTH_SHORT).show();
        } else if (key == 1) {
            Toast.makeText(mContext, getResources().getString(R.string.toast_info_logout_error_network), Toast.LENGTH_SHORT).show();
        }
    }

    private void hidingButtonGetInfoPacket() {
        // Sleeps one second per loop and counts, finishing once the count reaches
        // Constants.TIME_TO_HIDE_GET_INFO_PACKAGE_BUTTON. An interrupted sleep skips the
        // increment, so that second is waited again.
        AsyncTaskTools.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                int count = 0;
                while (true) {

                    try {
                        Thread.sleep(1000);
                        count++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        continue;
                    }
                    if (count == Constants.TIME_TO_HIDE_GET_INFO_PACKAGE_BUTTON)
                        return null;
                }
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in initReceiver on the same mContext, once for each created
        // view, and runs before super tears the view down.
        mContext.unregisterReceiver(mReceiver);
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
    }
}
