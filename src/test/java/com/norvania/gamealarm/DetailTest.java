/*
 * Robolectric tests of the match detail page: it opens from a list row in that row's colour with
 * the match's texts, and closes by its back action or a long enough slice. Backing a team changes
 * both counts, stores the choice, sends vote requests to the WorldcupServer and changes its list,
 * and closing the page stops the request threads. Counts never drop below zero, and a match with
 * team id 0 or a missing team cannot be backed. Most tests use the server's four matches; the last
 * builds a ScheduleEntity from inline JSON and adds the detail itself.
 */
package com.norvania.gamealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.norvania.gamealarm.detail.DetailFragment;
import com.norvania.gamealarm.entities.ScheduleEntity;
import com.norvania.gamealarm.main.MainActivity;
import com.norvania.gamealarm.managers.SchedulesManager;

import org.json.JSONObject;
import org.junit.Test;

public class DetailTest extends AppTest {

    private static View openDetail(MainActivity activity, int matchId) {
        // Clicking a row commits the detail fragment; idling the looper runs the pending
        // transaction before R.id.main is looked up.
        row(activity, matchId).performClick();
        idle(0);
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.main);
        assertTrue(detail instanceof DetailFragment);
        return detail.getView();
    }

    @Test
    public void rowOpensDetailInItsColourAndBackCloses() throws Exception {
        MainActivity activity = launchWithServer();
        View detail = openDetail(activity, 1);
        // Match 1 sits in row 0, which takes the first entry of Constant.COLOR_ARRAY.
        assertEquals(activity.getResources().getColor(R.color.sienna),
                ((ColorDrawable) detail.findViewById(R.id.sliced).getBackground()).getColor());
        assertEquals("6月12日 周四 20:00", text(detail, R.id.time));
        assertEquals("A组", text(detail, R.id.group));
        assertEquals("巴西", text(detail, R.id.team_one));
        assertEquals("克罗地亚", text(detail, R.id.team_two));
        assertEquals("120", text(detail, R.id.support_one));
        assertEquals("45", text(detail, R.id.support_two));
        assertEquals("3:1", text(detail, R.id.result));
        // Match 1 is over, so its result shows; the next test sees match 2, not yet played, with
        // the result gone.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.result).getVisibility());

        detail.findViewById(R.id.action_back).performClick();
        idle(0);
        // The back action removes the detail, leaving R.id.main empty.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main));
    }

    @Test
    public void horizontalSliceClosesDetailAndShortOneSpringsBack() throws Exception {
        MainActivity activity = launchWithServer();
        View sliced = openDetail(activity, 2).findViewById(R.id.sliced);
        assertEquals(View.GONE, sliced.findViewById(R.id.result).getVisibility());
        int width = sliced.getWidth();
        // A drag of a tenth of the width stays under the one-third threshold, so the page springs
        // back to 0 and the detail stays.
        swipe(sliced, 10, 300, 10 + width / 10, 300);
        // A second of looper time lets the spring-back animation run to its end.
        idle(1000);
        assertEquals(0f, sliced.getTranslationX(), 0f);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main) instanceof DetailFragment);

        // Half the width passes one third, so the slice finishes and the detail is gone.
        swipe(sliced, 10, 300, 10 + width / 2, 300);
        idle(0);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.main));
    }

    /** Volley's dispatcher threads now alive. */
    private static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getClass().getName().startsWith("com.android.volley")).count();
    }

    @Test
    public void backingATeamStoresItAndMovesBothCounts() throws Exception {
        MainActivity activity = launchWithServer();
        // Counted before the detail opens, to compare once it closes.
        long threads = volleyThreads();
        View detail = openDetail(activity, 3);
        RadioButton spain = (RadioButton) detail.findViewById(R.id.support_one);
        RadioButton netherlands = (RadioButton) detail.findViewById(R.id.support_two);
        // Backing the Netherlands lifts it from 31 to 32; switching to Spain then brings the
        // Netherlands back to 31 and lifts Spain to 31.
        netherlands.performClick();
        assertEquals("32", netherlands.getText().toString());
        spain.performClick();
        assertEquals("31", spain.getText().toString());
        assertEquals("31", netherlands.getText().toString());
        // Team id 5 is Spain, matching the team/5 vote below, while team 6 gets a +1 and then a
        // −1.
        assertEquals(5, SchedulesManager.getInstance().getSupportTeamId(3));
        // Four requests in all, three of them the votes checked below.
        waitFor(() -> server.getRequests().size() == 4);
        assertTrue(server.getRequests().containsAll(java.util.Arrays.asList(
                "/Home/Worldcup/praise/match/3/team/6/num/1", "/Home/Worldcup/praise/match/3/team/6/num/-1",
                "/Home/Worldcup/praise/match/3/team/5/num/1")));
        // The server's own list now carries both counts at 31, so the votes changed what the
        // server holds, not only the buttons.
        String list = fetch("http://203.0.113.1/Home/Worldcup/list/key/2014WC");
        assertTrue(list.contains("\"team_key\":\"es\",\"praise\":31") && list.contains("\"team_key\":\"nl\",\"praise\":31"));

        // Leaving the detail stops the threads that sent its votes.
        activity.onBackPressed();
        waitFor(() -> volleyThreads() == threads);

        // Reopened, the detail checks the stored team.
        assertTrue(((RadioButton) openDetail(activity, 3).findViewById(R.id.support_one)).isChecked());
    }

    @Test
    public void countNeverDropsBelowZeroAndTeamIdZeroCannotBeBacked() throws Exception {
        MainActivity activity = launchWithServer();
        // Cameroon, backed before, has 0 on the server: unbacking it shows 0, not -1.
        SchedulesManager.getInstance().commitSupportTeamId(activity, 2, 4);
        View detail = openDetail(activity, 2);
        RadioButton cameroon = (RadioButton) detail.findViewById(R.id.support_two);
        assertTrue(cameroon.isChecked());
        // Switching to the first team takes one from Cameroon, whose count stays at 0, while the
        // first team shows 9.
        detail.findViewById(R.id.support_one).performClick();
        assertEquals("0", cameroon.getText().toString());
        assertEquals("9", text(detail, R.id.support_one));

        activity.onBackPressed();
        // Match 4 holds the team with id 0, so the support group is disabled and its buttons take
        // no click.
        View unbackable = openDetail(activity, 4);
        assertFalse(unbackable.findViewById(R.id.support).isEnabled());
        assertFalse(unbackable.findViewById(R.id.support_two).isClickable());
    }

    /** Shows the detail of a match the list does not hold, as ScheduleFragment adds it. */
    private static View showDetail(MainActivity activity, ScheduleEntity entity) {
        // Added with commitNow so the fragment's view exists as soon as this returns.
        Fragment fragment = DetailFragment.instantiate(activity, entity, 0);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.main, fragment).commitNow();
        return fragment.getView();
    }

    @Test
    public void matchWithoutATeamShowsItUnknownAndCannotBeBacked() throws Exception {
        MainActivity activity = launch();
        // The JSON carries both teams; each half of the test drops one after parsing to get a
        // match with a missing team.
        JSONObject json = new JSONObject("{\"match_id\":7,\"team_one\":{\"team_id\":1,\"team_key\":\"br\"},"
                + "\"team_two\":{\"team_id\":2,\"team_key\":\"hr\"}}");
        ScheduleEntity noFirst = new ScheduleEntity().parse(json);
        noFirst.teamOne = null;
        View detail = showDetail(activity, noFirst);
        assertEquals("?", text(detail, R.id.team_one));
        // The missing team's flag falls back to the unknown drawable, checked through the resource
        // id the drawable came from.
        assertEquals(R.drawable.unknown, shadowOf(((ImageView) detail.findViewById(R.id.flag_one)).getDrawable()).getCreatedFromResId());
        assertEquals("克罗地亚", text(detail, R.id.team_two));
        assertFalse(detail.findViewById(R.id.support).isEnabled());

        ScheduleEntity noSecond = new ScheduleEntity().parse(json);
        noSecond.teamTwo = null;
        detail = showDetail(activity, noSecond);
        assertEquals("巴西", text(detail, R.id.team_one));
        assertEquals("?", text(detail, R.id.team_two));
        assertFalse(detail.findViewById(R.id.support).isEnabled());
    }
}
