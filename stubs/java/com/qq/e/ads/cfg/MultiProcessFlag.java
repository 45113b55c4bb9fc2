/* Stand-in for the GDT ad SDK's com.qq.e.ads.cfg.MultiProcessFlag. */
package com.qq.e.ads.cfg;

public class MultiProcessFlag {
  private static boolean multiProcess;

  public static void setMultiProcess(boolean enabled) {
    multiProcess = enabled;
  }

  public static boolean isMultiProcess() {
    return multiProcess;
  }
}
