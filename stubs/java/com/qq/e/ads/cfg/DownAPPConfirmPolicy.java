/* Stand-in for the GDT ad SDK's com.qq.e.ads.cfg.DownAPPConfirmPolicy (the stand-in serves no app downloads). */
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
  Default
}
