package com.ij.gdt;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The error paths of every native kind (A5-A11): no position id, no ad. */
@RunWith(RobolectricTestRunner.class)
public class ADNativeErrorsTest extends NativeAdTestBase {
  /**
   * These listeners record "loaded" or pass errors into the shared events list.
   */
  private final ADNativeCustomListListener customList = new ADNativeCustomListListener() {
    @Override
    public void onLoaded(List<NativeADDataRef> ads) {
      events.add("loaded");
    }

    @Override
    public void onError(AdError error) {
      ADNativeErrorsTest.this.onError(error);
    }
  };
  private final ADNativeMediaListListener mediaList = new ADNativeMediaListListener() {
    @Override
    public void onLoaded(List<NativeMediaADData> ads) {
      events.add("loaded");
    }

    @Override
    public void onError(AdError error) {
      ADNativeErrorsTest.this.onError(error);
    }
  };
  private final ADNativeExpressListListener expressList = new ADNativeExpressListListener() {
    @Override
    public void onLoaded(List<View> ads) {
      events.add("loaded");
    }

    @Override
    public void onError(AdError error) {
      ADNativeErrorsTest.this.onError(error);
    }

    // Closing is not reached on the error paths.
    @Override
    public void onClosed(View view) {
    }
  };

  /** What each native kind reports after it starts and ADShow's 100 ms wait has passed. */
  private Map<String, List<String>> startAll() {
    ADShow show = ADShow.getInstance();
    Map<String, Runnable> starts = new LinkedHashMap<>();
    starts.put("custom", () -> show.addNativeCustom(activity, -1, -2, container, true, true, 1, this));
    starts.put("customList", () -> show.loadNativeCustomList(activity, customList).loadAd(1));
    starts.put("media", () -> show.addNativeMedia(activity, container, true, true, true, 1, this));
    starts.put("mediaList", () -> show.loadNativeMediaList(activity, mediaList).loadAd(1));
    starts.put("paster", () -> show.addNativeMediaPaster(activity, container, true, true, 0, this));
    starts.put("express", () -> show.addNativeExpress(activity, -1, -2, container, true, false, 1, this));
    starts.put("expressList", () -> show.loadNativeExpress(activity, false, expressList).loadAd(1));
    Map<String, List<String>> reported = new LinkedHashMap<>();
    // events is cleared for each kind, so each entry holds only that kind's reports.
    for (Map.Entry<String, Runnable> start : starts.entrySet()) {
      events.clear();
      start.getValue().run();
      // 100 ms covers ADShow's wait before it reports.
      idle(100);
      reported.put(start.getKey(), new ArrayList<>(events));
    }
    return reported;
  }

  /**
   * No position id (the medium FXBZOFF is disabled): each kind reports onError: first its own (-1, unsupported
   * ad type), then the SDK's for the empty ids (4001), although the inventory has an ad.
   */
  @Test
  public void noPositionIdReportsOnError() {
    ad(1);
    // FXBZOFF leaves every position id empty.
    ADShow.init("FXBZOFF", activity);
    idle();
    for (Map.Entry<String, List<String>> got : startAll().entrySet()) {
      // The key is used as the message so a failure names the kind.
      assertEquals(got.getKey(), Arrays.asList("error:-1", "error:4001"), got.getValue());
    }
  }

  /** The media list loads from the native video position: a medium with only that one loads and reports no error. */
  @Test
  public void mediaListNeedsOnlyTheNativeVideoPosition() throws Exception {
    // This medium configures only the native video position.
    medium(4);
    ad(1);
    ADShow.getInstance().loadNativeMediaList(activity, mediaList).loadAd(1);
    idle(100);
    assertEquals(Arrays.asList("loaded"), events);
  }

  /** No ad (empty inventory): each kind reports the SDK's onError (5004) once, and nothing else. */
  @Test
  public void noAdReportsOnError() {
    // No ad() call here, so the inventory is empty for every kind.
    for (Map.Entry<String, List<String>> got : startAll().entrySet()) {
      assertEquals(got.getKey(), Arrays.asList("error:5004"), got.getValue());
    }
  }
}
