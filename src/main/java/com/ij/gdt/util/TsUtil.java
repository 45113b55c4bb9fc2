/*
 * Formats a native ad's app flag and app status as "isAPP:<flag>,APPStatus:<status>" for either
 * native ad data type.
 */
package com.ij.gdt.util;

import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeMediaADData;

public class TsUtil {
  public static String getNativeADSts(NativeADDataRef ad) {
    return "isAPP:" + ad.isAPP() + ",APPStatus:" + ad.getAPPStatus();
  }

  public static String getNativeADSts(NativeMediaADData ad) {
    return "isAPP:" + ad.isAPP() + ",APPStatus:" + ad.getAPPStatus();
  }
}
