/*
 * Callback contract for loading a list of native ad data items, or failing with an AdError.
 */
package com.ij.gdt;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

public interface ADNativeCustomListListener {
  void onLoaded(List<NativeADDataRef> ad);

  void onError(AdError adError);
}
