/*
 * Common base for the app's activities, adding nothing beyond FragmentActivity.
 */
package com.norvania.gamealarm.base;

import android.support.v4.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {
}
