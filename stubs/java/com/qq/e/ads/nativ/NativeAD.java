/* Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeAD: native ads from com.qq.e.stub.AdInventory. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;
import com.qq.e.stub.AdInventory;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final String appId;
  private final String posId;
  private final NativeAdListener listener;

  public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
    this.appId = appId;
    this.posId = posId;
    this.listener = listener;
  }

  /** Answers later: up to count ads, or onNoAD. */
  public void loadAD(final int count) {
    // Ads come from the static AdInventory here, not from Tencent's ad server as in the real SDK;
    // this stub never calls onADStatusChanged or onADError.
    handler.post(() -> {
      List<AdInventory.Ad> got = AdInventory.serve(appId, posId, count, null);
      if (got.isEmpty()) {
        listener.onNoAD(AdInventory.noAd(appId, posId));
        return;
      }
      List<NativeADDataRef> ads = new ArrayList<>();
      for (AdInventory.Ad ad : got) {
        ads.add(new NativeADDataRef(ad));
      }
      listener.onADLoaded(ads);
    });
  }

  public interface NativeAdListener {
    void onADLoaded(List<NativeADDataRef> ads);

    void onNoAD(AdError error);

    void onADStatusChanged(NativeADDataRef ad);

    void onADError(NativeADDataRef ad, AdError error);
  }
}
