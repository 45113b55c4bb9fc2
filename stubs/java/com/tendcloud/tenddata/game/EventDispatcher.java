// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.EventDispatcher. TalkingData's collector can't
// be had: the session and event records are kept in order in `records` instead, from start() until stop().
package com.tendcloud.tenddata.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EventDispatcher {

    public static final List<String> records = Collections.synchronizedList(new ArrayList<String>());
    private static volatile boolean running;

    public static void start() {
        records.clear();
        running = true;
    }

    public static void stop() {
        running = false;
    }

    static void dispatch(Object record) {
        if (running) {
            records.add(String.valueOf(record));
        }
    }
}
