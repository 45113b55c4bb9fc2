// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.PreferenceStore: SharedPreferences strings.
package com.tendcloud.tenddata.game;

import android.content.Context;

public class PreferenceStore {

    public static String getString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
