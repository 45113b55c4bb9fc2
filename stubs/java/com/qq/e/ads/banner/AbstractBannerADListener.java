/* Stand-in for the GDT ad SDK's com.qq.e.ads.banner.AbstractBannerADListener. */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
  public abstract void onADReceiv();

  public abstract void onNoAD(AdError error);

  public void onADExposure() {
  }

  public void onADClosed() {
  }

  public void onADClicked() {
  }

  public void onADLeftApplication() {
  }

  public void onADOpenOverlay() {
  }

  public void onADCloseOverlay() {
  }
}
