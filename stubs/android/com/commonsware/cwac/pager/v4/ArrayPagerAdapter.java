/*
 * Pages run through one pending fragment transaction. instantiateItem and destroyItem open it when
 * needed, attach a fragment already tagged in the manager or add a new one, and detach on removal;
 * finishUpdate commits it at once and clears it. Non-primary pages have menu and user-visible hint
 * off; setPrimaryItem moves them on.
 */
package com.commonsware.cwac.pager.v4;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.pager.PageDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Small working replacement for the cwac-pager library's ArrayPagerAdapter: a fragment pager over a
 * list of page descriptors that pages can be added to. Each page's fragment is created once by
 * createFragment and found again by the descriptor's fragment tag.
 */
public abstract class ArrayPagerAdapter<T extends Fragment> extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private final ArrayList<PageDescriptor> mEntries;
    private FragmentTransaction mTransaction;
    private Fragment mPrimary;

    public ArrayPagerAdapter(FragmentManager fragmentManager, List<PageDescriptor> descriptors) {
        mFragmentManager = fragmentManager;
        mEntries = new ArrayList<>(descriptors);
    }

    protected abstract T createFragment(PageDescriptor descriptor);

    public void add(PageDescriptor descriptor) {
        mEntries.add(descriptor);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mEntries.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mEntries.get(position).getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        PageDescriptor descriptor = mEntries.get(position);
        Fragment fragment = mFragmentManager.findFragmentByTag(descriptor.getFragmentTag());
        if (fragment != null) {
            mTransaction.attach(fragment);
        } else {
            fragment = createFragment(descriptor);
            mTransaction.add(container.getId(), fragment, descriptor.getFragmentTag());
        }
        if (fragment != mPrimary) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) {
            mTransaction = mFragmentManager.beginTransaction();
        }
        mTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mPrimary) {
            if (mPrimary != null) {
                mPrimary.setMenuVisibility(false);
                mPrimary.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            mPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitNowAllowingStateLoss();
            mTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
