/* Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeExpressAD: express ad views of com.qq.e.stub.AdInventory ads. */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.util.AdError;
import com.qq.e.stub.AdInventory;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Context context;
  private final String appId;
  private final String posId;
  private final NativeExpressADListener listener;

  public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
    this.context = context;
    this.appId = appId;
    this.posId = posId;
    this.listener = listener;
  }

  /** The stand-in's express ads play no video: the options have no effect. */
  public void setVideoOption(VideoOption option) {
  }

  /** The stand-in serves no app downloads: nothing to confirm. */
  public void setDownAPPConfirmPolicy(DownAPPConfirmPolicy policy) {
  }

  /** Answers later: up to count views, or onNoAD. */
  public void loadAD(final int count) {
    handler.post(() -> {
      List<AdInventory.Ad> got = AdInventory.serve(appId, posId, count, null);
      if (got.isEmpty()) {
        listener.onNoAD(AdInventory.noAd(appId, posId));
        return;
      }
      List<NativeExpressADView> views = new ArrayList<>();
      for (AdInventory.Ad ad : got) {
        views.add(new NativeExpressADView(context, ad, listener));
      }
      listener.onADLoaded(views);
    });
  }

  public interface NativeExpressADListener {
    void onADLoaded(List<NativeExpressADView> views);

    void onRenderSuccess(NativeExpressADView view);

    void onRenderFail(NativeExpressADView view);

    void onADExposure(NativeExpressADView view);

    void onADClicked(NativeExpressADView view);

    void onADClosed(NativeExpressADView view);

    void onADLeftApplication(NativeExpressADView view);

    void onADOpenOverlay(NativeExpressADView view);

    void onADCloseOverlay(NativeExpressADView view);

    void onNoAD(AdError error);
  }
}
