/*
 * Shows a title and a count of days until the time of the GameStatus passed in, then after three
 * seconds opens MainActivity and finishes the host activity. The arguments must hold the status
 * under BUNDLE_NAME_STATUS, as StartActivity puts it.
 */
package com.norvania.gamealarm.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.base.BaseFragment;
import com.norvania.gamealarm.constants.GameStatus;
import com.norvania.gamealarm.main.MainActivity;

public class WaitFragment extends BaseFragment {

	public static final String BUNDLE_NAME_STATUS = "BUNDLE_NAME_STATUS";
	/**
	 * 86,400,000 fits in int arithmetic before it widens to long.
	 */
	public static final long DAY_TIME_MILLIS = 1000 * 60 * 60 * 24;
	private GameStatus mGameStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGameStatus = (GameStatus) getArguments().getSerializable(BUNDLE_NAME_STATUS);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wait_layout, container, false);
		TextView tv = (TextView) view.findViewById(R.id.title);
		tv.setText(mGameStatus.titleResId);
		tv = (TextView) view.findViewById(R.id.how_long);
		tv.setText(getDifference(mGameStatus.time));
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Activity context = getActivity();
				// This is null if the fragment was detached within the three seconds; then nothing
				// is started.
				if (context != null) {
					context.startActivity(new Intent(context, MainActivity.class));
					context.finish();
				}
			}
		}, 3000);
		return view;
	}

	/**
	 * 获取到当前时间和目标时间之间相差多少天
	 */
	private CharSequence getDifference(long time) {
		long currentTime = System.currentTimeMillis();
		// Division truncates and the +1 counts today, e.g. 36 hours ahead gives 1 + 1 = 2 and 5
		// hours ahead gives 1.
		long days = (time - currentTime) / DAY_TIME_MILLIS;
		return String.valueOf(days + 1);
	}
}
