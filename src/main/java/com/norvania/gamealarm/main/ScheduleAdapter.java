/*
 * Binds schedule entries to list rows, each showing day, hour, group, two teams with names, flags
 * and scores, and an alarm button. getView inflates a row only when no recycled view is given and
 * keeps the row's child views in a ViewHolder tag. bindView then fills the row for its position.
 * bindView also stores the entry's id, start time, color and entity as view tags, which the owning
 * screen's click listeners read back. For matches that have already started, it removes any stored
 * timing. The alarm button's look comes from a Timing, and a closed state is shown when none is
 * given.
 */
package com.norvania.gamealarm.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.base.ArrayAdapter;
import com.norvania.gamealarm.base.Utils;
import com.norvania.gamealarm.constants.Timing;
import com.norvania.gamealarm.entities.ScheduleEntity;
import com.norvania.gamealarm.entities.TeamEntity;
import com.norvania.gamealarm.managers.SchedulesManager;

public class ScheduleAdapter extends ArrayAdapter<ScheduleEntity> {

    /**
     * Caches a row's child views so a rebind skips findViewById; it is stored under
     * R.id.tag_holder.
     */
    public static class ViewHolder {
        TextView alarm;
        TextView timeDay;
        TextView timeHour;
        TextView group;
        TextView teamOne;
        ImageView flagOne;
        TextView scoreOne;
        TextView teamTwo;
        ImageView flagTwo;
        TextView scoreTwo;
    }

    private View.OnClickListener mAlarmClickListener;
    /**
     * Rows take the detail listener's value when they are inflated, so it must be set before the
     * first getView; the alarm listener is instead read at click time through a proxy.
     */
    private View.OnClickListener mDetailClickListener;

    public void setAlarmClickListener(View.OnClickListener l) {
        mAlarmClickListener = l;
    }

    public void setDetailClickListener(View.OnClickListener l) {
        mDetailClickListener = l;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule_layout, null);
            convertView.setOnClickListener(mDetailClickListener);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.alarm = (TextView) convertView.findViewById(R.id.alarm);
            // Each row gets a proxy that forwards to whatever alarm listener is set when the tap
            // happens.
            viewHolder.alarm.setOnClickListener(createAlarmClickListener());
            viewHolder.timeDay = (TextView) convertView.findViewById(R.id.time_day);
            viewHolder.timeHour = (TextView) convertView.findViewById(R.id.time_hour);
            viewHolder.group = (TextView) convertView.findViewById(R.id.group);
            viewHolder.teamOne = (TextView) convertView.findViewById(R.id.team_one);
            viewHolder.flagOne = (ImageView) convertView.findViewById(R.id.flag_one);
            viewHolder.scoreOne = (TextView) convertView.findViewById(R.id.score_one);
            viewHolder.teamTwo = (TextView) convertView.findViewById(R.id.team_two);
            viewHolder.flagTwo = (ImageView) convertView.findViewById(R.id.flag_two);
            viewHolder.scoreTwo = (TextView) convertView.findViewById(R.id.score_two);
            // The holder uses a keyed tag so that the plain setTag in bindView is free to hold the
            // id.
            convertView.setTag(R.id.tag_holder, viewHolder);
        }

        bindView(position, convertView);

        return convertView;
    }

    private View.OnClickListener createAlarmClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlarmClickListener.onClick(v);
            }
        };
    }

    public void bindView(int position, View convertView) {
        ViewHolder viewHolder = (ViewHolder) convertView.getTag(R.id.tag_holder);
        ScheduleEntity scheduleEntity = getItem(position);
        // A view without a holder, or a position whose item is null, is left unchanged.
        if(viewHolder == null || scheduleEntity == null) {
            return;
        }

        final int id = scheduleEntity.id;
        // The id and start time are stored on the alarm view, so its listener can read them
        // without knowing the position.
        viewHolder.alarm.setTag(R.id.tag_id, id);

        long timeMillis = scheduleEntity.getTimeMillis();
        viewHolder.alarm.setTag(R.id.tag_millis, timeMillis);
        viewHolder.timeDay.setText(Utils.getDay(timeMillis));
        viewHolder.timeHour.setText(Utils.getHour(timeMillis));
        viewHolder.group.setText(scheduleEntity.group);

        String logoOne = null;
        TeamEntity team = scheduleEntity.teamOne;
        if(team != null) {
            logoOne = team.logogram;
        }

        String logoTwo = null;
        team = scheduleEntity.teamTwo;
        if(team != null) {
            logoTwo = team.logogram;
        }

        final Context context = convertView.getContext();

        // Yields two strings, empty when no score is known.
        String[] scores = getScore(scheduleEntity.score);

        // Past matches have their alarm button disabled.
        boolean outdated = timeMillis < System.currentTimeMillis();
        viewHolder.alarm.setEnabled(!outdated);

        Timing timing = null;
        // Binding a past row also removes its stored timing, and timing stays null, so the button
        // shows the closed state. An upcoming match with nothing stored gets FOREVER.
        if(outdated) {
            SchedulesManager.getInstance().removeTiming(context, id);
        } else {
            timing = SchedulesManager.getInstance().getTiming(id);
            if(timing == null) {
                timing = Timing.FOREVER;
            }
        }
        updateAlarmStatus(context, timing, viewHolder.alarm);

        viewHolder.teamOne.setText(Utils.getString(context, logoOne));
        viewHolder.flagOne.setImageDrawable(Utils.getDrawable(context, logoOne));
        viewHolder.scoreOne.setText(scores[0]);

        viewHolder.teamTwo.setText(Utils.getString(context, logoTwo));
        viewHolder.flagTwo.setImageDrawable(Utils.getDrawable(context, logoTwo));
        viewHolder.scoreTwo.setText(scores[1]);

        // A color value, not a resource id. It is also tagged for the detail screen.
        final int color = Utils.getColor(context, position);
        convertView.setBackgroundColor(color);

        convertView.setTag(R.id.tag_color, color);

        convertView.setTag(R.id.tag_entity, scheduleEntity);
        // The plain tag holds the id as an Integer, which ScheduleFragment.updateListView finds
        // with findViewWithTag.
        convertView.setTag(id);
    }

    private String[] getScore(String scoreSource) {
        // Example: "2:1" gives {"2","1"}, "3" gives {"3",""}, and anything after a second colon is
        // dropped. An empty or null string returns both strings empty.
        String[] scores = { "", "" };
        if(TextUtils.isEmpty(scoreSource)) {
            return scores;
        }

        String[] strings = scoreSource.split(":");
        int length = strings.length;
        if(length > 0) {
            scores[0] = strings[0];
        }

        if(length > 1) {
            scores[1] = strings[1];
        }

        return scores;
    }

    /**
     * Starts from the normal drawable, the normal label color and a fixed closed hint. A non-null
     * Timing replaces the icon and hint, and the text turns white unless the timing still uses the
     * normal drawable.
     */
    public void updateAlarmStatus(Context context, Timing timing, TextView alarm) {
        int resId = R.drawable.alarms_normal;
        int textColor = context.getResources().getColor(R.color.support_lable_normal);
        String text = "提醒已经关闭";

        if(timing != null) {
            resId = timing.resId;
            text = timing.hint;
            if(timing.resId != R.drawable.alarms_normal) {
                textColor = Color.WHITE;
            }
        }

        Drawable drawable = context.getResources().getDrawable(resId);
        // setCompoundDrawables needs explicit bounds, so the drawable's minimum size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

        alarm.setCompoundDrawables(null, drawable, null, null);
        alarm.setText(text);
        alarm.setTextColor(textColor);
    }

}
