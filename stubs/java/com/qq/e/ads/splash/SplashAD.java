/*
 * Stand-in for the GDT ad SDK's com.qq.e.ads.splash.SplashAD: the first non-video ad of com.qq.e.stub.AdInventory,
 * its title shown in the container for 5 s; every report comes later on the main looper. Exposures and clicks are
 * recorded on the inventory ad.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.stub.AdInventory;

import java.util.List;

public class SplashAD {
  private static final long SHOW_MILLIS = 5000;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final SplashADListener listener;
  private boolean dismissed;

  /**
   * Fetches at once and answers later: onADPresent with the ad in the container, onADExposure, onADTick each second
   * (5000, 4000, ... 1000), then onADDismissed; a click on the skip view dismisses at once. Or onNoAD.
   * The fetch never takes long, so fetchDelay plays no part.
   */
  public SplashAD(final Activity activity, final ViewGroup container, final View skipView, final String appId,
      final String posId, SplashADListener listener, int fetchDelay) {
    this.listener = listener;
    handler.post(() -> {
      List<AdInventory.Ad> got = AdInventory.serve(appId, posId, 1, false);
      if (got.isEmpty()) {
        listener.onNoAD(AdInventory.noAd(appId, posId));
        return;
      }
      final AdInventory.Ad ad = got.get(0);
      TextView view = new TextView(activity);
      view.setText(ad.title);
      view.setOnClickListener(v -> {
        ad.clicks++;
        handler.post(listener::onADClicked);
      });
      container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      if (skipView != null) {
        skipView.setOnClickListener(v -> dismiss());
      }
      listener.onADPresent();
      ad.exposures++;
      listener.onADExposure();
      tick(SHOW_MILLIS);
    });
  }

  private void tick(final long left) {
    if (left <= 0) {
      dismiss();
      return;
    }
    listener.onADTick(left);
    handler.postDelayed(() -> tick(left - 1000), 1000);
  }

  private void dismiss() {
    if (dismissed) {
      return;
    }
    dismissed = true;
    handler.removeCallbacksAndMessages(null);
    handler.post(listener::onADDismissed);
  }
}
