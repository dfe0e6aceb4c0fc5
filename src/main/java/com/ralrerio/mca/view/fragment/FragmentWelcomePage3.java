/*
 * Shows the last welcome page, whose single Continue button opens the phone-number entry screen
 * with a slide-in transition.
 */
package com.ralrerio.mca.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrerio.mca.R;
import com.ralrerio.mca.view.activity.ActivityInputPhoneNumber;

public class FragmentWelcomePage3 extends Fragment{

	private View view;
	private Button btnContinue;
	
	private long lastClickTime = 0;
	
	
	/**
	 * Create new instance of this class
	 */
	public static FragmentWelcomePage3 newInstance(String text) {
		// The text is stored under "msg", but this class never reads it.
		FragmentWelcomePage3 f = new FragmentWelcomePage3();
		Bundle b = new Bundle();
		b.putString("msg", text);
		f.setArguments(b);
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_welcome_page_3, container, false);
		initUI();
		initData();
		initControl();
		return view;
	}
	
	
	/*
	 * Private method
	 * */
	
	private void initUI() {
		btnContinue = (Button) view.findViewById(R.id.welcomeBtnContinue);
	}
	
	private void initData() {}
	
	private void initControl() {
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// anti double click
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                // The clock is elapsedRealtime, so changes to wall-clock time do not affect it.
                // Taps within 1000 ms of the last accepted tap are ignored; for example, taps at
                // 2000, 2800 and 3100 ms run, skip and run.
                lastClickTime = SystemClock.elapsedRealtime();
				Intent i = new Intent(getActivity(), ActivityInputPhoneNumber.class);
				startActivity(i);
				// The transition is applied right after startActivity so it animates this launch.
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
	}
	
}
