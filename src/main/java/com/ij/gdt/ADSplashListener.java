/*
 * Callback contract for a splash ad: error, success, dismissal, click, and countdown ticks.
 */
package com.ij.gdt;

import com.qq.e.comm.util.AdError;

public interface ADSplashListener {
  void onError(AdError adError);

  void onSuccess();

  void onDismissed();

  void onClicked();

  void onTick(long millisUntilFinished);
}
