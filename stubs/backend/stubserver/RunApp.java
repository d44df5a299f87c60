package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.main.MainActivity;
import com.norvania.gamealarm.start.StartActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Not a test: starts the stub server with its data file (-Ddata=..., default
 * stubs/backend/matches.json), then the app under Robolectric from StartActivity on today's date,
 * prints the schedule rows the main screen shows, and stops both. See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        WorldcupServer server = new WorldcupServer(System.getProperty("data", "stubs/backend/matches.json"), 0).start();
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            Intent main = shadowOf(start).getNextStartedActivity();
            ListView list = (ListView) Robolectric.buildActivity(MainActivity.class, main).setup().get()
                    .findViewById(R.id.list);
            for (int i = 0; i < 250 && list.getChildCount() == 0; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            System.out.println("Schedule (" + list.getAdapter().getCount() + " matches):");
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                texts(list.getChildAt(i), row);
                System.out.println(row);
            }
        } finally {
            server.stop();
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(out.length() == 0 ? "" : " | ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
