// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.PushManager: TalkingData's push service is
// not on this host; starting it only says so in the log.
package com.tendcloud.tenddata.game;

import android.content.Context;

public class PushManager {

    public static String sdkType;

    public static void startPushService(Context context) {
        SdkLog.info("PushManager.startPushService# no push service here (" + sdkType + ")");
    }
}
