/*
 * Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeExpressADView: shows its ad's title, with a close
 * control (tag "close"); its reports come later on the main looper. Exposures and clicks are recorded on the
 * inventory ad.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.pi.AdData;
import com.qq.e.stub.AdInventory;

public class NativeExpressADView extends FrameLayout {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final AdInventory.Ad ad;
  private final NativeExpressAD.NativeExpressADListener listener;

  NativeExpressADView(Context context, AdInventory.Ad ad, NativeExpressAD.NativeExpressADListener listener) {
    super(context);
    this.ad = ad;
    this.listener = listener;
    TextView title = new TextView(context);
    title.setText(ad.title);
    addView(title);
    TextView close = new TextView(context);
    close.setText("×");
    close.setTag("close");
    close.setOnClickListener(v -> handler.post(() -> listener.onADClosed(this)));
    addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    setOnClickListener(v -> {
      ad.clicks++;
      handler.post(() -> listener.onADClicked(this));
    });
  }

  /** Reports onRenderSuccess, then onADExposure, later. */
  public void render() {
    handler.post(() -> {
      listener.onRenderSuccess(this);
      ad.exposures++;
      listener.onADExposure(this);
    });
  }

  /** No report follows. */
  public void destroy() {
    handler.removeCallbacksAndMessages(null);
  }

  /** The view takes the size of its layout params. */
  public void setAdSize(ADSize size) {
  }

  /** The stand-in's express ads play no video. */
  public void setMediaListener(NativeExpressMediaListener listener) {
  }

  public AdData getBoundData() {
    return () -> ad.patternType;
  }
}
