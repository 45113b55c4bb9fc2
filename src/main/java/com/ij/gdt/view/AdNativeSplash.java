/*
 * Shows a full-screen native splash ad: a stretched image fills the layout, with a logo in the
 * bottom-right corner and an optional caller-supplied skip view that counts down and dismisses the
 * ad. Callers set the listener and the skip view before setImage, because setImage starts the
 * countdown only when a skip view is present. countDownRunnable decrements once a second and calls
 * onDismissed when the count reaches zero. Tapping the skip view clears all pending posts and
 * dismisses at once. Image taps are forwarded to the ad data through AdClick.
 */
package com.ij.gdt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ij.gdt.ADSplashListener;
import com.ij.gdt.util.ResoureExchange;
import com.qq.e.ads.nativ.NativeADDataRef;

public class AdNativeSplash extends RelativeLayout {
    private AQuery imageQuery;
    private ImageView imageView;
    private ImageView logoView;
    /**
     * Taken from a TextView skip view so each tick shows this text followed by the seconds.
     */
    private String skipText = "";
    private View skipView;
    /**
     * Seconds shown on the skip view; countDownRunnable only decrements it.
     */
    private int countDownSeconds = 5;
    private ADSplashListener listener;
    /**
     * Created in setImage only when a skip view exists; the runnables check it for null.
     */
    private Handler handler;
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            // Decrements first: from 5 the first tick shows 4. The tick that reaches 0 calls
            // onDismissed instead of showing 0, and it does not repost, so the loop ends there.
            countDownSeconds--;
            if (countDownSeconds <= 0) {
                if (listener != null) {
                    listener.onDismissed();
                }
            } else {
                setCountDown(countDownSeconds);
                if (handler != null) {
                    handler.postDelayed(countDownRunnable, 1000);
                }
            }
        }
    };

    public AdNativeSplash(Context context) {
        super(context);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeSplash(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeSplash(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNativeSplash(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int getResId(String name) throws IllegalAccessException, NoSuchFieldException {
        return ResoureExchange.getInstance(getContext()).getIdId(name);
    }

    /**
     * FIT_XY stretches the image to fill the parent without keeping its aspect ratio; the logo is
     * added second so it draws on top.
     */
    private void initViews() throws IllegalAccessException, NoSuchFieldException {
        //主图
        imageView = new ImageView(getContext());
        imageView.setId(getResId("n1_t2_img"));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, params);

        //广告LOGO
        logoView = new ImageView(getContext());
        logoView.setId(getResId("n2_t2_img"));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(logoView, params);


        imageQuery = new AQuery(this);
    }

    /**
     * Loads the ad image and a fixed remote logo image, skipping the memory cache and using the
     * file cache; a lookup or load failure is printed and the countdown still starts.
     */
    public void setImage(String url) {
        try {
            ((AQuery)imageQuery.find(getResId("n1_t2_img"))).image(url, false, true);
            ((AQuery)imageQuery.find(getResId("n2_t2_img"))).image("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png", false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With the default 5: "5" shows at once, and the outer post fires after 1s and arms
        // countDownRunnable for 1s more. So 4 appears at 2s, then 3, 2 and 1 follow, and
        // onDismissed runs at 6s.
        if (skipView != null) {
            skipView.setVisibility(View.VISIBLE);
            setCountDown(countDownSeconds);
            if (handler == null) {
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Removing first keeps a repeated setImage from running two countdown chains
                    // on the same runnable.
                    handler.removeCallbacks(countDownRunnable);
                    handler.postDelayed(countDownRunnable, 1000);
                }
            }, 1000);
        }
    }

    public void setListener(ADSplashListener listener) {
        this.listener = listener;
    }

    /**
     * Shares the View method name but takes the ad data; only the image is made clickable, so taps
     * on the logo or skip view are not passed to the ad.
     */
    public void setOnClickListener(NativeADDataRef data) {
        if (imageView != null) {
            imageView.setClickable(true);
            imageView.setOnClickListener(new AdClick(data));
        }
    }

    /**
     * The view's current text is captured as the countdown prefix, so it must be set before this
     * call.
     */
    public void setSkipView(View view) {
        skipView = view;
        if (skipView != null) {
            if (skipView instanceof TextView) {
                skipText = ((TextView)skipView).getText().toString();
            }
            skipView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (handler != null) {
                        // Clearing every pending post, including the delayed starter, keeps the
                        // countdown from calling onDismissed a second time.
                        handler.removeCallbacksAndMessages(null);
                    }
                    if (listener != null) {
                        listener.onDismissed();
                    }
                }
            });
        }
    }

    /**
     * Non-TextView skip views are left as they are; a prefix "Skip" and 3 give "Skip 3".
     */
    private void setCountDown(int seconds) {
        if (skipView != null && skipView instanceof TextView) {
            ((TextView)skipView).setText(skipText + " " + seconds);
        }
    }

    /**
     * Carries the ad data for a tap; with a null reference, taps do nothing.
     */
    class AdClick implements OnClickListener {
        private NativeADDataRef ref;

        private AdClick(NativeADDataRef ref) {
            this.ref = ref;
        }

        @Override
        public void onClick(View v) {
            if (ref != null) {
                ref.onClicked(v);
            }
        }
    }
}
