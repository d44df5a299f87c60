/*
 * Reminder lead times, each with a millisecond offset, a wheel label, a row hint and an icon
 * resource; getTiming maps a stored offset back to its constant.
 */
package com.norvania.gamealarm.constants;

import com.norvania.gamealarm.R;

/**
 * Reminder lead times: how long before kick-off the alarm rings. FOREVER means no reminder.
 */
public enum Timing {
    ON_TIME(0, "比赛开始时", "开赛时提醒"),
    FIVE_MINUTES(5 * 60 * 1000L, "提前5分钟", "提前5分钟提醒"),
    FIFTEEN_MINUTES(15 * 60 * 1000L, "提前15分钟", "提前15分钟提醒"),
    HALF_AN_HOUR(30 * 60 * 1000L, "提前30分钟", "提前30分钟提醒"),
    ONE_HOUR(60 * 60 * 1000L, "提前1小时", "提前1小时提醒"),
    // No match is this far away, so the wheel never offers it.
    FOREVER(Long.MAX_VALUE, "不提醒", "点击设置提醒", R.drawable.alarms_normal);

    public final long timeMillis;
    public final String title;
    public final String hint;
    public final int resId;

    /**
     * Fills in the checked alarm icon, so every constant but FOREVER, which passes the normal
     * icon, shows it.
     */
    Timing(long timeMillis, String title, String hint) {
        this(timeMillis, title, hint, R.drawable.alarms_checked);
    }

    Timing(long timeMillis, String title, String hint, int resId) {
        this.timeMillis = timeMillis;
        this.title = title;
        this.hint = hint;
        this.resId = resId;
    }

    /**
     * The timing with this timeMillis, or FOREVER for any other value.
     */
    public static Timing getTiming(long timeMillis) {
        // Linear scan in declaration order: 900000 (15 × 60 × 1000) returns FIFTEEN_MINUTES, while
        // 600000 matches no constant and falls through to FOREVER.
        for (Timing timing : values()) {
            if (timing.timeMillis == timeMillis) {
                return timing;
            }
        }
        return FOREVER;
    }
}
