/*
 * Callback contract for loading a list of native media ad data items, or failing with an AdError.
 */
package com.ij.gdt;

import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.util.AdError;

import java.util.List;

public interface ADNativeMediaListListener {
  void onLoaded(List<NativeMediaADData> ad);

  void onError(AdError adError);
}
