/*
 * Callback contract for an ad that can load, fail with an AdError, or be closed.
 */
package com.ij.gdt;

import com.qq.e.comm.util.AdError;

public interface ADListener {
  void onSuccess();

  void onError(AdError adError);

  void onClose();
}
