/*
 * Builds, in code, a native ad card in a RelativeLayout: a 64dp logo at top left, a title and a
 * two-line description beside it, a round "x" TextView at top right, and, below the logo, a 180dp
 * picture view and a video MediaView placed at the same position. Layout rules tie the children
 * together through ids resolved from names, so every setId and every rule must use matching names.
 * The setters fill the text views and load images through an AQuery bound to this view.
 * bindMediaView switches to video for video ads and stores the ad data, which playStop and
 * playResume control through the paused flag.
 */
package com.ij.gdt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ij.gdt.util.NSLog;
import com.ij.gdt.util.ResoureExchange;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 图文广告
 */
@Deprecated
public class AdNative2Image2Text2 extends RelativeLayout implements IAdNativeCustom {


    private final String logTag = "ADShow";
    public ImageView imageView;
    public MediaView mediaView;
    public TextView buttonView;

    /**
     * Private, unlike the public picture, video and button fields, so only this class reaches the
     * logo and text views.
     */
    private ImageView logoView;
    private TextView titleView;
    private TextView descView;

    /**
     * Holds only a NATIVE_VIDEO ad; it stays null for other ads, which keeps the playback methods
     * inert.
     */
    private NativeMediaADData mediaData;
    private boolean autoPlay;
    private boolean useDefaultController;
    /**
     * Set by a playStop that stopped playback and cleared by the playResume that restarts it.
     */
    private boolean paused;

    private AQuery query;


    public AdNative2Image2Text2(Context context) {
        super(context);
        try {
            // A failed id lookup or other exception in initViews is printed and swallowed, so the
            // view may be left with only some children.
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative2Image2Text2(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative2Image2Text2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNative2Image2Text2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rounds dp to nearest pixel: 64dp at density 1.5 gives 96.5, truncated to 96px, and 10dp at
     * density 2.0 gives 20.5, truncated to 20px.
     */
    private static int dpToPx(Context context, float value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int valueInPx = (int) (value * displayMetrics.density + 0.5f);
        return valueInPx;
    }

    /**
     * Resolves names through ResoureExchange; RelativeLayout rules below refer to siblings by
     * these ids, so a mismatched name leaves a rule pointing at no view.
     */
    private int resolveId(String field) throws IllegalAccessException, NoSuchFieldException {
        return ResoureExchange.getInstance(getContext()).getIdId(field);
    }

    private void initViews() throws IllegalAccessException, NoSuchFieldException {

        //logoView
        logoView = new ImageView(getContext());
        logoView.setId(resolveId("n2_t2_img"));
        int margin = dpToPx(getContext(), 10);
        // 64dp square logo with 10dp margins on all sides, pinned to the top-left corner; the
        // title, description and lower views are placed relative to it.
        LayoutParams lpl = new LayoutParams(dpToPx(getContext(), 64), dpToPx(getContext(), 64));
        lpl.setMargins(margin, margin, margin, margin);
        lpl.addRule(ALIGN_PARENT_TOP);
        lpl.addRule(ALIGN_PARENT_LEFT);
        addView(logoView, lpl);

        //buttonView
        buttonView = new TextView(getContext());
        buttonView.setId(resolveId("n2_t2_btn"));
        buttonView.setTextColor(Color.GRAY);
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        buttonView.setText("x");
        buttonView.setGravity(Gravity.CENTER);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonView.setBackground(getDrawable());
        } else {
            buttonView.setBackgroundDrawable(getDrawable());
        }

        int buttonSize = dpToPx(getContext(), 30);

        // 30dp button pinned top-right with no margin; title and description end at its left edge.
        LayoutParams lpb = new LayoutParams(buttonSize, buttonSize);
        lpb.addRule(ALIGN_PARENT_TOP);
        lpb.addRule(ALIGN_PARENT_RIGHT);
        addView(buttonView, lpb);

        //titleView
        titleView = new TextView(getContext());
        titleView.setId(resolveId("n2_t2_title"));
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lpt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Title starts level with the logo's top, between logo and button, on one ellipsized line.
        lpt.addRule(ALIGN_TOP, resolveId("n2_t2_img"));
        lpt.addRule(RIGHT_OF, resolveId("n2_t2_img"));
        lpt.addRule(LEFT_OF, resolveId("n2_t2_btn"));
        lpt.setMargins(0, dpToPx(getContext(), 5), 0, 0);
        addView(titleView, lpt);

        //descView
        descView = new TextView(getContext());
        descView.setId(resolveId("n2_t2_desc"));
        descView.setTextColor(Color.GRAY);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams lpd = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Description shares the title's left edge and the logo's bottom edge, so both texts fit
        // within the logo's 64dp height.
        lpd.addRule(ALIGN_LEFT, resolveId("n2_t2_title"));
        lpd.addRule(ALIGN_BOTTOM, resolveId("n2_t2_img"));
        lpd.addRule(LEFT_OF, resolveId("n2_t2_btn"));
        lpd.setMargins(0, 0, 0, dpToPx(getContext(), 5));
        addView(descView, lpd);

        imageView = new ImageView(getContext());
        imageView.setId(resolveId("n2_t2_img2"));
        imageView.setMinimumHeight(dpToPx(getContext(), 180));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams lpi = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Sits below the logo with 10dp side and bottom margins and a fixed 180dp height, hidden
        // until something makes it visible.
        lpi.addRule(BELOW, resolveId("n2_t2_img"));
        lpi.setMargins(margin, 0, margin, margin);
        lpi.height = dpToPx(getContext(), 180);
        addView(imageView, lpi);
        imageView.setVisibility(GONE);

        mediaView = new MediaView(getContext());
        mediaView.setId(resolveId("n2_t2_gdt_media"));
        LayoutParams lpm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Same position as the picture view; bindMediaView decides which of the two is shown.
        lpm.addRule(BELOW, resolveId("n2_t2_img"));
        lpm.setMargins(margin, 0, margin, margin);
        addView(mediaView, lpm);

        // AQuery bound to this view; every image setter resolves its target through it.
        query = new AQuery(this);
    }

    /**
     * Transparent oval background (alpha 00) for the "x" button, with a radius of half the 30dp
     * size.
     */
    private GradientDrawable getDrawable() {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Color.parseColor("#00000000"));
        gd.setCornerRadius(dpToPx(getContext(), 15));
        return gd;
    }

    @Override
    public void setLogoImage(String url) {
        try {
            // Loads url into the 64dp logo, caching on file but not in memory; any failure,
            // including a null query after a failed build, is printed and ignored.
            query.find(resolveId("n2_t2_img")).image(url, false, true);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }


    @Override
    public void setText(String text) {
        if (descView != null)
            descView.setText(text);
    }

    @Override
    public void setTitle(String text) {
        if (titleView != null)
            titleView.setText(text);
    }

    @Override
    public void setBigImage(String url) {
        try {
            query.find(resolveId("n2_t2_img2")).image(url, false, true);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void setMediaImage(String url) {
        try {
            query
                    .find(resolveId("n2_t2_img2"))
                    .image(url, false, true, 0, 0, new BitmapAjaxCallback() {
                        @Override
                        protected void callback(String url, ImageView iv,
                                                Bitmap bm, AjaxStatus status) {
                            // Drops the bitmap unless the picture view is visible at completion;
                            // the view starts GONE and bindMediaView hides it for video ads.
                            if (iv.getVisibility() == View.VISIBLE)
                                iv.setImageBitmap(bm);
                        }
                    });
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void setImages(List<String> urls) {

    }

    /**
     * Only a NATIVE_VIDEO ad is stored and shown; for other ads just the autoPlay and controller
     * flags change.
     */
    @Override
    public void bindMediaView(NativeMediaADData mediaData, boolean autoPlay, final boolean volumeOn, boolean useDefaultController) {
        this.autoPlay = autoPlay;

        this.useDefaultController = useDefaultController;
        // pattern type 2: video ad
        if (mediaData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            this.mediaData = mediaData;
            imageView.setVisibility(GONE);
            mediaView.setVisibility(VISIBLE);
            // Attaches the ad to the MediaView, with the SDK's own controls when
            // useDefaultController is true.
            mediaData.bindView(mediaView, useDefaultController);
            if (this.autoPlay) {
                mediaData.play();
            }

            mediaData.setMediaListener(new MediaListener() {
                @Override
                public void onVideoReady(long duration) {
                    NSLog.i(logTag, "onVideoReady, videoDuration = " + duration);
                }

                @Override
                public void onVideoStart() {
                    NSLog.i(logTag, "onVideoStart");
                    // Applies volumeOn through the stored field each time the SDK reports that
                    // playback started.
                    AdNative2Image2Text2.this.mediaData.setVolumeOn(volumeOn);
                }

                @Override
                public void onVideoPause() {
                    NSLog.i(logTag, "onVideoPause");
                }

                @Override
                public void onVideoComplete() {
                    NSLog.i(logTag, "onVideoComplete");
                }

                @Override
                public void onVideoError(AdError adError) {
                    Log.i(logTag, String.format("onVideoError, errorCode: %d, errorMsg: %s", adError.getErrorCode(), adError.getErrorMsg()));
                }

                @Override
                public void onReplayButtonClicked() {
                    Log.i(logTag, "onReplayButtonClicked");
                }

                @Override
                public void onADButtonClicked() {
                    Log.i(logTag, "onADButtonClicked");
                }

                @Override
                public void onFullScreenChanged(boolean inFullScreen) {

                    Log.i(logTag, "onFullScreenChanged, inFullScreen = " + inFullScreen);
                }
            });
        }
    }

    @Override
    public void playStop() {
        // Stops only a playing video and records that fact, so playResume can tell its own stops
        // apart.
        if (mediaData != null && mediaData.isPlaying()) {
            mediaData.stop();
            paused = true;
        }
    }

    @Override
    public void playResume() {
        // Restarts only a video this view stopped; paused is cleared afterwards so a second resume
        // does nothing.
        if (mediaData != null && mediaData.isVideoAD() && paused) {
            mediaData.play();
            paused = false;
        }
    }
}
