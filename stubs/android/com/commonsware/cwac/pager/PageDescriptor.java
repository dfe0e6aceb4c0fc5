package com.commonsware.cwac.pager;

import android.os.Parcelable;

/**
 * Small working replacement for the cwac-pager library's page descriptor: what a page of an
 * ArrayPagerAdapter is, named by a fragment tag and titled.
 */
public interface PageDescriptor extends Parcelable {

    String getFragmentTag();

    String getTitle();
}
