/*
 * Holds a NativeMediaADData together with an ADRewardListener in two public fields.
 */
package com.ij.gdt.util;

import com.ij.gdt.ADRewardListener;
import com.qq.e.ads.nativ.NativeMediaADData;

public class RewardNativeWrap {
  public NativeMediaADData adData;
  public ADRewardListener listener;
}
