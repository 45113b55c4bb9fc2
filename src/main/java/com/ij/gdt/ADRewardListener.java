/*
 * Callback contract for a rewarded ad: success, error, reward granted, and close.
 */
package com.ij.gdt;

import com.qq.e.comm.util.AdError;

public interface ADRewardListener {
  void onSuccess();

  void onError(AdError adError);

  void onReward();

  void onClose();
}
