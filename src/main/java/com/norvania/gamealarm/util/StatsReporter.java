/*
 * Starts the analytics agent with the application context rather than whatever context the caller
 * passes.
 */
package com.norvania.gamealarm.util;

import android.content.Context;

import com.tendcloud.tenddata.TCAgent;

/**
 * The app's usage statistics, handed on to the analytics agent.
 */
public class StatsReporter {

    public static void init(Context context) {
        TCAgent.init(context.getApplicationContext());
    }
}
