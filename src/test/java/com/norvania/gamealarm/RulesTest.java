/*
 * Robolectric tests of smaller rules: the day label and key-to-text lookup in Utils,
 * ScheduleEntity's defaults for missing JSON, how ScheduleAdapter splits a score into two columns,
 * and when the adapter tells its observers about changes.
 */
package com.norvania.gamealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvania.gamealarm.base.Utils;
import com.norvania.gamealarm.entities.ScheduleEntity;
import com.norvania.gamealarm.main.ScheduleAdapter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTest {

    @Test
    public void dayNamesAndStringFallbacks() {
        Context context = RuntimeEnvironment.getApplication();
        // 2014-06-15 and 2014-06-21 12:00 UTC: a Sunday and a Saturday.
        assertEquals("6月15日 周日", Utils.getDay(1402833600000L));
        assertEquals("6月21日 周六", Utils.getDay(1403352000000L));
        // A known key gives its resource text, an unknown key comes back as itself, and an empty
        // or null key gives "?".
        assertEquals("巴西", Utils.getString(context, "br"));
        assertEquals("xx", Utils.getString(context, "xx"));
        assertEquals("?", Utils.getString(context, ""));
        assertEquals("?", Utils.getString(context, null));
    }

    @Test
    public void entitiesParseMissingKeysToDefaults() throws Exception {
        // Only team_one's key is present: ids and support default to 0, the score to "", and the
        // missing team_two still yields an object, not null.
        ScheduleEntity entity = new ScheduleEntity().parse(new JSONObject("{\"team_one\":{\"team_key\":\"br\"}}"));
        assertEquals(0, entity.id);
        assertEquals("", entity.score);
        assertEquals("br", entity.teamOne.logogram);
        assertEquals(0, entity.teamOne.id);
        assertEquals(0, entity.teamOne.support);
        assertEquals(0, entity.teamTwo.id);
        assertEquals(0, new ScheduleEntity().parse(null).id);
        assertTrue(ScheduleEntity.newArray(null).isEmpty());
    }

    @Test
    public void scoreSplitsIntoTheTwoColumns() throws Exception {
        ScheduleAdapter adapter = new ScheduleAdapter();
        // The score splits on the colon: "2:1" fills both columns, "3" fills only the first, a
        // missing score fills neither, and "1:2:3" keeps its first two parts.
        adapter.addAll(entity("2:1"), entity("3"), entity(null), entity("1:2:3"));
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        String[][] expected = { { "2", "1" }, { "3", "" }, { "", "" }, { "1", "2" } };
        for (int i = 0; i < expected.length; i++) {
            View row = adapter.getView(i, null, parent);
            assertEquals(expected[i][0], ((TextView) row.findViewById(R.id.score_one)).getText().toString());
            assertEquals(expected[i][1], ((TextView) row.findViewById(R.id.score_two)).getText().toString());
        }
    }

    private static ScheduleEntity entity(String score) throws Exception {
        JSONObject team = new JSONObject().put("team_key", "br");
        // In org.json, put with a null value removes the key, so entity(null) has no match_score
        // at all.
        return new ScheduleEntity().parse(new JSONObject().put("match_score", score)
                .put("team_one", team).put("team_two", team));
    }

    @Test
    public void arrayAdapterNotifiesAsItsRulesSay() {
        ScheduleAdapter adapter = new ScheduleAdapter();
        // A one-element array lets the anonymous observer change the count.
        final int[] changes = { 0 };
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changes[0]++;
            }
        });
        ScheduleEntity entity = new ScheduleEntity();
        adapter.add(entity);
        adapter.set(0, entity);
        adapter.replace(java.util.Collections.singletonList(entity), false);
        // Only add notified; set and replace(..., false) left the count at 1.
        assertEquals(1, changes[0]);

        adapter.setNotifyOnChange(false);
        adapter.add(entity);
        adapter.remove(entity);
        assertEquals(1, changes[0]);
        // replace(collection, true) notifies whatever the flag, and any notification turns it back on.
        adapter.replace(java.util.Collections.singletonList(entity), true);
        adapter.clear();
        assertEquals(3, changes[0]);
    }
}
