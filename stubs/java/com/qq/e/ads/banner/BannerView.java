/*
 * Stand-in for the GDT ad SDK's com.qq.e.ads.banner.BannerView: shows the title of the first non-video ad of
 * com.qq.e.stub.AdInventory, with a close control (tag "close", shown by setShowClose(true)); every report
 * comes later on the main looper. Exposures and clicks are recorded on the inventory ad.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.stub.AdInventory;

import java.util.List;

public class BannerView extends FrameLayout {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final String appId;
  private final String posId;
  private final TextView title;
  private final TextView close;
  private AbstractBannerADListener listener;
  private AdInventory.Ad ad;
  private int refreshSeconds;
  private final Runnable reload = this::loadAD;

  public BannerView(Activity activity, ADSize size, String appId, String posId) {
    super(activity);
    this.appId = appId;
    this.posId = posId;
    title = new TextView(activity);
    close = new TextView(activity);
    close.setText("×");
    close.setTag("close");
    close.setVisibility(GONE);
    close.setOnClickListener(v -> {
      handler.removeCallbacks(reload);
      removeAllViews();
      ad = null;
      handler.post(() -> listener.onADClosed());
    });
    setOnClickListener(v -> {
      if (ad != null) {
        ad.clicks++;
        handler.post(() -> listener.onADClicked());
      }
    });
  }

  /** Reloads every seconds after an ad is shown (0: never). */
  public void setRefresh(int seconds) {
    refreshSeconds = seconds;
    handler.removeCallbacks(reload);
    if (refreshSeconds > 0 && ad != null) {
      handler.postDelayed(reload, refreshSeconds * 1000L);
    }
  }

  public void setShowClose(boolean showClose) {
    close.setVisibility(showClose ? VISIBLE : GONE);
  }

  public void setADListener(AbstractBannerADListener listener) {
    this.listener = listener;
  }

  /** Answers later: the ad shown (onADReceiv, onADExposure), or onNoAD. */
  public void loadAD() {
    handler.removeCallbacks(reload);
    handler.post(() -> {
      List<AdInventory.Ad> got = AdInventory.serve(appId, posId, 1, false);
      if (got.isEmpty()) {
        listener.onNoAD(AdInventory.noAd(appId, posId));
        return;
      }
      ad = got.get(0);
      removeAllViews();
      title.setText(ad.title);
      addView(title);
      addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
      listener.onADReceiv();
      ad.exposures++;
      listener.onADExposure();
      setRefresh(refreshSeconds);
    });
  }

  /** Clears the banner; no report follows. */
  public void destroy() {
    handler.removeCallbacksAndMessages(null);
    removeAllViews();
    ad = null;
  }
}
