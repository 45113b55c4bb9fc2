/*
 * Callback contract for a native media ad that succeeds, fails, or closes with a code and its
 * view.
 */
package com.ij.gdt;

import android.view.View;

import com.qq.e.comm.util.AdError;

public interface ADNativeMediaListener {
  void onSuccess();

  void onError(AdError adError);

  void onClose(int errCode, View adView);
}
