/*
 * Exercises Request and HttpCallback against the shared StubServer. A synchronous GET must
 * url-encode its params into the query and return a Response with the answer's fields, and failed
 * async calls must reach onError with an IOException. getAsync keeps the outcome in the shared
 * result field, so a caller must reset it to null between calls.
 */
package com.ij.gdt.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
  private StubServer server;
  private Object result;

  @Before
  public void setUp() throws Exception {
    server = StubServer.get();
  }

  /**
   * Polls at most 250 × 20 ms = 5 s, idling the main looper so a callback posted there can run;
   * returns null if none arrives.
   */
  private Object getAsync(String url) throws InterruptedException {
    Request.newRequest(new Request.Builder().url(url).method(HttpMethod.GET), new HttpCallback() {
      @Override
      public void onComplete(Response response) {
        result = response;
      }

      @Override
      public void onError(Throwable throwable) {
        result = throwable;
      }
    }).executeAsync();
    for (int i = 0; i < 250 && result == null; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return result;
  }

  /** GET params go url-encoded into the query; the Response carries the answer's fields. */
  @Test
  public void getSendsEncodedParams() throws Exception {
    // The stub serves a medium code from a file named after it, so the raw code with its space, &
    // and = must come back decoded; put(null) removes the file again afterwards.
    server.put("api/medium/a b&c=d.json", "{\"Enabled\":false}");
    Response r = Request.newRequest(new Request.Builder().url(server.baseUrl() + "api/Medium")
        .method(HttpMethod.GET).headers("Accept", "application/json").params("MediumCode", "a b&c=d")).execute();
    server.put("api/medium/a b&c=d.json", null);
    assertEquals(200, r.getCode());
    assertEquals("OK", r.getMessage());
    assertEquals("GET", r.getMethod());
    assertEquals("text/plain; charset=UTF-8", r.getContentType());
    // {"Enabled":false} is 17 characters.
    assertEquals(17, r.getContentLength());
    assertEquals("{\"Enabled\":false}", r.getBody());
  }

  /** A non-2xx answer or an unreachable server: execute() throws, and HttpAsyncTask hands the IOException to onError. */
  @Test
  public void failedCallsReachOnError() throws Exception {
    // NOSUCH has no file, so the stub answers non-2xx.
    assertTrue(getAsync(server.baseUrl() + "api/Medium?MediumCode=NOSUCH") instanceof IOException);
    // The polling loop stops only while result is null, so the previous outcome must be cleared.
    result = null;
    int port;
    // Binds a free port and closes it at once, leaving a port with no listener, so the connection
    // fails.
    try (ServerSocket socket = new ServerSocket(0)) {
      port = socket.getLocalPort();
    }
    assertTrue(getAsync("http://127.0.0.1:" + port + "/") instanceof IOException);
  }
}
