/*
 * Robolectric tests of start-up. They cover what the application does as it is created, how
 * UpdateMenuService fetches the menu from the stub server and stores its update time, and how
 * StartActivity either opens MainActivity at once or loads the schedules, restores alarms and
 * shows a WaitFragment countdown. The menu test depends on the stub server's rule that menu items
 * come back only when its update time is newer than the one the app sends.
 */
package com.norvania.gamealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.TextView;

import com.norvania.gamealarm.main.MainActivity;
import com.norvania.gamealarm.managers.SchedulesManager;
import com.norvania.gamealarm.service.UpdateMenuService;
import com.norvania.gamealarm.start.StartActivity;
import com.norvania.gamealarm.start.WaitFragment;
import com.norvania.gamealarm.util.PreferenceStore;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

public class StartTest extends AppTest {

    @Test
    public void processStartReadiesStoreStartsMenuServiceAndImageLoader() {
        // Nothing in this test starts the service, so it was started while the application was
        // created for the test.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateMenuService.class.getName(), service.getComponent().getClassName());
        assertEquals(0, PreferenceStore.getInstance().getUpdateTime());
        assertTrue(ImageLoader.getInstance().isInited());
    }

    @Test
    public void menuUpdateStoresUpdateTimeThatNextRequestCarries() throws Exception {
        startServer();
        final ServiceController<UpdateMenuService> first = Robolectric.buildService(UpdateMenuService.class).create();
        waitFor(() -> shadowOf(first.get()).isStoppedBySelf());
        // The value comes from the stub server's data file. The first request sent 0, which is
        // older, so the reply also carried the menu items.
        assertEquals(1796083200L, PreferenceStore.getInstance().getUpdateTime());

        final ServiceController<UpdateMenuService> second = Robolectric.buildService(UpdateMenuService.class).create();
        waitFor(() -> shadowOf(second.get()).isStoppedBySelf());
        // The stub server's MENU pattern needs digits for version_num and update_time and word
        // characters for version_way; other paths get 404. The indexes assume these two services
        // were the only callers.
        assertEquals("/Home/Index/menu/key/release/platform/android/version_num/1/version_way/official/update_time/0",
                server.getRequests().get(0));
        assertTrue(server.getRequests().get(1).endsWith("/version_way/official/update_time/1796083200"));
    }

    @Test
    public void menuRequestIsCancelledOnDestroy() throws Exception {
        startServer();
        ServiceController<UpdateMenuService> controller = Robolectric.buildService(UpdateMenuService.class).create();
        controller.destroy();
        // The sleep gives the request time to be answered off the main thread, and idle then runs
        // anything it posted. A service that kept the reply would have stopped itself and stored a
        // non-zero time.
        Thread.sleep(500);
        idle(100);
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        assertEquals(0, PreferenceStore.getInstance().getUpdateTime());
    }

    @Test
    public void launchAfterTournamentOpensMainAtOnce() {
        SystemClock.setCurrentTimeMillis(NOW);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // At NOW the activity forwards at once and loads no schedules.
        assertTrue(SchedulesManager.getInstance().getScheduleEntities().isEmpty());
    }

    @Test
    public void launchBeforeTournamentLoadsSchedulesRestoresAlarmsThenWaits() {
        SystemClock.setCurrentTimeMillis(1402000000000L);
        Context context = RuntimeEnvironment.getApplication();
        // The stored trigger time is 500000000 ms after the clock set above, so restore keeps it;
        // compare the restore test in ReminderTest, which drops a past one.
        context.getSharedPreferences("PREFERENCES_NAME_ALARMS", 0).edit().putLong("9", 1402500000000L).commit();

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(48, SchedulesManager.getInstance().getScheduleEntities().size());
        assertEquals(1402500000000L, alarms().getNextScheduledAlarm().triggerAtTime);
        // Schedules and alarms are ready right after setup, but the wait screen only appears after
        // a second has passed.
        assertNull(start.getSupportFragmentManager().findFragmentById(R.id.group));

        idle(1000);
        assertTrue(start.getSupportFragmentManager().findFragmentById(R.id.group) instanceof WaitFragment);
        assertFalse(start.isFinishing());
    }

    @Test
    public void countdownShowsTitleAndDaysThenOpensMain() {
        // 2014-06-20 12:00 UTC: the final is 23 days and 7 hours away.
        SystemClock.setCurrentTimeMillis(1403265600000L);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(1000);
        assertEquals(start.getString(R.string.closing_ceremony), ((TextView) start.findViewById(R.id.title)).getText());
        // The screen shows 24 for the 23 days and 7 hours left, so a part day counts as a whole
        // one.
        assertEquals("24", ((TextView) start.findViewById(R.id.how_long)).getText());
        assertNull(shadowOf(start).getNextStartedActivity());

        idle(3000);
        assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void rotatedCountdownKeepsOneWaitScreenAndOpensMainOnce() {
        SystemClock.setCurrentTimeMillis(1403265600000L);
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        idle(1000);
        controller.recreate();
        idle(1000);
        // Only one fragment may exist after recreation: the restored WaitFragment, not a second
        // one added on top.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
        idle(3000);
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        // Robolectric keeps one queue of started intents across the recreated instances, and
        // getNextStartedActivity removes what it returns. The second null therefore proves
        // MainActivity was started only once.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
