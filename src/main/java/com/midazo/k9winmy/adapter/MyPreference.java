package com.midazo.k9winmy.adapter;

import android.content.Context;
import android.content.SharedPreferences;

// the chosen language: its key (loginCount) and the login spinner's position (loginIndex)
public class MyPreference {
    private static final String PREFERENCE_NAME = "my_preference";
    private final SharedPreferences preference;

    public MyPreference(Context context) {
        preference = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public String getLoginCount() {
        return preference.getString("loginCount", "ma");
    }

    public void setLoginCount(String key) {
        preference.edit().putString("loginCount", key).apply();
    }

    public int getLoginIndex() {
        return preference.getInt("loginIndex", 0);
    }

    public void setLoginIndex(int index) {
        preference.edit().putInt("loginIndex", index).apply();
    }
}
