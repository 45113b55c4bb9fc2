/*
 * Shows a cached native ad full screen and reports how it ends to a reward listener. onCreate
 * looks up the ad and listener stored under the "key" extra and registers a receiver whose action
 * is that same key. onStart builds the ad view once, moves its countdown and close button to the
 * top corners and adds a sound toggle. Video ads are bound for playback either at once or when
 * VideoLoadedBroadcast fires. Play completion gives onReward, bind or play failures give onError
 * and the close button gives onClose; onDestroy drops the cache entry and releases the ad and the
 * receiver.
 */
package com.ij.gdt.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ij.gdt.ADNativeMediaPasterListener;
import com.ij.gdt.ADRewardListener;
import com.ij.gdt.ADShow;
import com.ij.gdt.util.NSLog;
import com.ij.gdt.util.ResoureExchange;
import com.ij.gdt.util.RewardNativeWrap;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

public class AdVideoActivity extends Activity {
    private final String logTag = AdVideoActivity.class.getSimpleName();
    /**
     * Cache key read from the launching intent; it is also the broadcast action the receiver
     * listens for and the entry removed from the cache in onDestroy.
     */
    private String adKey;
    private BroadcastReceiver loadedReceiver;

    private RelativeLayout rootLayout;

    /**
     * Built once in onStart; because it stays non-null, later onStart calls after the activity
     * comes back to the foreground do not build a second view.
     */
    private AdNativePasterView pasterView = null;
    /**
     * Ad being shown; releaseAndFinish sets it to null after destroying it, so onDestroy, onPause,
     * onResume and the sound toggle skip the released ad.
     */
    private NativeMediaADData mediaAd;

    private ADRewardListener rewardListener;

    private TextView volumeText;
    private ImageView volumeIcon;
    private RelativeLayout volumeLayout;
    /**
     * Starts true, matching the first "关" label and volume-off icon; the label and icon show the
     * choice a tap will make, not the current sound state.
     */
    private boolean volumeOn = true;

    /**
     * Receiver for broadcasts whose action is the ad key; each one it receives calls
     * bindPasterMedia to attach the video to the ad view.
     */
    class VideoLoadedBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            bindPasterMedia();
        }
    }

    /**
     * Left empty so the back key does not close the screen; closing is left to the close button
     * and to the paths that call finish.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(logTag, "onConfigurationChanged");
        //横竖屏切换的时候会调用
        if (mediaAd != null) {
            // The ad hears of the new configuration only when one was found in the cache.
            mediaAd.onConfigurationChanged(newConfig);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so the title bar is dropped
        // first; requesting it after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootLayout = new RelativeLayout(AdVideoActivity.this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);

        //在统一播放上层设置一个黯黑的背景
        rootLayout.setBackgroundColor(Color.parseColor("#000000"));
        this.setContentView(rootLayout, params);

        adKey = getIntent().getStringExtra("key");
        // Nothing cached under the key leaves mediaAd and rewardListener null, and onStart then
        // closes the screen with an error.
        Object objects = ADShow.getInstance().getCachedObject(adKey);
        if (objects != null) {
            // The cached value must be a RewardNativeWrap; any other type throws
            // ClassCastException here.
            RewardNativeWrap rewardNativeWrap = (RewardNativeWrap) objects;
            mediaAd = rewardNativeWrap.adData;
            rewardListener = rewardNativeWrap.listener;
        }

        // Stays registered for the activity's whole life and is unregistered in onDestroy.
        loadedReceiver = new VideoLoadedBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(adKey);
        registerReceiver(loadedReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        Log.i(logTag, "onDestroy");
        //将缓存里的广告清除
        ADShow.getInstance().removeCachedObject(adKey);
        // releaseAndFinish may already have destroyed and cleared the ad; the null check keeps it
        // from being destroyed a second time.
        if (mediaAd != null) {
            mediaAd.destroy();
        }
        if (loadedReceiver != null) {
            unregisterReceiver(loadedReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (mediaAd != null) {
            // Playback stops while the screen is hidden; onResume restarts it when the screen
            // returns.
            mediaAd.stop();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (mediaAd != null) {
            mediaAd.resume();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // No ad to show: the screen closes at once and the listener receives an error with code
        // -1, so the caller is not left waiting.
        if (mediaAd == null) {
            finish();
            if (rewardListener != null) {
                rewardListener.onError(new AdError(-1, "无视频数据"));
            }
            return;
        }
        if (pasterView == null) {
            // The layout follows the ad's pattern: three images get the three-image view, while
            // two-image-two-text and video ads share the image-and-text view, which starts with
            // the preview image in place of the media view.
            if (mediaAd.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
                AdNative3I threeImageView = new AdNative3I(this);
                threeImageView.setImages(mediaAd.getImgList());
                threeImageView.mediaView.setVisibility(View.GONE);
                threeImageView.imgLayout.setVisibility(View.VISIBLE);
                threeImageView.buttonView.setOnClickListener(new ClosedClick(threeImageView, mediaAd));
                pasterView = threeImageView;
            } else if (mediaAd.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT || mediaAd.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                AdNative2I2T imageTextView = new AdNative2I2T(this);
                //在可视化的时候，将预览图片赋上
                imageTextView.setMediaImage(mediaAd.getImgUrl());
                imageTextView.mediaView.setVisibility(View.GONE);
                imageTextView.imageView.setVisibility(View.VISIBLE);
                imageTextView.buttonView.setOnClickListener(new ClosedClick(imageTextView, mediaAd));
                pasterView = imageTextView;
            }
            // Any other pattern leaves pasterView null and falls to the else branch, which reports
            // onClose and finishes.
            if (pasterView != null) {
                RelativeLayout.LayoutParams videolp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                videolp.addRule(RelativeLayout.CENTER_VERTICAL);
                rootLayout.addView(pasterView, videolp);

                TextView mTextCountDown = pasterView.mTextCountDown;
                // A view can have only one parent, so the countdown is detached from its place
                // inside the ad view before it joins the root at the top right with 10dp margins;
                // adding it without removal throws IllegalStateException.
                ViewGroup countDownParent = ((ViewGroup) mTextCountDown.getParent());
                countDownParent.removeView(mTextCountDown);

                RelativeLayout.LayoutParams countDownParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int m = dip2px(this, 10);
                countDownParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                countDownParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                countDownParams.setMargins(m, m, m, m);
                try {
                    rootLayout.addView(mTextCountDown, countDownParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The close button moves the same way, to a 28dp square at the top left.
                TextView buttonView = pasterView.buttonView;
                ViewGroup buttonParent = ((ViewGroup) buttonView.getParent());
                buttonParent.removeView(buttonView);
                RelativeLayout.LayoutParams closeLp = new RelativeLayout.LayoutParams(dip2px(this, 28), dip2px(this, 28));
                closeLp.topMargin = dip2px(this, 10);
                closeLp.leftMargin = dip2px(this, 10);
                closeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                closeLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                try {
                    rootLayout.addView(buttonView, closeLp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //添加开关声音按钮
                volumeLayout = new RelativeLayout(this);
                RelativeLayout.LayoutParams volumeLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                volumeLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // RelativeLayout rules name siblings by id; this works because the countdown is
                // now a child of rootLayout, so the sound toggle sits just left of it.
                volumeLp.addRule(RelativeLayout.LEFT_OF, mTextCountDown.getId());
                volumeLp.topMargin = dip2px(this, 5);
                rootLayout.addView(volumeLayout, volumeLp);

                RelativeLayout.LayoutParams volumeTextParams = new RelativeLayout.LayoutParams(dip2px(this, 40), dip2px(this, 30));
                volumeTextParams.addRule(RelativeLayout.CENTER_IN_PARENT);

                volumeText = new TextView(this);
                volumeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                volumeText.setTextColor(Color.WHITE);
                volumeText.setGravity(Gravity.CENTER);
                volumeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NativeMediaADData ad = mediaAd;
                        if (ad == null) {
                            return;
                        }
                        // Flips the sound state, applies it to the ad and swaps label and icon; if
                        // the icon resource cannot be found the icon is hidden and only the label
                        // remains.
                        volumeOn = !volumeOn;
                        ad.setVolumeOn(volumeOn);
                        volumeText.setText(volumeOn ? "关" : "开");
                        try {
                            volumeIcon.setBackgroundResource(getDrawableId(volumeOn ? "gdt_ic_volume_off" : "gdt_ic_volume_on"));
                            volumeIcon.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            volumeIcon.setVisibility(View.GONE);
                        }
                    }
                });

                // setBackground exists from API 16 (Jelly Bean); older versions use
                // setBackgroundDrawable with the same drawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    volumeText.setBackground(getRoundDrawable());
                } else {
                    volumeText.setBackgroundDrawable(getRoundDrawable());
                }
                volumeLayout.addView(volumeText, volumeTextParams);

                // The icon sits centred over the label in volumeLayout; a failed resource lookup
                // hides it instead of stopping the screen.
                volumeIcon = new ImageView(this);
                volumeText.setText("关");
                try {
                    volumeIcon.setBackgroundResource(getDrawableId("gdt_ic_volume_off"));
                } catch (Exception e) {
                    e.printStackTrace();
                    volumeIcon.setVisibility(View.GONE);
                }
                RelativeLayout.LayoutParams volumeIconLp = new RelativeLayout.LayoutParams(dip2px(this, 23), dip2px(this, 20));
                volumeIconLp.addRule(RelativeLayout.CENTER_IN_PARENT);
                volumeLayout.addView(volumeIcon, volumeIconLp);


                //设置点击事件
                pasterView.setOnClickListener(new AdClick(mediaAd));
                //设置media的比例
                pasterView.setMediaViewLayoutParams(getResources().getConfiguration().orientation);
                //展示出来的时候传入广告进行展示上报
                mediaAd.onExposured(pasterView);
                // Non-video ads pass 5 to setDelayShowClosed and keep the sound label hidden;
                // video ads pass -1, and the label becomes visible in bindPasterMedia.
                if (mediaAd.getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
                    pasterView.setDelayShowClosed(5);
                    volumeText.setVisibility(View.INVISIBLE);
                } else {
                    pasterView.setDelayShowClosed(-1);
                    // An already loaded video is bound now; otherwise preloading starts and
                    // binding happens when VideoLoadedBroadcast receives its broadcast.
                    if (mediaAd.isVideoLoaded()) {
                        bindPasterMedia();
                    } else {
                        mediaAd.preLoadVideo();
                    }
                }
            } else {
                if (rewardListener != null) {
                    rewardListener.onClose();
                }
                finish();
            }
        }
    }

    /**
     * Binds the video to the ad view and maps playback events onto the reward listener: completion
     * gives onReward, bind and play errors give onError, and the other events are ignored. It is
     * reached from onStart or from the receiver; with no ad view it reports an error and finishes.
     */
    private void bindPasterMedia() {
        if (pasterView == null) {
            if (rewardListener != null) {
                rewardListener.onError(new AdError(-1, "播放视频失败"));
            }
            finish();
            return;
        }
        // The sound toggle appears only once media is bound, so non-video ads never show it.
        volumeText.setVisibility(View.VISIBLE);
        pasterView.bindMediaView(mediaAd, true, true, false, new ADNativeMediaPasterListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(AdError adError) {
                if (rewardListener != null) {
                    rewardListener.onError(adError);
                }
            }

            @Override
            public void onClose() {

            }

            @Override
            public void onPlayStart() {

            }

            @Override
            public void onPlayStop() {

            }

            @Override
            public void onPlayComplete() {
                if (rewardListener != null) {
                    rewardListener.onReward();
                }
            }

            @Override
            public void onPlayError(AdError adError) {
                if (rewardListener != null) {
                    rewardListener.onError(adError);
                }
            }
        });
    }

    /**
     * Forwards taps on the ad view to the ad so the click is reported.
     */
    class AdClick implements View.OnClickListener {
        //以下代码配置在广告的容器view的点击事件中
        private NativeMediaADData ad;

        private AdClick(NativeMediaADData ad) {
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            if (ad != null) {
                ad.onClicked(v);
            }
        }
    }

    /**
     * Close-button handler: tells the listener the ad was closed, then releases the ad and
     * finishes the screen.
     */
    class ClosedClick implements View.OnClickListener {
        private ViewGroup container;
        private NativeMediaADData ad;

        private ClosedClick(ViewGroup container, NativeMediaADData ad) {
            this.container = container;
            this.ad = ad;
        }

        @Override
        public void onClick(View v) {
            if (rewardListener != null) {
                rewardListener.onClose();
            }
            releaseAndFinish();
        }
    }

    /**
     * Destroys the ad once and clears mediaAd so later callbacks see null; an exception from
     * destroy is logged and finish still runs.
     */
    private synchronized void releaseAndFinish() {
        if (mediaAd != null) {
            try {
                mediaAd.destroy();
            } catch (Exception e) {
                NSLog.e(logTag, "destroy", e);
            }
            mediaAd = null;
        }
        finish();
    }

    /**
     * Converts dp to pixels, rounding to nearest by adding 0.5 before truncation: at density 1.5,
     * 28dp gives 42.5, truncated to 42, and 10dp gives 15.5, truncated to 15.
     */
    protected static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Resolves a drawable id by name; lookup exceptions go to callers, which hide the icon when it
     * fails.
     */
    protected int getDrawableId(String name) throws IllegalAccessException, NoSuchFieldException {
        return ResoureExchange.getInstance(this).getDrawableId(name);
    }

    /**
     * Half-transparent black (alpha 0x80 of 0xFF) for the sound label, with a 45dp corner radius,
     * larger than the label's 30dp height.
     */
    protected GradientDrawable getRoundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor("#80000000"));
        drawable.setCornerRadius(dip2px(this, 45));
        return drawable;
    }
}
