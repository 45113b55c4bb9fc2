// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.TDGAAccount: this device's anonymous account.
package com.tendcloud.tenddata;

import android.content.Context;

import com.tendcloud.tenddata.game.DeviceIdProvider;

public class TDGAAccount {

    public static TDGAAccount account;
    private final String accountId;

    private TDGAAccount(String accountId) {
        this.accountId = accountId;
    }

    public static TDGAAccount initInstance(Context context) {
        return new TDGAAccount(DeviceIdProvider.getDeviceId(context));
    }

    @Override
    public String toString() {
        return accountId;
    }
}
