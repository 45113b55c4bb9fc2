// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.AppInfoCollector: it gathers app details
// for TalkingData's collector, which is not here, so there is nothing to gather.
package com.tendcloud.tenddata.game;

import android.content.Context;

public class AppInfoCollector {

    public static void collect(Context context) {
    }
}
