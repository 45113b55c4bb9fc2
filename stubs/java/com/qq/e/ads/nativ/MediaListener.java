/* Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.MediaListener. */
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

public interface MediaListener {
  void onVideoReady(long videoDuration);

  void onVideoStart();

  void onVideoPause();

  void onVideoComplete();

  void onVideoError(AdError error);

  void onReplayButtonClicked();

  void onADButtonClicked();

  void onFullScreenChanged(boolean inFullScreen);
}
