/*
 * Callback contract for a single express ad that succeeds, fails, or closes its view.
 */
package com.ij.gdt;

import android.view.View;

import com.qq.e.comm.util.AdError;

public interface ADNativeExpressListener {
  void onSuccess();

  void onError(AdError adError);

  void onClose(View view);
}
