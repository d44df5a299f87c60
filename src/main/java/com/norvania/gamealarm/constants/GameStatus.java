/*
 * Three tournament stages, each pairing a title string resource with a cut-off time in
 * milliseconds; OVER reuses CLOSING's title and time and differs from it only as a separate
 * constant.
 */
package com.norvania.gamealarm.constants;

import com.norvania.gamealarm.R;

/**
 * Where the tournament stands. time is the cut-off that ends the status: the opening match, then
 * the final (UTC milliseconds).
 */
public enum GameStatus {
    OPENING(R.string.opening_ceremony, 1402603200000L),
    CLOSING(R.string.closing_ceremony, 1405278000000L),
    OVER(R.string.closing_ceremony, 1405278000000L);

    public final int titleResId;
    public final long time;

    GameStatus(int titleResId, long time) {
        this.titleResId = titleResId;
        this.time = time;
    }
}
