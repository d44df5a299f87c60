/*
 * Robolectric tests of the main screen: menu items swap the tabs held in R.id.container, the menu
 * button and the baffle open and close the sliding pane, and back presses unwind in a fixed order.
 * The schedule list shows the bundled matches at once, then the server's list, which is cached;
 * each row shows time, group, teams, flags, scores, colour and alarm state. The situation tab
 * loads the served page and splits sideways drags between page and pane, and the about tab shows
 * the version. Most tests launch at NOW with the server's four matches; one sets an earlier clock
 * to check the bundled list.
 */
package com.norvania.gamealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.gamealarm.main.MainActivity;
import com.norvania.gamealarm.main.ScheduleFragment;
import com.norvania.gamealarm.main.WebFragment;
import com.norvania.gamealarm.managers.SchedulesManager;
import com.norvania.gamealarm.start.AboutFragment;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

    /**
     * Several tab fragments can sit in R.id.container at once; the shown tab is the first one not
     * hidden, or null when none is.
     */
    private static Fragment shownTab(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.container && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void launchShowsScheduleTabAndMenuItemsSwitchTabs() {
        MainActivity activity = launch();
        assertTrue(shownTab(activity) instanceof ScheduleFragment);
        activity.findViewById(R.id.situation).performClick();
        assertTrue(shownTab(activity) instanceof WebFragment);
        activity.findViewById(R.id.about).performClick();
        assertTrue(shownTab(activity) instanceof AboutFragment);
        activity.findViewById(R.id.schedule).performClick();
        assertTrue(shownTab(activity) instanceof ScheduleFragment);
    }

    @Test
    public void menuButtonAndBaffleOpenAndCloseThePane() {
        MainActivity activity = launch();
        SlidingPaneLayout pane = (SlidingPaneLayout) activity.findViewById(R.id.sliding_pane);
        // On the main screen action_back is the menu button, and clicking it opens the pane.
        activity.findViewById(R.id.action_back).performClick();
        // The pane slides open over several frames, so frames must be drawn before isOpen turns
        // true.
        animate(activity);
        assertTrue(pane.isOpen());
        // While the pane is open the baffle takes clicks; once it closes, it stops taking them.
        assertTrue(activity.findViewById(R.id.baffle).isClickable());

        activity.findViewById(R.id.baffle).performClick();
        animate(activity);
        assertFalse(pane.isOpen());
        assertFalse(activity.findViewById(R.id.baffle).isClickable());
    }

    @Test
    public void backPopsDetailThenClosesPaneThenAsksThenFinishes() throws Exception {
        MainActivity activity = launchWithServer();
        row(activity, 2).performClick();
        idle(0);
        // The first back removes the detail opened from row 2.
        activity.onBackPressed();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main));

        SlidingPaneLayout pane = (SlidingPaneLayout) activity.findViewById(R.id.sliding_pane);
        pane.openPane();
        animate(activity);
        activity.onBackPressed();
        animate(activity);
        assertFalse(pane.isOpen());
        // Closing the pane uses up that press, so no exit toast has appeared yet.
        assertNull(ShadowToast.getLatestToast());

        activity.onBackPressed();
        // With nothing left to close, the first back only shows the warning and the second
        // finishes the activity.
        assertEquals("再次点击返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scheduleListShowsBundledAtOnceThenServerListCached() throws Exception {
        // 2014-06-20 12:00 UTC: 23 of the 48 bundled matches are over. No server yet.
        SystemClock.setCurrentTimeMillis(1403265600000L);
        // This test builds MainActivity directly instead of going through launch, so the manager
        // is initialized by hand.
        SchedulesManager.getInstance().init(RuntimeEnvironment.getApplication());
        // A device starts in touch mode, where ListView keeps a selection made before the first layout.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView bundled = (ListView) controller.get().findViewById(R.id.list);
        assertEquals(48, bundled.getCount());
        // The list opens scrolled to the first match not yet over, position 23.
        assertEquals(23, bundled.getFirstVisiblePosition());

        startServer();
        // Recreating the activity once the server is up makes it fetch the list again.
        controller.recreate();
        final ListView list = (ListView) controller.get().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
        // The fetched list is cached in its own preferences file, apart from PreferenceStore's.
        String cached = RuntimeEnvironment.getApplication().getSharedPreferences("PREFERENCES_NAME_SCHEDULES", 0)
                .getString("KEY_NAME_SCHEDULES_JSON", "");
        assertTrue(cached.contains("\"team_key\":\"mx\""));
    }

    @Test
    public void rowsShowDayHourGroupTeamsFlagsScoresColoursAndAlarmState() throws Exception {
        MainActivity activity = launchWithServer();
        // Row 0: 2014-06-12 20:00 UTC, over, "3:1"; row 3 has an unknown team key.
        assertEquals("6月12日 周四", text(activity, 1, R.id.time_day));
        assertEquals("20:00", text(activity, 1, R.id.time_hour));
        assertEquals("A组", text(activity, 1, R.id.group));
        assertEquals("巴西", text(activity, 1, R.id.team_one));
        assertEquals("3", text(activity, 1, R.id.score_one));
        assertEquals("1", text(activity, 1, R.id.score_two));
        // Match 1 is over, so its alarm reads closed and is disabled; match 2 still takes a
        // reminder and shows FOREVER's hint.
        assertEquals("提醒已经关闭", text(activity, 1, R.id.alarm));
        assertFalse(row(activity, 1).findViewById(R.id.alarm).isEnabled());
        assertEquals("点击设置提醒", text(activity, 2, R.id.alarm));
        assertTrue(row(activity, 2).findViewById(R.id.alarm).isEnabled());
        assertEquals("", text(activity, 2, R.id.score_one));
        assertEquals(R.drawable.unknown, shadowOf(((android.widget.ImageView) row(activity, 4).findViewById(R.id.flag_one))
                .getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.mx, shadowOf(((android.widget.ImageView) row(activity, 2).findViewById(R.id.flag_one))
                .getDrawable()).getCreatedFromResId());
        // Rows take the colour list in order by position, so the four rows use its first four
        // entries.
        int[] colours = { R.color.sienna, R.color.grass_green, R.color.mauve, R.color.azure };
        for (int id = 1; id <= 4; id++) {
            assertEquals(activity.getResources().getColor(colours[id - 1]),
                    ((android.graphics.drawable.ColorDrawable) row(activity, id).getBackground()).getColor());
        }
    }

    private static String text(MainActivity activity, int matchId, int viewId) {
        return text(row(activity, matchId), viewId);
    }

    @Test
    public void situationTabLoadsTheServedPage() throws Exception {
        MainActivity activity = launchWithServer();
        activity.findViewById(R.id.situation).performClick();
        // The shadow only records the last URL loaded, so the test fetches that URL itself to
        // check the page.
        String url = shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals("http://203.0.113.1/Home/Worldcup/situation/key/2014WC", url);
        String page = fetch(url);
        assertTrue(page.contains("br (120)") && page.contains("3:1"));

        // A sideways drag in the page's bottom 200dp stays with the page; one above it opens the menu.
        // Robolectric's WebView has no page behind it: it takes no frame from layout and no touch,
        // so the test gives it both, as a device would.
        View container = activity.findViewById(R.id.container);
        View web = activity.findViewById(R.id.webview);
        web.setRight(container.getWidth());
        web.setBottom(container.getHeight());
        web.setOnTouchListener((view, event) -> true);
        SlidingPaneLayout pane = (SlidingPaneLayout) activity.findViewById(R.id.sliding_pane);
        int[] webAt = new int[2];
        int[] paneAt = new int[2];
        web.getLocationInWindow(webAt);
        pane.getLocationInWindow(paneAt);
        float band = webAt[1] - paneAt[1] + web.getHeight() - 200 * activity.getResources().getDisplayMetrics().density;
        // 10 px below that line the drag belongs to the page and the pane stays shut; 10 px above
        // it the drag opens the pane.
        swipe(pane, 10, band + 10, 300, band + 10);
        animate(activity);
        assertFalse(pane.isOpen());
        swipe(pane, 10, band - 10, 300, band - 10);
        animate(activity);
        assertTrue(pane.isOpen());
    }

    @Test
    public void aboutTabShowsTheVersion() {
        MainActivity activity = launch();
        activity.findViewById(R.id.about).performClick();
        // The text is version_format filled with version_name, so it does not follow the package's
        // versionCode.
        assertEquals("版本 1.0", ((TextView) activity.findViewById(R.id.version)).getText().toString());
    }
}
