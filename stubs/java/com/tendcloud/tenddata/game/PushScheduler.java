// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.PushScheduler: TalkingData's push service is
// not on this host, so there is nothing to schedule.
package com.tendcloud.tenddata.game;

public class PushScheduler {

    public static void start() {
    }
}
