/*
 * Stand-in for the GDT ad SDK's com.qq.e.ads.nativ.NativeMediaADData: one served inventory ad (no app-download
 * ads). A video ad (pattern 2) plays on the clock (SystemClock.uptimeMillis) for its videoMillis once bound to a
 * MediaView; every report comes later on the main looper. Exposures and clicks are recorded on the inventory ad.
 */
package com.qq.e.ads.nativ;

import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.stub.AdInventory;

public class NativeMediaADData extends ServedAdData {
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final NativeMediaAD.NativeMediaADListener adListener;
  private MediaListener mediaListener;
  private MediaView mediaView;
  private boolean loadAsked;
  private boolean loaded;
  private boolean playing;
  private boolean paused;
  private long position;
  private long startedAt;
  private final Runnable complete = new Runnable() {
    @Override
    public void run() {
      position = ad.videoMillis;
      playing = false;
      if (mediaListener != null) {
        mediaListener.onVideoComplete();
      }
    }
  };

  NativeMediaADData(AdInventory.Ad ad, NativeMediaAD.NativeMediaADListener adListener) {
    super(ad);
    this.adListener = adListener;
  }

  public void onExposured(View view) {
    ad.exposures++;
    handler.post(() -> adListener.onADExposure(this));
  }

  public void onClicked(View view) {
    ad.clicks++;
    handler.post(() -> adListener.onADClicked(this));
  }

  public boolean isVideoAD() {
    return ad.patternType == AdPatternType.NATIVE_VIDEO;
  }

  public boolean isVideoLoaded() {
    return loaded;
  }

  /** A video ad reports onADVideoLoaded later (once). */
  public void preLoadVideo() {
    if (!isVideoAD() || loadAsked) {
      return;
    }
    loadAsked = true;
    handler.post(() -> {
      loaded = true;
      adListener.onADVideoLoaded(this);
    });
  }

  public void bindView(MediaView view, boolean useDefaultController) {
    // useDefaultController is ignored and nothing is drawn in the view here, whereas the SDK plays
    // the video inside the bound MediaView.
    mediaView = view;
  }

  public void setMediaListener(MediaListener listener) {
    mediaListener = listener;
  }

  /** Plays a bound video ad: from the start (onVideoReady, onVideoStart) or on from where stop() left it. */
  public void play() {
    if (!isVideoAD() || mediaView == null || playing) {
      return;
    }
    final boolean fromStart = !paused;
    if (fromStart) {
      position = 0;
    }
    paused = false;
    playing = true;
    startedAt = SystemClock.uptimeMillis();
    handler.post(() -> {
      if (mediaListener != null) {
        if (fromStart) {
          mediaListener.onVideoReady(ad.videoMillis);
        }
        mediaListener.onVideoStart();
      }
    });
    handler.postDelayed(complete, ad.videoMillis - position);
  }

  /** Pauses playback where it is (onVideoPause). */
  public void stop() {
    if (!playing) {
      return;
    }
    position = getCurrentPosition();
    playing = false;
    paused = true;
    handler.removeCallbacks(complete);
    handler.post(() -> {
      if (mediaListener != null) {
        mediaListener.onVideoPause();
      }
    });
  }

  /** Goes on with a video that stop() paused. */
  public void resume() {
    if (paused) {
      play();
    }
  }

  /** Ends playback; no report follows. */
  public void destroy() {
    playing = false;
    paused = false;
    handler.removeCallbacksAndMessages(null);
  }

  public boolean isPlaying() {
    return playing;
  }

  public int getCurrentPosition() {
    long now = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
    return (int) Math.min(now, ad.videoMillis);
  }

  /** No sound here: nothing to switch. */
  public void setVolumeOn(boolean volumeOn) {
  }

  /** The stand-in does not play or pause by scroll position. */
  public void onScroll(int position, View parent) {
  }

  public void onConfigurationChanged(Configuration configuration) {
  }
}
