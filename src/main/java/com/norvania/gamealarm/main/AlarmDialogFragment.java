/*
 * Reads the match id, match time and target fragment tag from the arguments in onCreate.
 * createContentView then fills a three-row wheel with only the lead times that still lie ahead of
 * the match. On confirm, the chosen lead is sent to the ScheduleFragment found by that tag, and
 * the alarm is set for the match time minus the lead. The arguments must be read before the
 * content view is built, because the wheel's items depend on the match time.
 */
package com.norvania.gamealarm.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.base.BaseDialogFragment;
import com.norvania.gamealarm.constants.Timing;
import com.norvania.gamealarm.managers.AlarmsManager;
import com.norvania.gamealarm.widgets.wheel.WheelView;
import com.norvania.gamealarm.widgets.wheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user pick a Timing for a match, then sets an alarm that timing's timeMillis before the
 * match time.
 */
public class AlarmDialogFragment extends BaseDialogFragment {

	public static final String BUNDLE_NAME_ID = "BUNDLE_NAME_ID";
	/**
	 * The stored key string differs from the constant's name, so callers must use the constant.
	 */
	public static final String BUNDLE_NAME_TIME_MILLIS = "BUNDLE_NAME_TIME_MISS";
	public static final String BUNDLE_NAME_TARGET = "BUNDLE_NAME_TARGET";

	int id;
	long mTimeMillis;
	String mTargetTag;

	WheelView mWheelView;
	TimingWheelAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			id = bundle.getInt(BUNDLE_NAME_ID);
			mTimeMillis = bundle.getLong(BUNDLE_NAME_TIME_MILLIS);
			mTargetTag = bundle.getString(BUNDLE_NAME_TARGET);
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.dialog_alarm_layout, null);

		mWheelView = (WheelView) view.findViewById(R.id.timing);
		mAdapter = new TimingWheelAdapter(getActivity());
		mAdapter.setItems(getTimings(mTimeMillis));
		mAdapter.setItemResource(R.layout.item_timing_layout);
		mAdapter.setItemTextResource(R.id.title);
		initWheel(mWheelView, mAdapter);

		return view;
	}

	private ArrayList<Timing> getTimings(long timeMillis) {
		// Time left until the match. For example, 45 minutes gives 2,700,000 ms, so a 30-minute
		// lead is offered and a one-hour lead is not. If the match has started, the offset is
		// negative and no lead is offered.
		long offset = timeMillis - System.currentTimeMillis();
		ArrayList<Timing> timings = new ArrayList<Timing>();
		// Items keep the declaration order of Timing.values().
		for (Timing timing : Timing.values()) {
			if (timing.timeMillis < offset) {
				timings.add(timing);
			}
		}
		return timings;
	}

	private void initWheel(WheelView wheel, AbstractWheelTextAdapter adapter) {
		wheel.setVisibleItems(3);
		wheel.setWheelBackground(android.R.color.transparent);
		wheel.setWheelForeground(R.drawable.wheel_val);
		wheel.setViewAdapter(adapter);
		// Starts on the second row of the list.
		wheel.setCurrentItem(1);
	}

	@Override
	protected void onPositiveClick() {
		// getItem returns null for an out-of-range index, such as on an empty list, and then the
		// dialog stays open.
		Timing timing = mAdapter.getItem(mWheelView.getCurrentItem());
		if (timing != null) {
			Fragment fragment = getFragmentManager().findFragmentByTag(mTargetTag);
			// The alarm is set only when the tagged fragment exists and is a ScheduleFragment; the
			// dialog closes either way.
			if (fragment instanceof ScheduleFragment) {
				((ScheduleFragment) fragment).updateListView(id, timing);

				// The alarm goes off the lead time before the match: a 20:00 match with a
				// 30-minute lead rings at 19:30.
				long time = mTimeMillis - timing.timeMillis;
				AlarmsManager.addAlarm(getActivity(), time, id);
			}
			dismiss();
		}
	}

	/**
	 * Serves Timing titles to the wheel from its own copy of the list.
	 */
	private static class TimingWheelAdapter extends AbstractWheelTextAdapter {

		private ArrayList<Timing> mItems = new ArrayList<Timing>();

		protected TimingWheelAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			return mItems.size();
		}

		public void setItems(List<Timing> timings) {
			// A null list is ignored and keeps the current items; otherwise the items are replaced
			// and the wheel is told the data changed.
			if (timings != null) {
				mItems.clear();
				mItems.addAll(timings);
				notifyDataChanged();
			}
		}

		private Timing getItem(int index) {
			return index < 0 || index >= getItemsCount() ? null : mItems.get(index);
		}

		@Override
		protected CharSequence getItemText(int index) {
			Timing timing = getItem(index);
			return timing == null ? null : timing.title;
		}
	}
}
