package com.ij.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ij.gdt.net.ApiService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Tests how ADShow.init fetches a medium from the stub server and keeps its app id and positions
 * in the default SharedPreferences.
 */
@RunWith(RobolectricTestRunner.class)
public class ADShowConfigTest {
  private StubServer server;
  private Context app;
  private SharedPreferences prefs;

  @Before
  public void setUp() throws Exception {
    server = StubServer.get();
    app = RuntimeEnvironment.getApplication();
    prefs = PreferenceManager.getDefaultSharedPreferences(app);
  }

  /**
   * init's results arrive through the main looper, so each init is followed by this.
   */
  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A1: init(context) reads gdt_m_c (FXBZ2019) from the assets and stores its app id and positions. */
  @Test
  public void initFromAssetsStoresTheMediumsPositions() {
    ADShow.init(app);
    idle();
    assertEquals("1108000001", prefs.getString("APPID", null));
    assertEquals("pos-banner", prefs.getString("BannerPosID", null));
    // A position's code is itself a key, holding that position's own value.
    assertEquals("100", prefs.getString("pos-banner", null));
    assertEquals("pos-reward", prefs.getString("RewardPosID", null));
  }

  /** A1: init(code, context) stores an enabled medium's positions; a disabled medium clears them. */
  @Test
  public void disabledMediumClearsThePositions() {
    ADShow.init("FXBZ2019", app);
    idle();
    assertEquals("pos-splash", prefs.getString("SplashPosID", null));
    ADShow.init("FXBZOFF", app);
    idle();
    assertFalse(prefs.contains("SplashPosID"));
    assertFalse(prefs.contains("APPID"));
  }

  /** A1, A3: a new position list without type 7 drops the old portrait interstitial id, which would be preferred. */
  @Test
  public void newPositionListDropsTheOldPortraitInterstitial() {
    ADShow.init("FXBZ2019", app);
    idle();
    assertEquals("pos-interstitial-portrait", prefs.getString("InterPortraitPosID", null));
    // A medium with a single position of type 1, stored as InterteristalPosID.
    server.put("api/medium/INTERONLY.json", "{\"Enabled\":true,\"AppID\":\"1108000009\",\"Positions\":"
        + "[{\"PositionType\":1,\"IsLoad\":1,\"PositionCode\":\"p1\",\"Id\":\"91\"}]}");
    ADShow.init("INTERONLY", app);
    idle();
    assertEquals("p1", prefs.getString("InterteristalPosID", null));
    // A stale InterPortraitPosID would be preferred over the new interstitial, so it must be
    // removed.
    assertFalse(prefs.contains("InterPortraitPosID"));
  }

  /** A1: the older copy ADShow2 clears the portrait interstitial too when the medium is disabled. */
  @Test
  public void olderCopyDisabledMediumClearsThePortraitInterstitial() {
    ADShow2.init("FXBZ2019", app);
    idle();
    assertEquals("pos-interstitial-portrait", prefs.getString("InterPortraitPosID", null));
    ADShow2.init("FXBZOFF", app);
    idle();
    assertFalse(prefs.contains("InterPortraitPosID"));
  }

  /** A1: a server that takes 8 s to answer holds the main thread about 5 s, in ADShow and in ADShow2; nothing is stored. */
  @Test
  public void slowServerHoldsTheMainThreadAtMostFiveSeconds() throws Exception {
    // ApiService is a singleton, so its baseUrl is pointed at the slow socket by reflection and
    // restored in finally.
    Field base = ApiService.class.getDeclaredField("baseUrl");
    base.setAccessible(true);
    List<Socket> held = new CopyOnWriteArrayList<>();
    ScheduledExecutorService closer = Executors.newSingleThreadScheduledExecutor();
    // This loopback server accepts connections but never answers. Each connection is closed only
    // after 8 s.
    try (ServerSocket slow = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
      Thread holder = new Thread(() -> {
        try {
          while (true) {
            Socket s = slow.accept();
            held.add(s);
            closer.schedule(() -> {
              s.close();
              return null;
            }, 8, TimeUnit.SECONDS);
          }
        } catch (IOException e) {
          // the server socket is closed: the test is over
        }
      });
      // A daemon thread does not keep the JVM alive. The accept loop ends when the server socket
      // closes.
      holder.setDaemon(true);
      holder.start();
      base.set(ApiService.getInstance(), "http://127.0.0.1:" + slow.getLocalPort() + "/api/");
      long start = System.currentTimeMillis();
      ADShow.init("FXBZ2019", app);
      idle();
      long adShow = System.currentTimeMillis() - start;
      ADShow2.init("FXBZ2019", app);
      idle();
      // Subtracting the first duration leaves only ADShow2's own time.
      long adShow2 = System.currentTimeMillis() - start - adShow;
      // Between 5 and 7 s: init waits about 5 s, not the server's 8 s.
      assertTrue(adShow + " ms", adShow >= 5000 && adShow < 7000);
      assertTrue(adShow2 + " ms", adShow2 >= 5000 && adShow2 < 7000);
      // A fetch that timed out stores nothing.
      assertFalse(prefs.contains("APPID"));
    } finally {
      // Restored for the tests that follow, which share the singleton.
      base.set(ApiService.getInstance(), server.baseUrl() + "api/");
      closer.shutdownNow();
      for (Socket s : held) {
        s.close();
      }
    }
  }

  /** A1: the server answers 404 for an unknown medium: nothing stored or cleared; the Device post still goes. */
  @Test
  public void serverErrorStoresNothing() throws Exception {
    // commit() writes synchronously, so the old value is present before init runs.
    prefs.edit().putString("BannerPosID", "old").commit();
    ADShow.init("NOSUCH", app);
    idle();
    assertEquals("old", prefs.getString("BannerPosID", null));
    assertFalse(prefs.contains("APPID"));
    List<String> device = server.received("Device");
    String body = null;
    // The Device post is asynchronous. This polls for up to 250 × 20 ms = 5 s, running the looper
    // each time.
    for (int i = 0; i < 250 && body == null; i++) {
      Thread.sleep(20);
      idle();
      for (String b : device) {
        body = b.contains("\"MediumCode\":\"NOSUCH\"") ? b : body;
      }
    }
    assertTrue(body, body.contains("\"Package\":\"com.qyg.fangxuebiezou\""));
  }

  /** A1: without gdt_m_c (these assets have no gdtucfg) nothing is fetched. */
  @Test
  public void noMediumCodeFetchesNothing() {
    // The system's assets have no gdtucfg, so no medium code can be read.
    ADShow.init(new ContextWrapper(app) {
      @Override
      public AssetManager getAssets() {
        return Resources.getSystem().getAssets();
      }
    });
    idle();
    assertEquals("", ADShow.MediumCode);
    assertFalse(prefs.contains("APPID"));
  }

  /** A15: the multi-process flag is kept. */
  @Test
  public void multiProcessFlagIsKept() {
    ADShow.setMultiProcess(true);
    assertTrue(ADShow.isMultiProcess());
    ADShow.setMultiProcess(false);
    assertFalse(ADShow.isMultiProcess());
  }
}
