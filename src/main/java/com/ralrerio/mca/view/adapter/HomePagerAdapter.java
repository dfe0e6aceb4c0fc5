/*
 * Supplies the home screen's tab fragments to a ViewPager through FragmentStatePagerAdapter. The
 * four tab fragments are created once in the constructor, and getItem returns those same
 * instances. getItem's position-to-tab mapping depends on whether ConfigManager reports the
 * promotion tab as shown. Page count and titles come from the titles array, so its length must
 * match the tabs of the chosen layout.
 */
package com.ralrerio.mca.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lordetor.sdk.task.config.ConfigManager;
import com.ralrerio.mca.view.fragment.FragmentTabHistory;
import com.ralrerio.mca.view.fragment.FragmentTabHome;
import com.ralrerio.mca.view.fragment.FragmentTabMore;
import com.ralrerio.mca.view.fragment.FragmentTabSetting;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private String[] titles;
    private Context mContext;
    private FragmentTabHistory tabHistory;
    private FragmentTabHome tabHome;
    private FragmentTabSetting tabSetting;
    private FragmentTabMore tabMore;

    public HomePagerAdapter(Context context, FragmentManager fm, String[] titles){
        super(fm);
        this.mContext = context;
        this.titles = titles;
        this.tabHome = FragmentTabHome.newInstance();
        this.tabHistory = FragmentTabHistory.newInstance();
        this.tabMore = FragmentTabMore.newInstance();
        this.tabSetting = FragmentTabSetting.newInstance();
    }

    @Override
    public Fragment getItem(int position) {
        // The flag is read on each call, so the mapping follows the current configuration. With
        // the promotion tab, position 0 is the home tab and history moves to 1.
        if(ConfigManager.getInstance().isShowPromotionTab(mContext)) {
            if (position == 0) {
                return tabHome;
            } else if (position == 1) {
                return tabHistory;
            } else if (position == 2) {
                return tabSetting;
            } else if (position == 3) {
                return tabMore;
            }
        }else{
            // Without the promotion tab every page shifts one position left
            if (position == 0) {
                return tabHistory;
            } else if (position == 1) {
                return tabSetting;
            } else if (position == 2) {
                return tabMore;
            }
        }
        // Any position outside the current layout yields null.
        return null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

}
