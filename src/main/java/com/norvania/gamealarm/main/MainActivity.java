/*
 * Hosts three tab fragments in one container beside a sliding menu pane. Menu clicks map a view id
 * to a tab position, and onTabSelected hides the old fragment and then shows or adds the new one.
 * A baffle view over the content dims it and catches taps only while the pane is open. Back
 * presses first pop the fragment back stack, then close the pane, then need a second press within
 * two seconds to exit. Intents with alarm type 0, at launch or arriving later, open the ring
 * dialog.
 */
package com.norvania.gamealarm.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.base.BaseActivity;
import com.norvania.gamealarm.managers.AlarmsManager;
import com.norvania.gamealarm.start.AboutFragment;
import com.norvania.gamealarm.widgets.ActionBar;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

public class MainActivity extends BaseActivity {

	/**
	 * The tag is filled in by addTab once the tab's position is known.
	 */
	private static final class TabInfo {
		String tag;

		final Class<?> fragmentClass;

		final Bundle args;

		public final int menuId;

		TabInfo(Class<?> clz, Bundle args, int id) {
			fragmentClass = clz;
			this.args = args;
			menuId = id;
		}
	}

	private ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	/**
	 * Maps a menu view id to its tab's position in mTabs.
	 */
	private SparseArray<Integer> mMenuArray = new SparseArray<Integer>();

	/**
	 * -1 means no tab is shown yet, so the first selection has nothing to hide.
	 */
	private int mCurrentPosition = -1;
	private SlidingPaneLayout mSlidingPaneLayout;

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long mBackTimeMillis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);

		mSlidingPaneLayout = (SlidingPaneLayout) findViewById(R.id.sliding_pane);
		mSlidingPaneLayout.setPanelSlideListener(createPanelSlideListener());

		ActionBar actionBar = (ActionBar) findViewById(R.id.action_bar);
		actionBar.setBackBtnClickListener(createMenuClickListener());
		actionBar.hideMore();

		View baffle = findViewById(R.id.baffle);
		baffle.setOnClickListener(createBaffleOnClickListener());
		// The baffle starts transparent and untouchable until the pane opens.
		updateBaffle(baffle, false);

		// initContainer registers the tabs and shows tab 0 at once; initMenu then hooks the menu
		// views to those tabs.
		initContainer();
		initMenu();

		// Intents are checked both at launch and in onNewIntent. Only INTENT_TYPE 0 opens the ring
		// dialog, and a missing extra reads as -1. A recreated activity keeps its launch intent, and
		// the manager restores the dialog if it was still showing.
		if (savedInstanceState == null) {
			checkPendingIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkPendingIntent(intent);
	}

	private void checkPendingIntent(Intent intent) {
		int type = intent.getIntExtra(AlarmsManager.INTENT_TYPE, -1);
		if (type == 0) {
			RingDialogFragment.show(this, getSupportFragmentManager(), 0);
		}
	}

	private View.OnClickListener createBaffleOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps on the dimmed content only close an open pane.
				if (mSlidingPaneLayout.isOpen()) {
					mSlidingPaneLayout.closePane();
				}
			}
		};
	}

	private void initMenu() {
		View.OnClickListener listener = createMenuControlClickListener();
		findViewById(R.id.schedule).setOnClickListener(listener);
		findViewById(R.id.situation).setOnClickListener(listener);
		findViewById(R.id.about).setOnClickListener(listener);
	}

	private void initContainer() {
		addTab(ScheduleFragment.class, null, R.id.schedule);

		Bundle bundle = new Bundle();
		addTab(WebFragment.class, null, R.id.situation);

		// Only the about tab receives arguments; the schedule and web tabs are created with none.
		bundle.putBoolean("BUNDLE_NAME_IS", true);
		addTab(AboutFragment.class, bundle, R.id.about);

		onTabSelected(0);
	}

	private View.OnClickListener createMenuControlClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mSlidingPaneLayout.isOpen()) {
					mSlidingPaneLayout.closePane();
				}
				int id = view.getId();
				// Each menu view id was registered by addTab, so it maps to a valid position.
				onTabSelected(mMenuArray.get(id));

				// The clicked menu item's label is sent with the analytics event, so each menu
				// view must be a TextView.
				String type = ((TextView) view).getText().toString();
				TCAgent.onEvent(view.getContext(), "主页面切换", type);
			}
		};
	}

	private SlidingPaneLayout.PanelSlideListener createPanelSlideListener() {
		return new SlidingPaneLayout.PanelSlideListener() {
			@Override
			public void onPanelSlide(View view, float v) {
			}

			@Override
			public void onPanelOpened(View view) {
				// The baffle is looked up inside the panel view passed to the listener.
				View baffle = view.findViewById(R.id.baffle);
				updateBaffle(baffle, true);
			}

			@Override
			public void onPanelClosed(View view) {
				View baffle = view.findViewById(R.id.baffle);
				updateBaffle(baffle, false);
			}
		};
	}

	private void updateBaffle(View view, boolean enable) {
		// Open: semi-transparent, enabled and clickable, so taps close the pane. Closed:
		// transparent and inert.
		view.setBackgroundResource(enable ? R.color.semitransparent : android.R.color.transparent);
		view.setEnabled(enable);
		view.setFocusable(enable);
		view.setClickable(enable);
	}

	private View.OnClickListener createMenuClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mSlidingPaneLayout.isOpen()) {
					mSlidingPaneLayout.closePane();
				} else {
					mSlidingPaneLayout.openPane();
				}
			}
		};
	}

	public void addTab(Class<?> clz, Bundle args, int id) {
		final TabInfo info = new TabInfo(clz, args, id);

		// The position is the tab's index, so tags read like "Tab:0:" followed by the class name.
		final int position = mTabs.size();
		mMenuArray.append(id, position);

		info.tag = "Tab:" + position + ":" + clz.getName();
		Fragment frg = getSupportFragmentManager().findFragmentByTag(info.tag);
		// After the activity is recreated, the manager may restore old tab fragments. Hiding them
		// here keeps them from stacking, because mCurrentPosition is -1 again and onTabSelected
		// will not hide them.
		if (frg != null && !frg.isHidden()) {
			getSupportFragmentManager().beginTransaction().hide(frg).commitAllowingStateLoss();
		}
		mTabs.add(info);
	}

	private void onTabSelected(int position) {
		// Any position outside the registered tabs throws.
		if (position < 0 || position >= mTabs.size()) {
			throw new IllegalArgumentException("position out of bounds");
		}

		// Selecting the tab already shown does nothing.
		if (position != mCurrentPosition) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

			final TabInfo lastTab = mCurrentPosition == -1 ? null : mTabs.get(mCurrentPosition);

			Fragment lastFrg = mCurrentPosition == -1 ? null : getSupportFragmentManager().findFragmentByTag(
					lastTab.tag);

			if (lastTab != null && lastFrg != null) {
				lastFrg.setMenuVisibility(false);
				lastFrg.setUserVisibleHint(false);
				transaction.hide(lastFrg);
			}

			final TabInfo newTab = mTabs.get(position);
			Fragment newFrg = getSupportFragmentManager().findFragmentByTag(newTab.tag);
			if (newTab != null) {
				// The fragment is created once, with the tab's args, and reused by tag afterwards.
				if (newFrg == null) {
					newFrg = Fragment.instantiate(this, newTab.fragmentClass.getName(), newTab.args);
					transaction.add(R.id.container, newFrg, newTab.tag);
				} else {
					newFrg.setMenuVisibility(true);
					newFrg.setUserVisibleHint(true);
					transaction.show(newFrg);
				}
			}

			mCurrentPosition = position;
			transaction.commitAllowingStateLoss();
			// Runs the transaction now, so the tab switch is complete when this method returns.
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	@Override
	public void onBackPressed() {
		// A popped back-stack entry, such as an open detail screen, takes the whole press.
		if (!getSupportFragmentManager().popBackStackImmediate()) {
			if (mSlidingPaneLayout.isOpen()) {
				mSlidingPaneLayout.closePane();
			} else if (System.currentTimeMillis() - mBackTimeMillis > 2000) {
				mBackTimeMillis = System.currentTimeMillis();
				Toast.makeText(this, "再次点击返回键退出应用", Toast.LENGTH_SHORT).show();
			} else {
				finish();
			}
		}
	}
}
