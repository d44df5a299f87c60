/*
 * Splash screen that picks a GameStatus from the clock. Once the games are over it goes straight
 * to MainActivity. Otherwise it initialises schedules, alarms and analytics, then shows a
 * WaitFragment. onCreate does this work on the main thread; initApp does the same work in an
 * AsyncTask and reports the elapsed time to a listener. Either way, the splash lasts about one
 * second before startWaitFragment runs.
 */
package com.norvania.gamealarm.start;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.base.BaseActivity;
import com.norvania.gamealarm.constants.GameStatus;
import com.norvania.gamealarm.main.MainActivity;
import com.norvania.gamealarm.managers.AlarmsManager;
import com.norvania.gamealarm.managers.SchedulesManager;
import com.tendcloud.tenddata.TCAgent;

public class StartActivity extends BaseActivity {

	/**
	 * Set once in onCreate and read later by the delayed runnables.
	 */
	GameStatus mStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_layout);
		mStatus = getStatus();
		if (mStatus == GameStatus.OVER) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			long time = System.currentTimeMillis();
			SchedulesManager.getInstance().init(this);
			AlarmsManager.restore(this);
			TCAgent.init(this);
			TCAgent.setReportUncaughtExceptions(true);
			long totalTime = System.currentTimeMillis() - time;
			// A clock change can make the difference negative; clamping keeps the delay at 1000 or
			// less, e.g. 300 ms of init gives 700 ms of delay.
			if (totalTime <= 0) {
				totalTime = 0;
			}
			// keep the splash on screen for about one second in total
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					startWaitFragment(mStatus);
				}

			}, 1000 - totalTime);
		}
	}

	public void initApp() {
		// params[0] must be the context and params[1] the listener, matching the order passed to
		// execute.
		new AsyncTask<Object, Void, Long>() {
			IStarterListener mStarterListener;

			@Override
			protected Long doInBackground(Object... params) {
				long totalTime = System.currentTimeMillis();
				Context context = (Context) params[0];
				// Kept in a field so that onPostExecute, which runs on the main thread, can call
				// it.
				mStarterListener = (IStarterListener) params[1];
				SchedulesManager.getInstance().init(context);
				AlarmsManager.restore(context);
				TCAgent.init(context);
				TCAgent.setReportUncaughtExceptions(true);
				return System.currentTimeMillis() - totalTime;
			}

			@Override
			protected void onPostExecute(Long result) {
				super.onPostExecute(result);
				if (mStarterListener != null) {
					mStarterListener.onFinish(result);
				}
			}

		}.execute(getApplicationContext(), createStarterListener());
	}

	private interface IStarterListener {
		void onFinish(long totalTime);
	}

	/**
	 * Returned as Object because execute takes Object varargs.
	 */
	private Object createStarterListener() {
		return new IStarterListener() {
			@Override
			public void onFinish(long totalTime) {
				// For example, 1200 ms of init gives -200, so the fragment is posted with no
				// delay.
				long time = 1000 - totalTime;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						startWaitFragment(mStatus);
					}

				}, time <= 0 ? 0 : time);
			}
		};
	}

	private void startWaitFragment(GameStatus status) {
		// A recreated activity already shows the WaitFragment that the manager restored.
		if (getSupportFragmentManager().findFragmentById(R.id.group) != null) {
			return;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable(WaitFragment.BUNDLE_NAME_STATUS, status);
		Fragment fragment = Fragment.instantiate(this, WaitFragment.class.getName(), bundle);
		// The delayed commit may run after the state is saved, when a plain commit would throw.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right)
				.add(R.id.group, fragment)
				.commitAllowingStateLoss();
	}

	private GameStatus getStatus() {
		GameStatus gameStatus = GameStatus.OVER;
		long now = System.currentTimeMillis();
		// Before the OPENING time the status is OPENING, before the CLOSING time it is CLOSING,
		// and after that it is OVER.
		if (now < GameStatus.OPENING.time) {
			gameStatus = GameStatus.OPENING;
		} else if (now < GameStatus.CLOSING.time) {
			gameStatus = GameStatus.CLOSING;
		}
		return gameStatus;
	}

}
