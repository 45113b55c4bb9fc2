// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.ActivityManagerProxy: the pre-API-14
// activity-manager hook, a path this host (API 35) never reaches.
package com.tendcloud.tenddata.game;

public class ActivityManagerProxy {
}
