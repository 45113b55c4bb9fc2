/*
 * Stand-in for the GDT ad SDK's com.qq.e.ads.interstitial.InterstitialAD: the first non-video ad of
 * com.qq.e.stub.AdInventory, shown as a view (its title, and a close control with tag "close") on the activity's
 * content; every report comes later on the main looper. Exposures and clicks are recorded on the inventory ad.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.stub.AdInventory;

import java.util.List;

public class InterstitialAD {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Activity activity;
  private final String appId;
  private final String posId;
  private AbstractInterstitialADListener listener;
  private AdInventory.Ad ad;
  private FrameLayout view;

  public InterstitialAD(Activity activity, String appId, String posId) {
    this.activity = activity;
    this.appId = appId;
    this.posId = posId;
  }

  public void setADListener(AbstractInterstitialADListener listener) {
    this.listener = listener;
  }

  /** Answers later: onADReceive, or onNoAD. */
  public void loadAD() {
    handler.post(() -> {
      List<AdInventory.Ad> got = AdInventory.serve(appId, posId, 1, false);
      if (got.isEmpty()) {
        listener.onNoAD(AdInventory.noAd(appId, posId));
        return;
      }
      ad = got.get(0);
      listener.onADReceive();
    });
  }

  public void show() {
    show(activity);
  }

  /** Puts a received ad on the activity's content (onADOpened, onADExposure); nothing when not received or shown. */
  public void show(Activity on) {
    if (ad == null || view != null) {
      return;
    }
    final AdInventory.Ad shown = ad;
    view = new FrameLayout(on);
    TextView title = new TextView(on);
    title.setText(shown.title);
    view.addView(title);
    TextView close = new TextView(on);
    close.setText("×");
    close.setTag("close");
    close.setOnClickListener(v -> closePopupWindow());
    view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    view.setOnClickListener(v -> {
      shown.clicks++;
      handler.post(() -> listener.onADClicked());
    });
    on.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    handler.post(() -> {
      listener.onADOpened();
      shown.exposures++;
      listener.onADExposure();
    });
  }

  public void showAsPopupWindow() {
    show(activity);
  }

  public void showAsPopupWindow(Activity on) {
    show(on);
  }

  /** Takes the shown view off (onADClosed). */
  public void closePopupWindow() {
    if (view == null) {
      return;
    }
    ((ViewGroup) view.getParent()).removeView(view);
    view = null;
    handler.post(() -> listener.onADClosed());
  }

  /** No report follows. */
  public void destroy() {
    handler.removeCallbacksAndMessages(null);
  }
}
