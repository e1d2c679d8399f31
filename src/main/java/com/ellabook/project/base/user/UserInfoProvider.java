/*
 * Reads user settings from the "user" preferences file through the application context. These are
 * the stored level, which is empty when unset, and one-time flags keyed by name.
 */
package com.ellabook.project.base.user;

import android.content.SharedPreferences;

import com.ellabook.project.base.ApplicationHolder;

public class UserInfoProvider {
    private static SharedPreferences prefs() {
        return ApplicationHolder.getContext().getSharedPreferences("user", 0);
    }

    public static String getUserLevel() {
        return prefs().getString("level", "");
    }

    public static boolean isGuideAvailable(String key, boolean markShown) {
        // A key stays available until it is marked. With markShown true, the first call returns
        // true and every later call returns false.
        boolean available = !prefs().getBoolean(key, false);
        if (available && markShown) {
            prefs().edit().putBoolean(key, true).apply();
        }
        return available;
    }
}
