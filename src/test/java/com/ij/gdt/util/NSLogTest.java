/*
 * Checks that NSLog.e posts its tag, message and error to the stub server's Logs endpoint. The
 * report is sent in the background, so the test polls up to 5 s (250 × 20 ms) while idling the
 * main looper.
 */
package com.ij.gdt.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NSLogTest {

  /** A14: NSLog.e reports tag, message and error to the server's /api/Logs. */
  @Test
  public void errorIsReportedToTheServer() throws Exception {
    StubServer server = StubServer.get();
    NSLog.e("NSLogTest", "boom", new IllegalStateException("bad state"));
    JSONObject log = null;
    for (int i = 0; i < 250 && log == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
      for (String b : server.received("Logs")) {
        // Matching on the tag picks this test's report out of any other posted logs.
        log = b.contains("NSLogTest") ? new JSONObject(b) : log;
      }
    }
    assertEquals("boom", log.getString("Message"));
    // Error holds the throwable's toString form: class name, colon, message.
    assertEquals("java.lang.IllegalStateException: bad state", log.getString("Error"));
  }
}
