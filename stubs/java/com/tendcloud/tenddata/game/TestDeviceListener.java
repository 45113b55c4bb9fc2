// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.TestDeviceListener: answers TalkingData's
// test-device service, which this host never reaches.
package com.tendcloud.tenddata.game;

public class TestDeviceListener {
}
