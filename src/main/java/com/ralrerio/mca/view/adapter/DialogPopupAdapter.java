/*
 * ViewPager adapter that builds one FragmentItemDialogViewPager page for each PageCallItem, with
 * the ArrayPagerAdapter base class tracking the pages by their descriptors.
 */
package com.ralrerio.mca.view.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.commonsware.cwac.pager.PageDescriptor;
import com.commonsware.cwac.pager.v4.ArrayPagerAdapter;
import com.ralrerio.mca.model.PageCallItem;
import com.ralrerio.mca.view.fragment.FragmentItemDialogViewPager;

import java.util.ArrayList;
import java.util.List;

public class DialogPopupAdapter extends ArrayPagerAdapter {

    private Context mContext;

    public DialogPopupAdapter(Context context, FragmentManager fragmentManager, ArrayList<PageCallItem> listPages) {
        // The raw List cast lets the PageCallItem list pass as the descriptor list that the base
        // class takes.
        super(fragmentManager, (List) listPages);
        this.mContext = context;
    }

    @Override
    protected Fragment createFragment(PageDescriptor pageDescriptor) {
        // Each descriptor is cast back to PageCallItem, so only PageCallItem pages may be added.
        return FragmentItemDialogViewPager.newInstance(mContext, (PageCallItem) pageDescriptor);
    }

    @Override
    public void add(PageDescriptor pageDescriptor) {
        super.add(pageDescriptor);
    }
}
