/* Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.ADSize (-1 full width, -2 auto height); only the width is read. */
package com.qq.e.ads.nativ;

public class ADSize {
  private final int width;

  public ADSize(int width, int height) {
    this.width = width;
  }

  public int getWidth() {
    return width;
  }
}
