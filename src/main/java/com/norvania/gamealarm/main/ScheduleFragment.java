/*
 * Lists match schedules and lets the user open a match's details or set its alarm. onCreateView
 * fills the adapter from the locally stored schedules, scrolls to the first upcoming match, wires
 * the click listeners and sends a Volley GET. The response is stored through SchedulesManager and
 * replaces the list. Tapping an alarm button either cancels a set alarm or opens
 * AlarmDialogFragment. updateListView lets another component push a new Timing into the visible
 * row. updateAlarmStatus stores the timing's time before it redraws the button.
 */
package com.norvania.gamealarm.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.norvania.gamealarm.R;
import com.norvania.gamealarm.base.BaseFragment;
import com.norvania.gamealarm.constants.Timing;
import com.norvania.gamealarm.detail.DetailFragment;
import com.norvania.gamealarm.entities.ScheduleEntity;
import com.norvania.gamealarm.managers.AlarmsManager;
import com.norvania.gamealarm.managers.SchedulesManager;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleFragment extends BaseFragment {

    /**
     * The FragmentManager tag under which the alarm dialog is shown.
     */
    private static String TAG_NAME_ALARM = "TAG_NAME_ALARM";

    private ListView mListView;
    private ScheduleAdapter mAdapter;
    /**
     * Created in onRequest and stopped in onDestroyView.
     */
    private RequestQueue mRequestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.list_layout, container, false);
        mListView = (ListView) view.findViewById(R.id.list);

        mAdapter = new ScheduleAdapter();
        mListView.setAdapter(mAdapter);

        ArrayList<ScheduleEntity> array = SchedulesManager.getInstance().getScheduleEntities();
        int position = getNowSchedulePosition(array);

        mAdapter.replace(array);
        // Scrolls so that the first match not yet started is at the top.
        mListView.setSelection(position);
        mAdapter.setAlarmClickListener(createAlarmClickListener());
        mAdapter.setDetailClickListener(createDetailClickListener());

        // The request goes out after the stored data is shown, so the list can show content while
        // it loads.
        onRequest();
        return view;
    }

    /** Index of the first schedule that has not started yet, or 0 if none. */
    private int getNowSchedulePosition(ArrayList<ScheduleEntity> array) {
        int position = 0;
        long now = System.currentTimeMillis();
        int size = array.size();
        for(int i = 0; i < size; ++i) {
            ScheduleEntity entity = array.get(i);
            // Example: with starts at 9:00, 12:00 and 15:00 and now at 13:00, index 2 is returned.
            // If every match has started, the loop finds none and 0 remains.
            if(now < entity.getTimeMillis()) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public void onDestroyView() {
        // Stops the queue built in onRequest once the view goes away.
        mRequestQueue.stop();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume lets rows re-read their stored Timing and disable matches that
        // started while the screen was away.
        mAdapter.notifyDataSetChanged();
    }

    private void onRequest() {
        mRequestQueue = Volley.newRequestQueue(getActivity());
        String url = "http://203.0.113.1/Home/Worldcup/list/key/2014WC";
        mRequestQueue.add(new JsonObjectRequest(Request.Method.GET, url, null, createResponseListener(), null));
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                // Only responses whose code is 200 and that carry a body are used; any other
                // response leaves the list as it is.
                if(code == 200) {
                    JSONObject body = response.optJSONObject("body");
                    if(body != null) {
                        JSONArray matchList = body.optJSONArray("matchList");
                        // Storing needs a Context, so it is skipped when the fragment is detached,
                        // but the adapter is still updated.
                        if(getActivity() != null) {
                            SchedulesManager.getInstance().commitScheduleEntities(getActivity(), matchList.toString());
                        }
                        // An empty list gets the same scroll to the first upcoming match as
                        // onCreateView. A filled list is replaced with the false flag and no
                        // setSelection, so the scroll is not moved here.
                        if(mAdapter.isEmpty()) {
                            ArrayList<ScheduleEntity> array = ScheduleEntity.newArray(matchList);
                            int position = getNowSchedulePosition(array);
                            mAdapter.replace(array);
                            mListView.setSelection(position);
                        } else {
                            mAdapter.replace(ScheduleEntity.newArray(matchList), false);
                        }
                    }
                }
            }
        };
    }

    private View.OnClickListener createDetailClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindView sets these tags on the row, and a row without them is ignored.
                ScheduleEntity entity = (ScheduleEntity) v.getTag(R.id.tag_entity);
                Integer color = (Integer) v.getTag(R.id.tag_color);
                if(entity == null || color == null) {
                    return;
                }
                TCAgent.onEvent(v.getContext(), "赛事详情");
                // The detail screen is added over R.id.main and put on the back stack, so Back
                // returns to this list. commitAllowingStateLoss lets the commit run even after
                // state is saved.
                getFragmentManager()
                        .beginTransaction()
                        .add(R.id.main, DetailFragment.instantiate(v.getContext(), entity, color))
                        .addToBackStack(null)
                        .commitAllowingStateLoss();
            }
        };
    }

    private View.OnClickListener createAlarmClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindView sets these tags on the alarm view, and a view without them is ignored.
                Integer id = (Integer) v.getTag(R.id.tag_id);
                Long timeMillis = (Long) v.getTag(R.id.tag_millis);
                if(id == null || timeMillis == null) {
                    return;
                }

                TCAgent.onEvent(v.getContext(), "设置闹铃");

                Timing timing = SchedulesManager.getInstance().getTiming(id);
                // A timing that uses the checked drawable means an alarm is set, so the tap
                // cancels it and stores FOREVER. Any other timing opens the dialog so a new one
                // can be chosen.
                if(timing.resId == R.drawable.alarms_checked) {
                    AlarmsManager.cancel(v.getContext(), id);
                    updateAlarmStatus(v.getContext(), id, Timing.FOREVER, (TextView) v);
                } else {
                    showAlarmDialog(getActivity(), getFragmentManager(), id, timeMillis, getTag());
                }
            }
        };
    }

    public void updateListView(int id, Timing timing) {
        // Finds the row by its plain Integer tag. Rows not currently shown are skipped, and so is
        // the commit in updateAlarmStatus.
        View view = mListView.findViewWithTag(id);
        if(view != null) {
            ScheduleAdapter.ViewHolder viewHolder = (ScheduleAdapter.ViewHolder) view.getTag(R.id.tag_holder);
            if(viewHolder != null) {
                updateAlarmStatus(getActivity(), id, timing, viewHolder.alarm);
            }
        }
    }

    private void updateAlarmStatus(Context context, int id, Timing timing, TextView alarm) {
        // A null timing stores FOREVER's time but still passes null to the adapter, which then
        // shows the closed state.
        long alarmTimeMillis = Timing.FOREVER.timeMillis;

        if(timing != null) {
            alarmTimeMillis = timing.timeMillis;
        }

        // The time is committed before the redraw, so a later bindView reads the same timing the
        // button now shows.
        SchedulesManager.getInstance().commitTiming(context, id, alarmTimeMillis);

        mAdapter.updateAlarmStatus(getActivity(), timing, alarm);
    }

    /**
     * The arguments carry the id, the start time and the caller's tag under the dialog's target
     * key.
     */
    private static void showAlarmDialog(Context context, FragmentManager manager, int id, long timeMillis, String tag) {
        Bundle args = new Bundle();
        args.putInt(AlarmDialogFragment.BUNDLE_NAME_ID, id);
        args.putLong(AlarmDialogFragment.BUNDLE_NAME_TIME_MILLIS, timeMillis);
        args.putString(AlarmDialogFragment.BUNDLE_NAME_TARGET, tag);
        DialogFragment alarmDialog = (DialogFragment) DialogFragment.instantiate(context, AlarmDialogFragment.class.getName(), args);
        alarmDialog.show(manager, TAG_NAME_ALARM);
    }

}
