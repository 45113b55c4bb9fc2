/*
 * Stand-in for the GDT ad SDK's com.qq.e.ads.rewardvideo.RewardVideoAD: the first video ad (pattern 2) of
 * com.qq.e.stub.AdInventory, "played" for its videoMillis; every report comes later on the main looper.
 * Exposures are recorded on the inventory ad.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qq.e.stub.AdInventory;

import java.util.List;

public class RewardVideoAD {
  private static final long EXPIRE_MILLIS = 30 * 60 * 1000;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final String appId;
  private final String posId;
  private final RewardVideoADListener listener;
  private AdInventory.Ad ad;
  private long loadedAt;
  private boolean shown;

  public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
    this.appId = appId;
    this.posId = posId;
    this.listener = listener;
  }

  /** Answers later: onADLoad and onVideoCached, or onError. */
  public void loadAD() {
    handler.post(() -> {
      List<AdInventory.Ad> got = AdInventory.serve(appId, posId, 1, true);
      if (got.isEmpty()) {
        listener.onError(AdInventory.noAd(appId, posId));
        return;
      }
      ad = got.get(0);
      loadedAt = SystemClock.elapsedRealtime();
      shown = false;
      listener.onADLoad();
      listener.onVideoCached();
    });
  }

  /** Shows a loaded ad once: onADShow, onADExpose, and after the video onReward, onVideoComplete, onADClose. */
  public void showAD() {
    if (ad == null || shown) {
      return;
    }
    shown = true;
    final AdInventory.Ad played = ad;
    handler.post(() -> {
      listener.onADShow();
      played.exposures++;
      listener.onADExpose();
    });
    handler.postDelayed(() -> {
      listener.onReward();
      listener.onVideoComplete();
      listener.onADClose();
    }, played.videoMillis);
  }

  public boolean hasShown() {
    return shown;
  }

  /** Load time (SystemClock.elapsedRealtime()) + 30 min. */
  public long getExpireTimestamp() {
    return loadedAt + EXPIRE_MILLIS;
  }
}
