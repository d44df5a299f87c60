/*
 * Lazily created singleton over one private SharedPreferences file holding the menu and its update
 * time; MenuResponseListener writes both through commitMenu, and getUpdateTime reads the time
 * back, 0 until the first write.
 */
package com.norvania.gamealarm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings over one SharedPreferences file. init must run before any other call.
 */
public class PreferenceStore {

    private static final String PREFERENCES_NAME = "PREFERENCES_NAME_STORE";
    private static final String KEY_UPDATE_TIME = "KEY_UPDATE_TIME";
    private static final String KEY_MENU = "KEY_MENU";

    private static PreferenceStore mInstance;

    private SharedPreferences mPreferences;

    /**
     * Synchronized so two threads cannot each create an instance; mPreferences stays null until
     * init runs, so any read or write before then throws NullPointerException.
     */
    public synchronized static PreferenceStore getInstance() {
        if (mInstance == null) {
            mInstance = new PreferenceStore();
        }
        return mInstance;
    }

    public void init(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The menu update time of the last reply, 0 before the first one.
     */
    public long getUpdateTime() {
        return mPreferences.getLong(KEY_UPDATE_TIME, 0);
    }

    /**
     * Stores the reply's update time, and its menu when it sent one.
     */
    public boolean commitMenu(long updateTime, String menu) {
        // Both keys go into one editor, so the time and the menu are written together; commit
        // blocks until the write finishes and reports whether it succeeded.
        SharedPreferences.Editor editor = mPreferences.edit().putLong(KEY_UPDATE_TIME, updateTime);
        if (menu != null) {
            editor.putString(KEY_MENU, menu);
        }
        return editor.commit();
    }
}
