/*
 * Stand-in for the GDT ad SDK's com.qq.e.ads.cfg.VideoOption. The stand-in's express ads play no video,
 * so the options are taken and have no effect.
 */
package com.qq.e.ads.cfg;

public class VideoOption {
  private VideoOption() {
  }

  public static class Builder {
    public Builder setAutoPlayPolicy(int policy) {
      return this;
    }

    public Builder setAutoPlayMuted(boolean muted) {
      return this;
    }

    public VideoOption build() {
      return new VideoOption();
    }
  }
}
