// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.GameMessages: the messages sent to the collector.
package com.tendcloud.tenddata.game;

import com.tendcloud.tenddata.TDGAAccount;

import java.util.Map;

public class GameMessages {

    public static class CustomEvent {
        private final Object session;
        private final TDGAAccount account;
        private final String eventId;
        private final Map kv;

        public CustomEvent(Object session, TDGAAccount account, String eventId, Map kv) {
            this.session = session;
            this.account = account;
            this.eventId = eventId;
            this.kv = kv;
        }

        @Override
        public String toString() {
            return "event " + eventId + " " + kv + " session=" + session + " account=" + account;
        }
    }
}
