// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.ContextHolder: keeps the application context.
package com.tendcloud.tenddata.game;

import android.content.Context;

public class ContextHolder {

    static Context context;

    public static void init(Context context) {
        ContextHolder.context = context;
    }
}
