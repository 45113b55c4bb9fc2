// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.DeviceIdProvider: a UUID made once and kept.
package com.tendcloud.tenddata.game;

import android.content.Context;

import java.util.UUID;

public class DeviceIdProvider {

    public static synchronized String getDeviceId(Context context) {
        String id = PreferenceStore.getString(context, "td_device", "deviceId", "");
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            PreferenceStore.putString(context, "td_device", "deviceId", id);
        }
        return id;
    }
}
