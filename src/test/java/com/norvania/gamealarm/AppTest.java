/*
 * Base class for the Robolectric tests: every test starts with a UTC default zone and a cleared
 * SchedulesManager singleton, and the helpers launch the app at a fixed clock, optionally against
 * a local WorldcupServer, then drive it by idling the main looper, drawing frames, dispatching
 * swipes and finding rows by match id. Tests call launch or launchWithServer first and use the
 * other helpers on the activity returned; stopServer shuts down whatever server a test started.
 */
package com.norvania.gamealarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.gamealarm.main.MainActivity;
import com.norvania.gamealarm.managers.SchedulesManager;
import com.norvania.gamealarm.start.StartActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import stubserver.WorldcupServer;

/**
 * Runs the app under Robolectric with its clock under the test's control (the app's package is
 * instrumented, so its System.currentTimeMillis is Robolectric's, which starts in 1970) and, where asked, the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norvania.gamealarm")
public abstract class AppTest {
    /** 2026-12-15 00:00 UTC: the data file's first match is over, the other three are ahead. */
    static final long NOW = 1797292800000L;
    /** Kick-off of match 2 in the data file. */
    static final long MATCH_TWO = 1907596800000L;

    /**
     * Set only by startServer and null in tests that never start one, which stopServer checks.
     */
    WorldcupServer server;

    @Before
    public void resetApp() throws Exception {
        // Row times such as 20:00 and the weekday names depend on the default zone, so it is fixed
        // to UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // The singleton outlives a test in Robolectric's sandbox.
        Field field = SchedulesManager.class.getDeclaredField("mSchedulesManager");
        // The field is private, so reflection opens it before the static instance is set to null.
        field.setAccessible(true);
        field.set(null, null);
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    WorldcupServer startServer() throws Exception {
        // Serves the matches data file, and the server is kept in the field so stopServer can
        // reach it.
        server = new WorldcupServer("stubs/backend/matches.json", 0).start();
        return server;
    }

    /** Idles the main looper until the condition holds: Volley answers from its own threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds, each sleeping 20 ms and idling 20 ms of looper time, about ten seconds
        // of wall time in all.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        // Checked once more after the loop, so a condition met in the last round still passes.
        if (!condition.call()) {
            throw new AssertionError("timed out");
        }
    }

    static void idle(long millis) {
        // Advances the paused main looper's clock and runs whatever falls due in that time, posted
        // callbacks included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** StartActivity as the launcher starts it; after the tournament it hands on to MainActivity. */
    static MainActivity launch() {
        // Robolectric's clock only moves forward, so tests that want 2014 set it themselves.
        SystemClock.setCurrentTimeMillis(NOW);
        // setup drives the start screen through create, start and resume; the intent it started is
        // then used to build MainActivity, which Robolectric does not start by itself.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** The main screen with the server's list shown. */
    MainActivity launchWithServer() throws Exception {
        startServer();
        MainActivity activity = launch();
        final ListView list = (ListView) activity.findViewById(R.id.list);
        // The data file holds four matches; also waiting for four children makes sure the rows are
        // laid out so row can find them.
        waitFor(() -> list.getAdapter().getCount() == 4 && list.getChildCount() == 4);
        return activity;
    }

    /** Robolectric draws no frames: drawing the window runs what animates in computeScroll. */
    static void animate(Activity activity) {
        // A 480 × 800 offscreen bitmap is the canvas; 60 rounds of 16 ms give about one second of
        // animation.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            idle(16);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** A GET through the proxy settings, as the app's requests go. */
    static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // \A matches only at the start of input, so next returns the whole stream as one
            // token.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    static View row(MainActivity activity, int matchId) {
        // Rows carry their match id as tag, which findViewWithTag matches.
        return activity.findViewById(R.id.list).findViewWithTag(matchId);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /** A finger pressed, moved in two steps over a second, and lifted. */
    static void swipe(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // Coordinates are relative to the view, and every event keeps the press time as its down
        // time, as one gesture needs.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
