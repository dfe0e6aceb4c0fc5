/*
 * newInstance stores the text under "msg" in the arguments, which the platform keeps when it
 * recreates the fragment through the default constructor; onCreateView inflates a fixed layout.
 */
package com.ralrerio.mca.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrerio.mca.R;

/**
 * Welcome page 2: a page of text before the last page's Continue.
 */
public class FragmentWelcomePage2 extends Fragment {

	public static FragmentWelcomePage2 newInstance(String text) {
		FragmentWelcomePage2 f = new FragmentWelcomePage2();
		Bundle b = new Bundle();
		b.putString("msg", text);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// false, because the fragment manager adds the returned view to the container itself.
		return inflater.inflate(R.layout.fragment_welcome_page_2, container, false);
	}
}
