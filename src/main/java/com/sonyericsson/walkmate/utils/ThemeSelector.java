/*
 * Applies R.style.Walkmate_DefaultTheme, the same theme for every activity, through
 * Activity.setTheme.
 */
package com.sonyericsson.walkmate.utils;

import android.app.Activity;

import com.sonyericsson.walkmate.activity.R;

/**
 * Applies the application's theme to an activity.
 */
public class ThemeSelector {

    /**
     * Must be called before the content view is set.
     */
    public static void setTheme(Activity activity) {
        activity.setTheme(R.style.Walkmate_DefaultTheme);
    }
}
