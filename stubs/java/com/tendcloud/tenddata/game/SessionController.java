// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.SessionController: a session starts on
// resume, goes on when resumed within 5 minutes of the pause, and is closed by endSession().
package com.tendcloud.tenddata.game;

import android.os.SystemClock;

import java.util.UUID;

public class SessionController {

    private static final long TIMEOUT_MILLIS = 5 * 60 * 1000L;
    public static volatile Object currentSession;
    private static long startTime;
    private static long pauseTime;

    static synchronized void onResume() {
        long now = SystemClock.elapsedRealtime();
        if (currentSession != null && pauseTime != 0 && now - pauseTime > TIMEOUT_MILLIS) {
            endSession();
        }
        if (currentSession == null) {
            currentSession = UUID.randomUUID().toString();
            startTime = now;
            EventDispatcher.dispatch("session start " + currentSession);
        }
        pauseTime = 0;
    }

    static synchronized void onPause() {
        pauseTime = SystemClock.elapsedRealtime();
    }

    public static synchronized void endSession() {
        if (currentSession == null) {
            return;
        }
        long end = pauseTime != 0 ? pauseTime : SystemClock.elapsedRealtime();
        EventDispatcher.dispatch("session end " + currentSession + " " + (end - startTime) / 1000 + "s");
        currentSession = null;
    }
}
