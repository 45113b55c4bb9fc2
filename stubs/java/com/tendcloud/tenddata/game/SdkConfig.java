// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.SdkConfig: the SDK's settings.
package com.tendcloud.tenddata.game;

import android.content.Context;

public class SdkConfig {

    public static Context context;
    static String appId;
    static String channelId;

    public static void setGameAnalyticsAppId(String appId) {
        SdkConfig.appId = appId;
    }

    public static void setChannelId(String channelId) {
        SdkConfig.channelId = channelId;
    }
}
