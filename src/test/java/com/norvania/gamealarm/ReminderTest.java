/*
 * Robolectric tests for match reminders: choosing a lead time on the wheel dialog opened from a
 * schedule row, the alarm and notification that follow, cancelling, the ring screen with sound and
 * vibration, restoring stored alarms, and the Timing lookup. Most tests launch MainActivity
 * through AppTest helpers, open the wheel with openWheel, click a dialog button, then check three
 * things together: the alarms in AlarmManager's shadow, the timing SchedulesManager keeps for the
 * match, and the row's button text. Tests that depend on lead times set Robolectric's clock with
 * SystemClock.setCurrentTimeMillis before building any screen.
 */
package com.norvania.gamealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.TextView;

import com.norvania.gamealarm.constants.Timing;
import com.norvania.gamealarm.main.MainActivity;
import com.norvania.gamealarm.main.RingDialogFragment;
import com.norvania.gamealarm.managers.AlarmsManager;
import com.norvania.gamealarm.managers.SchedulesManager;
import com.norvania.gamealarm.widgets.wheel.WheelView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class ReminderTest extends AppTest {

    /**
     * Reads the text of the first notification in the NotificationManager shadow's list. With no
     * notification posted, get(0) throws, so a call also checks that one exists.
     */
    private static String notificationText() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Taps the row's alarm button and returns the wheel dialog it opens. */
    private static Dialog openWheel(MainActivity activity, int matchId) {
        row(activity, matchId).findViewById(R.id.alarm).performClick();
        idle(0);
        // The most recently shown dialog is returned, so a click that opened nothing would hand
        // back an older dialog or null rather than fail here.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void setReminderFromWheelSetsAlarmBeforeKickOff() throws Exception {
        MainActivity activity = launchWithServer();
        Dialog dialog = openWheel(activity, 2);
        WheelView wheel = (WheelView) dialog.findViewById(R.id.timing);
        // Index 1 is the default choice; by the order in the next tests (on time, 5, 15, 30, 60
        // minutes) that is five minutes.
        assertEquals(1, wheel.getCurrentItem());
        // One row up: the wheel settles on the third lead time.
        int row = wheel.getHeight() / 3;
        // Height over 3 treats the wheel as three visible rows. For a 300-pixel wheel the drag
        // runs from y=200 to y=100, exactly one row.
        swipe(wheel, 10, 2 * row, 10, row);
        assertEquals(2, wheel.getCurrentItem());
        dialog.findViewById(R.id.sure).performClick();
        idle(0);

        TextView alarm = (TextView) row(activity, 2).findViewById(R.id.alarm);
        assertEquals(Timing.FIFTEEN_MINUTES.hint, alarm.getText().toString());
        // 0xFFFFFFFF is opaque white in ARGB, the colour a row's alarm button is expected to take
        // once a reminder is set.
        assertEquals(0xFFFFFFFF, alarm.getCurrentTextColor());
        assertEquals(Timing.FIFTEEN_MINUTES, SchedulesManager.getInstance().getTiming(2));
        // 15 * 60 * 1000 is 900000 ms, so the alarm fires 900000 ms before MATCH_TWO.
        assertEquals(MATCH_TWO - 15 * 60 * 1000, alarms().getNextScheduledAlarm().triggerAtTime);
        assertTrue(notificationText().startsWith("闹铃将于"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void reminderOnTwoMatchesSetsTwoAlarms() throws Exception {
        MainActivity activity = launchWithServer();
        // A second reminder on another match must add an alarm rather than replace the first one.
        openWheel(activity, 2).findViewById(R.id.sure).performClick();
        openWheel(activity, 3).findViewById(R.id.sure).performClick();
        assertEquals(2, alarms().getScheduledAlarms().size());
    }

    @Test
    public void wheelOffersOnlyLeadTimesBeforeKickOffAndPastAlarmToasts() throws Exception {
        startServer();
        // Twenty minutes before match 2: "on time", 5 and 15 minutes fit, 30 and 60 do not.
        SystemClock.setCurrentTimeMillis(MATCH_TWO - 20 * 60 * 1000);
        // The activity is built here instead of through launchWithServer so that the clock set
        // above is already in place when the list loads; waitFor then holds until row 2 has
        // arrived.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> row(activity, 2) != null);
        Dialog dialog = openWheel(activity, 2);
        WheelView wheel = (WheelView) dialog.findViewById(R.id.timing);
        // The drag starts at the bottom and ends five wheel heights above the top, far past the
        // last item, so the wheel stops on the last lead time it offers: index 2, fifteen minutes.
        swipe(wheel, 10, wheel.getHeight(), 10, -5 * wheel.getHeight());
        assertEquals(2, wheel.getCurrentItem());

        // At ten minutes before kick-off, the fifteen-minute alarm moment is already five minutes
        // in the past, so confirming must show the toast and schedule nothing.
        SystemClock.setCurrentTimeMillis(MATCH_TWO - 10 * 60 * 1000);
        dialog.findViewById(R.id.sure).performClick();
        assertEquals("比赛已经开始了。", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void cancelOnlyClosesTheWheel() throws Exception {
        MainActivity activity = launchWithServer();
        Dialog dialog = openWheel(activity, 2);
        dialog.findViewById(R.id.cancel).performClick();
        idle(0);
        assertFalse(dialog.isShowing());
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // FOREVER is the timing that stands for no reminder here, the same value Timing.getTiming
        // returns for unknown lead times.
        assertEquals(Timing.FOREVER, SchedulesManager.getInstance().getTiming(2));
    }

    @Test
    public void tapOnCheckedButtonCancelsReminder() throws Exception {
        MainActivity activity = launchWithServer();
        openWheel(activity, 2).findViewById(R.id.sure).performClick();
        openWheel(activity, 3).findViewById(R.id.sure).performClick();
        // A tap on a row that already has a reminder cancels it without opening the wheel, leaving
        // only match 3's alarm.
        row(activity, 2).findViewById(R.id.alarm).performClick();

        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(Timing.FOREVER, SchedulesManager.getInstance().getTiming(2));
        assertEquals(Timing.FOREVER.hint, text(row(activity, 2), R.id.alarm));

        // Set again with another lead time, the alarm's intent carries the new time.
        Dialog dialog = openWheel(activity, 2);
        WheelView wheel = (WheelView) dialog.findViewById(R.id.timing);
        // This is the same one-row drag as in the first test. Here the height is multiplied before
        // dividing, which can differ from (height / 3) * 2 by one pixel.
        swipe(wheel, 10, 2 * wheel.getHeight() / 3, 10, wheel.getHeight() / 3);
        dialog.findViewById(R.id.sure).performClick();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(MATCH_TWO - 15 * 60 * 1000, alarm.triggerAtTime);
        // The first setting used the default five minutes (MATCH_TWO - 300000), so an alarm still
        // carrying that value would fail here. The default 0 also fails if the extra is missing.
        assertEquals(alarm.triggerAtTime, shadowOf(alarm.operation).getSavedIntent().getLongExtra(AlarmsManager.EXTRA_TIME_MILLIS, 0));
    }

    @Test
    public void alarmRingsUntilTheBellIsTapped() throws Exception {
        // ShadowMediaPlayer needs media info for every source it is asked to prepare; this gives
        // each a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SystemClock.setCurrentTimeMillis(NOW);
        AlarmsManager.addAlarm(RuntimeEnvironment.getApplication(), MATCH_TWO, 2);
        // Sending the PendingIntent fires the alarm at once instead of waiting for triggerAtTime.
        alarms().getNextScheduledAlarm().operation.send();
        idle(0);

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The activity started by the alarm must carry INTENT_TYPE 0. That is the value the next
        // test passes to get the ring dialog without going through an alarm.
        assertEquals(0, started.getIntExtra("INTENT_TYPE", -1));
        assertTrue(notificationText().startsWith("闹铃响了: "));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        RingDialogFragment ring = (RingDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tag_ring_dialog");
        // Read by reflection, so renaming mPlayer in RingDialogFragment makes this throw
        // NoSuchFieldException.
        MediaPlayer player = player(ring);
        assertTrue(player.isPlaying());
        assertNotNull(ring.getView().findViewById(R.id.ring).getAnimation());
        assertTrue(shadowOf(vibrator()).isVibrating());

        ring.getView().findViewById(R.id.ring).performClick();
        idle(0);
        assertFalse(shadowOf(vibrator()).isVibrating());
        // END is the MediaPlayer state after release(), so the player must be released, not merely
        // stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("tag_ring_dialog"));
    }

    @Test
    public void ringClosedWithBackStopsSoundAndVibration() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(AlarmsManager.INTENT_TYPE, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        RingDialogFragment ring = (RingDialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("tag_ring_dialog");
        MediaPlayer player = player(ring);
        ring.getDialog().onBackPressed();
        idle(0);
        assertFalse(shadowOf(vibrator()).isVibrating());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // Turning the screen afterwards does not ring again.
        controller.recreate();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("tag_ring_dialog"));
    }

    private static MediaPlayer player(RingDialogFragment ring) throws Exception {
        Field field = RingDialogFragment.class.getDeclaredField("mPlayer");
        field.setAccessible(true);
        return (MediaPlayer) field.get(ring);
    }

    private static Vibrator vibrator() {
        return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Test
    public void restoreSetsStoredFutureAlarmsAndSkipsPastAndBadKeys() {
        SystemClock.setCurrentTimeMillis(NOW);
        // Keys are match ids and values are trigger times. "2" is in the future, "1" lies 1000 ms
        // in the past, and "bad" is not a number, so only one alarm should come back. Mode 0 is
        // MODE_PRIVATE; commit writes at once, so restore reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_NAME_ALARMS", 0).edit()
                .putLong("2", MATCH_TWO).putLong("1", NOW - 1000).putLong("bad", MATCH_TWO).commit();
        AlarmsManager.restore(RuntimeEnvironment.getApplication());
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(MATCH_TWO, alarms().getNextScheduledAlarm().triggerAtTime);
    }

    @Test
    public void timingFallsBackToForever() {
        // An exact lead time in milliseconds maps to its entry. -1 and 42 match none, so both give
        // FOREVER.
        assertEquals(Timing.HALF_AN_HOUR, Timing.getTiming(30 * 60 * 1000L));
        assertEquals(Timing.FOREVER, Timing.getTiming(-1));
        assertEquals(Timing.FOREVER, Timing.getTiming(42));
    }
}
