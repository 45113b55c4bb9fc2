/*
 * Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeADDataRef: one served inventory ad (the stand-in
 * serves no app-download ads). Exposures and clicks are recorded on the inventory ad.
 */
package com.qq.e.ads.nativ;

import android.view.View;

import com.qq.e.stub.AdInventory;

public class NativeADDataRef extends ServedAdData {
  NativeADDataRef(AdInventory.Ad ad) {
    super(ad);
  }

  public void onExposured(View view) {
    ad.exposures++;
  }

  public void onClicked(View view) {
    ad.clicks++;
  }
}
