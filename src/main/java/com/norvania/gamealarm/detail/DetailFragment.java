/*
 * Shows one match's time, group, both teams, their support counts and the score, all taken from a
 * ScheduleEntity and a background color passed as fragment arguments. onCreate reads the arguments
 * and builds a Volley request queue. onCreateView fills the layout and wires the two support radio
 * buttons. Toggling either button sends a vote request through that queue and updates its count on
 * screen. The screen closes by popping the fragment back stack, either from the action bar's back
 * button or when a slice gesture finishes.
 */
package com.norvania.gamealarm.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvania.gamealarm.R;
import com.norvania.gamealarm.base.BaseFragment;
import com.norvania.gamealarm.base.Utils;
import com.norvania.gamealarm.entities.ScheduleEntity;
import com.norvania.gamealarm.entities.TeamEntity;
import com.norvania.gamealarm.managers.SchedulesManager;
import com.norvania.gamealarm.widgets.ActionBar;
import com.norvania.gamealarm.widgets.slicenoodles.SliceListener;
import com.norvania.gamealarm.widgets.slicenoodles.SlicedNoodlesLayout;
import com.tendcloud.tenddata.TCAgent;

import org.json.JSONObject;

public class DetailFragment extends BaseFragment implements Response.Listener<JSONObject> {

	public final static String EXTRA_NAME_ENTITY = "EXTRA_NAME_ENTITY";
	public final static String EXTRA_NAME_BACKGROUND_COLOR = "EXTRA_NAME_BACKGROUND_COLOR";

	/**
	 * Packs the entity and color into the arguments bundle so they are restored with the fragment;
	 * the color is stored boxed and read back with getInt in onCreate.
	 */
	public static Fragment instantiate(Context context, ScheduleEntity entity, int backgroundColor) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(EXTRA_NAME_ENTITY, entity);
		bundle.putSerializable(EXTRA_NAME_BACKGROUND_COLOR, backgroundColor);
		return Fragment.instantiate(context, DetailFragment.class.getName(), bundle);
	}

	private ScheduleEntity mScheduleEntity;
	private int mBackgroundColor;
	/** Sends this screen's votes; stopped when the screen goes. */
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getArguments();
		if (bundle != null) {
			mScheduleEntity = (ScheduleEntity) bundle.getSerializable(EXTRA_NAME_ENTITY);
			// A color of 0 (also the value when the key is absent) tells onCreateView to keep the
			// layout's own background.
			mBackgroundColor = bundle.getInt(EXTRA_NAME_BACKGROUND_COLOR, 0);
		}
		// The queue is tied to the activity context and is created before onCreateView, so the
		// vote listener can always add to it.
		mRequestQueue = Volley.newRequestQueue(getActivity());
	}

	@Override
	public void onDestroy() {
		mRequestQueue.stop();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.detail_layout, container, false);

		SlicedNoodlesLayout slicedNoodles = (SlicedNoodlesLayout) view.findViewById(R.id.sliced);
		slicedNoodles.setSliceListener(createSliceListener());
		// Zero is the "no color given" marker, so a fully transparent black cannot be applied
		// through this argument.
		if (mBackgroundColor != 0) {
			slicedNoodles.setBackgroundColor(mBackgroundColor);
		}

		ActionBar actionBar = (ActionBar) view.findViewById(R.id.action_bar);
		actionBar.setTitle("赛事详情");
		actionBar.setBackImageResource(R.drawable.back);
		actionBar.setBackBtnClickListener(createBackClickListener());
		actionBar.hideMore();

		if (mScheduleEntity != null) {

			Context context = this.getActivity();
			// The team the user backed earlier for this match, compared with each team's id below
			// to set which button starts checked.
			int id = SchedulesManager.getInstance().getSupportTeamId(mScheduleEntity.id);

			/** 顶部信息 */
			long millis = mScheduleEntity.getTimeMillis();
			((TextView) view.findViewById(R.id.time)).setText(Utils.getDay(millis) + " " + Utils.getHour(millis));
			((TextView) view.findViewById(R.id.group)).setText(mScheduleEntity.group);

			/** 比赛信息 */
			String logogram = null;
			// Stays true only if both teams are present with a non-zero id. A missing team_id parses
			// as 0, and that disables voting.
			boolean hasComplete = true;

			/** 左边 */
			TeamEntity team = mScheduleEntity.teamOne;
			if (team != null) {
				logogram = team.logogram;
				hasComplete = team.id != 0;
			} else {
				hasComplete = false;
			}
			((TextView) view.findViewById(R.id.team_one)).setText(Utils.getString(context, logogram));
			((ImageView) view.findViewById(R.id.flag_one)).setImageDrawable(Utils.getDrawable(context, logogram));

			// The button's count and tag are set only when the team exists; an untagged button is
			// skipped by the vote listener.
			RadioButton supportOne = (RadioButton) view.findViewById(R.id.support_one);
			if (team != null) {
				supportOne.setChecked(team.id == id);
				supportOne.setText(String.valueOf(team.support));
				// The id is autoboxed to Integer here, and the listener casts it back from the
				// tag.
				supportOne.setTag(R.id.tag_id, team.id);
			}

			/** 右边 */
			team = mScheduleEntity.teamTwo;
			if (team != null) {
				logogram = team.logogram;
				hasComplete = hasComplete && team.id != 0;
			} else {
				// Clears the left team's key so a missing right team does not show the left team's
				// name and flag.
				logogram = null;
				hasComplete = false;
			}
			((TextView) view.findViewById(R.id.team_two)).setText(Utils.getString(context, logogram));
			((ImageView) view.findViewById(R.id.flag_two)).setImageDrawable(Utils.getDrawable(context, logogram));

			RadioButton supportTwo = (RadioButton) view.findViewById(R.id.support_two);
			if (team != null) {
				supportTwo.setTag(R.id.tag_id, team.id);
				supportTwo.setText(String.valueOf(team.support));
				supportTwo.setChecked(team.id == id);
			}

			View support = view.findViewById(R.id.support);
			// Disabling also turns off focus and clicks, so no vote can be sent when either team
			// is missing or has id 0.
			setEnable(supportOne, hasComplete);
			setEnable(supportTwo, hasComplete);
			setEnable(support, hasComplete);

			// The listener is attached only after the initial setChecked calls, so restoring the
			// saved choice sends no vote.
			CompoundButton.OnCheckedChangeListener listener = createSupportCheckedChangeListener();
			supportOne.setOnCheckedChangeListener(listener);
			supportTwo.setOnCheckedChangeListener(listener);

			/** 比分情况 */
			String result = mScheduleEntity.score;
			// optString gives an empty string for a missing score, so the result view keeps its
			// layout visibility until a score exists.
			if (!TextUtils.isEmpty(result)) {
				TextView resultView = (TextView) view.findViewById(R.id.result);
				resultView.setText(result);
				resultView.setVisibility(View.VISIBLE);
			}
		}
		return view;
	}

	/**
	 * Sets enabled, focusable and clickable together so a disabled view neither reacts nor takes
	 * focus.
	 */
	private void setEnable(View view, boolean enable) {
		view.setEnabled(enable);
		view.setFocusable(enable);
		view.setClickable(enable);
	}

	/**
	 * Each change sends +1 (checked) or -1 (unchecked) to the server and adjusts the shown count
	 * without waiting for the reply; only the checked team is saved locally.
	 */
	private CompoundButton.OnCheckedChangeListener createSupportCheckedChangeListener() {
		return new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Null when the button's team was missing, in which case the change is ignored.
				Integer teamId = (Integer) buttonView.getTag(R.id.tag_id);
				if (teamId != null) {
					int matchId = mScheduleEntity.id;
					Context context = buttonView.getContext();

					int number = isChecked ? 1 : -1;
					String url = String.format("http://203.0.113.1/Home/Worldcup/praise/match/%d/team/%d/num/%d", matchId, teamId, number);
					// The reply goes to onResponse; no error listener is passed, so a failed
					// request leaves the locally changed count as it is.
					mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, DetailFragment.this, null));

					// Starts from the shown count, or 0 if the text does not parse: "12" checked
					// becomes 13, and "0" unchecked gives -1, which is clamped to 0.
					long num = 0;
					try {
						num = Long.valueOf(buttonView.getText().toString());
					} catch (Exception ex) {
					}
					num = num + number;
					if (num < 0) {
						num = 0;
					}

					buttonView.setText(String.valueOf(num));

					// The choice is stored and the analytics event recorded only when a team is
					// backed, not when it is unbacked.
					if (isChecked) {
						SchedulesManager.getInstance().commitSupportTeamId(context, matchId, teamId);
						TCAgent.onEvent(context, "点赞");
					}
				}
			}
		};
	}

	/**
	 * Vote replies are received and dropped; the count was already changed when the button
	 * toggled.
	 */
	@Override
	public void onResponse(JSONObject response) {
	}

	private View.OnClickListener createBackClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		};
	}

	/**
	 * Only a finished slice closes the screen; starting a slice does nothing.
	 */
	private SliceListener createSliceListener() {
		return new SliceListener() {
			@Override
			public void onSliceStart(int h, int v) {

			}

			@Override
			public void onSliceFinish(int h, int v) {
				finish();
			}
		};
	}

	/**
	 * Pops the top entry of the fragment manager's back stack; used by both the back button and
	 * the slice gesture.
	 */
	private void finish() {
		getFragmentManager().popBackStack();
	}
}
