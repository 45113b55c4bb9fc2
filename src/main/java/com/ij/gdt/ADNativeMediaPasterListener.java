/*
 * Callback contract for a paster media ad: load success or error, close, and the playback start,
 * stop, error and completion events.
 */
package com.ij.gdt;

import com.qq.e.comm.util.AdError;

public interface ADNativeMediaPasterListener {
  void onSuccess();

  void onError(AdError adError);

  void onClose();

  void onPlayStart();

  void onPlayStop();

  void onPlayError(AdError adError);

  void onPlayComplete();
}
