/*
 * Shared lookup tables: colour resources that rows take by position, and one-character Chinese
 * weekday names keyed by the Calendar day number.
 */
package com.norvania.gamealarm.constants;

import android.util.SparseArray;

import com.norvania.gamealarm.R;

import java.util.Arrays;
import java.util.List;

public class Constant {

    /**
     * The five row colours, used in turn.
     */
    public static final List<Integer> COLOR_ARRAY = Arrays.asList(R.color.sienna, R.color.grass_green,
            R.color.mauve, R.color.azure, R.color.mauve_pale);

    /**
     * Keyed by Calendar.DAY_OF_WEEK, from 1 (Sunday) to 7 (Saturday).
     */
    public static final SparseArray<String> WEEK_CHINESE = new SparseArray<String>();

    static {
        String[] days = { "日", "一", "二", "三", "四", "五", "六" };
        for (int i = 0; i < days.length; i++) {
            // i + 1 maps array index 0 to Sunday = 1, so index 6 lands on 7 for Saturday.
            WEEK_CHINESE.put(i + 1, days[i]);
        }
    }
}
