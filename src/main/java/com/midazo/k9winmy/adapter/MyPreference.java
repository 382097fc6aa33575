/*
 * Keeps the language choice in the private my_preference file; the getters fall back to defaults
 * until something has been saved.
 */
package com.midazo.k9winmy.adapter;

import android.content.Context;
import android.content.SharedPreferences;

// the chosen language: its key and the login spinner's position, stored as loginCount and loginIndex
public class MyPreference {
    private static final String PREFERENCE_NAME = "my_preference";
    private final SharedPreferences preference;

    public MyPreference(Context context) {
        preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getLanguage() {
        // With no saved key the language is "ma", which MainActivityTest sees as lang=ma in the
        // portal URL.
        return preference.getString("loginCount", "ma");
    }

    public void setLanguage(String key) {
        // apply writes to disk in the background, but later getters on the same file see the new
        // value at once.
        preference.edit().putString("loginCount", key).apply();
    }

    public int getLanguageIndex() {
        return preference.getInt("loginIndex", 0);
    }

    public void setLanguageIndex(int index) {
        preference.edit().putInt("loginIndex", index).apply();
    }
}
