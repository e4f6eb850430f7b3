/*
 * Reads and writes a single saved name in the default shared preferences, with both methods using
 * the same key.
 */
package com.galdevan.loyalitycard.chat.helper;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefsUtils {
    /**
     * Returns an empty string when no name has been saved yet.
     */
    public static String getName(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("prefs__name", "");
    }

    /**
     * Uses commit, which writes synchronously before returning.
     */
    public static void setName(final Context context, final String name) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putString("prefs__name", name)
                .commit();
    }
}
