// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.TestDeviceRegistry: TalkingData's test-device
// service, which this host never reaches.
package com.tendcloud.tenddata.game;

import android.content.Context;

public class TestDeviceRegistry {

    private static TestDeviceRegistry instance;

    public static synchronized TestDeviceRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new TestDeviceRegistry();
        }
        return instance;
    }

    public void registerTestDeviceListener(TestDeviceListener listener) {
    }
}
