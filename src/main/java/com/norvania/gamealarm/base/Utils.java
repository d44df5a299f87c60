/*
 * Static helpers that resolve drawable and string resources by name at run time, with fallbacks
 * when a name has no match. They also format times and counts into Chinese-language display
 * strings. All name lookups go through getResId, which searches the app's own package.
 */
package com.norvania.gamealarm.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.norvania.gamealarm.R;
import com.norvania.gamealarm.constants.Constant;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    public static final String TYPE_DRAWABLE = "drawable";
    public static final String TYPE_STRING = "string";

    /**
     * Returns 0 when no resource of that name and type exists in the app package.
     */
    public static int getResId(Context context, Resources resources, String logogram, String type) {
        String packageName = context.getApplicationInfo().packageName;
        return resources.getIdentifier(logogram, type, packageName);
    }

    public static int getColor(Context context, int count) {
        // The count wraps modulo 5, so a count of 7 picks entry 2 of COLOR_ARRAY.
        return context.getResources().getColor(Constant.COLOR_ARRAY.get(count % 5));
    }

    public static Drawable getDrawable(Context context, String logogram) {
        Resources res = context.getResources();
        // getIdentifier returns 0 for an unknown name, so unmatched or missing names fall back to
        // the "unknown" drawable.
        int id = logogram == null ? 0 : getResId(context, res, logogram, TYPE_DRAWABLE);
        if (id <= 0) {
            id = R.drawable.unknown;
        }
        return res.getDrawable(id);
    }

    public static CharSequence getString(Context context, String logogram) {
        CharSequence string = logogram;
        // An empty or null name yields "?". A name with no matching string resource is returned
        // unchanged as the label.
        if (!TextUtils.isEmpty(string)) {
            Resources res = context.getResources();
            int id = getResId(context, res, logogram, TYPE_STRING);
            if (id > 0)
                string = res.getString(id);
        } else {
            string = "?";
        }
        return string;
    }

    public static String getDay(long startTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // Calendar months start at 0, hence the +1. The weekday number, from Sunday as 1 through
        // Saturday as 7, is looked up in WEEK_CHINESE.
        return String.format("%d月%d日 周%s", (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH), getChinese(calendar.get(Calendar.DAY_OF_WEEK)));
    }

    private static String getChinese(int day) {
        return String.valueOf(Constant.WEEK_CHINESE.get(day));
    }

    public static String getHour(long startTime) {
        // This uses the device's default time zone, as formatTime does.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(new Date(startTime));
    }

    @SuppressLint("SimpleDateFormat")
    public static String formatTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    public static String formatCount(long count) {
        // Counts below 100000 are shown as they are. Counts above 100000000 become whole units of
        // that size plus 亿+, so 250000000 gives "2亿+". Anything else becomes whole units of 100000
        // followed by "0万+", so 150000 gives "10万+". Exactly 100000000 falls into that last branch
        // and gives "10000万+".
        return count < 100000 ? String.valueOf(count)
                : count > 100000000 ? (String.valueOf(count / 100000000) + "亿+")
                : (String.valueOf(count / 100000) + "0万+");
    }
}
