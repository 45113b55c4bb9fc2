/* Stand-in for the GDT ad SDK's com.qq.e.ads.banner.ADSize. */
package com.qq.e.ads.banner;

public enum ADSize {
  BANNER
}
