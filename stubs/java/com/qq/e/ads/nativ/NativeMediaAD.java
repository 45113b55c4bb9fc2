/* Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeMediaAD: native media ads from com.qq.e.stub.AdInventory. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.comm.util.AdError;
import com.qq.e.stub.AdInventory;

import java.util.ArrayList;
import java.util.List;

public class NativeMediaAD {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final String appId;
  private final String posId;
  private final NativeMediaADListener listener;

  public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
    this.appId = appId;
    this.posId = posId;
    this.listener = listener;
  }

  /** The stand-in serves no app downloads: nothing to confirm. */
  public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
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
      List<NativeMediaADData> ads = new ArrayList<>();
      for (AdInventory.Ad ad : got) {
        ads.add(new NativeMediaADData(ad, listener));
      }
      listener.onADLoaded(ads);
    });
  }

  public interface NativeMediaADListener {
    void onADLoaded(List<NativeMediaADData> ads);

    void onNoAD(AdError error);

    void onADStatusChanged(NativeMediaADData ad);

    void onADError(NativeMediaADData ad, AdError error);

    void onADVideoLoaded(NativeMediaADData ad);

    void onADExposure(NativeMediaADData ad);

    void onADClicked(NativeMediaADData ad);
  }
}
