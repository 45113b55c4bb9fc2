/*
 * Builds, in code, a native ad card: a two-line description on top, then a 180dp slot in which an
 * ImageView and a video MediaView share one frame, then a row with a small label and the title,
 * with a round "x" TextView laid over the bottom right. The IAdNativeCustom setters fill the text
 * views and load pictures through an AQuery bound to this view, which finds each target by a
 * resource id resolved from a name. bindMediaView switches the slot to video for video ads only
 * and keeps the ad data. playStop and playResume then drive that ad through the shared paused
 * flag.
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class AdNative2Image2Text extends FrameLayout implements IAdNativeCustom {

    /**
     * Tag used by every log call in the media listener.
     */
    private final String logTag = "ADShow";
    /**
     * Public references to the picture, video and button views, assigned in initViews; each stays
     * null if construction failed before reaching it.
     */
    public ImageView imageView;
    public MediaView mediaView;
    public TextView buttonView;

    public TextView flagView;
    public TextView titleView;
    private TextView descView;


    /**
     * The video ad last bound by bindMediaView; it stays null until a NATIVE_VIDEO ad is bound, so
     * playStop and playResume do nothing for picture-only ads.
     */
    private NativeMediaADData mediaData;
    private boolean autoPlay;
    private boolean useDefaultController;
    /**
     * True only between a playStop that actually stopped playback and the next playResume, so
     * resume never starts a video this view did not stop.
     */
    private boolean paused;

    /**
     * AQuery rooted at this view; the image setters use it to find their target ImageView inside
     * this view by id.
     */
    private AQuery query;

    public AdNative2Image2Text(Context context) {
        super(context);
        try {
            // Any exception while building the children, such as a failed id lookup, is printed
            // and swallowed, leaving the view partly built with later fields still null.
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative2Image2Text(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNative2Image2Text(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNative2Image2Text(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Only usable on API 21 and up, where the four-argument FrameLayout constructor exists.
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to whole pixels, rounding to nearest by adding 0.5 before truncating: 13dp at
     * density 1.5 gives 19.5 + 0.5 = 20px, and at density 2.0 gives 26.5, truncated to 26px.
     */
    private static int dpToPx(Context context, float value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int valueInPx = (int) (value * displayMetrics.density + 0.5f);
        return valueInPx;
    }

    /**
     * Maps a resource name to its id through ResoureExchange; the image setters look the same
     * names up again, so each setId and those lookups must use matching names.
     */
    private int resolveId(String field) throws IllegalAccessException, NoSuchFieldException {
        return ResoureExchange.getInstance(getContext()).getIdId(field);
    }

    private void initViews() throws IllegalAccessException, NoSuchFieldException {

        // Padding is 13dp on left, top and right but zero at the bottom; the title row's bottom
        // margin supplies the bottom spacing instead.
        int padding = dpToPx(getContext(), 13);

        setPadding(padding, padding, padding, 0);
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        addView(ll, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        descView = new TextView(getContext());
        descView.setId(resolveId("n2_t2_desc"));
        descView.setTextColor(Color.BLACK);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        descView.setMaxLines(2);
        descView.setEllipsize(TextUtils.TruncateAt.END);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);

        ll.addView(descView, layoutParams);


        // Frame stacking the picture view and the video view at the same spot, so whichever one is
        // visible fills the slot 6dp below the description.
        FrameLayout ll_img = new FrameLayout(getContext());

        LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imgLayoutParams.topMargin = dpToPx(getContext(), 6.f);
        ll.addView(ll_img, imgLayoutParams);


        imageView = new ImageView(getContext());
        imageView.setId(resolveId("n2_t2_img2"));
        // Minimum height and layout height are both 180dp, fixing the slot height; FIT_XY
        // stretches the bitmap to fill it without keeping its aspect ratio.
        imageView.setMinimumHeight(dpToPx(getContext(), 180));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageParams.height = dpToPx(getContext(), 180);
        ll_img.addView(imageView, imageParams);
        // Starts hidden; setMediaImage only shows a bitmap while this view is visible, so this
        // state decides whether its loads appear.
        imageView.setVisibility(View.GONE);

        // Video view with wrapping height; bindMediaView makes it visible and binds the ad to it.
        mediaView = new MediaView(getContext());
        mediaView.setId(resolveId("n2_t2_gdt_media"));
        FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ll_img.addView(mediaView, mediaParams);



        // Row holding the label and title; its 5dp top margin separates it from the slot and its
        // bottom margin reuses the 13dp padding.
        LinearLayout ll_title = new LinearLayout(getContext());
        FrameLayout.LayoutParams titleLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        titleLayoutParams.topMargin = dpToPx(getContext(), 5);
        titleLayoutParams.bottomMargin = padding;
        titleLayoutParams.gravity = Gravity.TOP;
        ll.addView(ll_title, titleLayoutParams);

        flagView = new TextView(getContext());
        flagView.setId(resolveId("n2_t2_flg"));
        flagView.setTextColor(Color.WHITE);
        flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        flagView.setText("广告");
        flagView.setGravity(Gravity.CENTER);
        flagView.setPadding(dpToPx(getContext(), 6), 0, dpToPx(getContext(), 6), 0);

        // setBackground exists only from API 16; older versions get the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            flagView.setBackground(getFlagDrawable());
        } else {
            flagView.setBackgroundDrawable(getFlagDrawable());
        }
        ll_title.addView(flagView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

        titleView = new TextView(getContext());
        titleView.setId(resolveId("n2_t2_title"));
        titleView.setTextColor(Color.DKGRAY);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleView.setText("");
        titleView.setPadding(dpToPx(getContext(), 10), 0, dpToPx(getContext(), 10), 0);
        // Weight 1 lets the title take the width left beside the label.
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
        ll_title.addView(titleView, titleParams);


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

        // The 30dp button is added to the outer frame, not the column, so it overlays the content
        // at the bottom-right corner, 8dp above the bottom edge.
        FrameLayout.LayoutParams lpp_btn = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        lpp_btn.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lpp_btn.bottomMargin = dpToPx(getContext(), 8);
        addView(buttonView, lpp_btn);

        // Created last; if initViews threw earlier it stays null, and the image setters' catch
        // blocks then absorb the resulting exception.
        query = new AQuery(this);

    }

    /**
     * Fully transparent oval (alpha 00), so the button shows only its gray "x"; the 15dp radius is
     * half the 30dp button size.
     */
    private GradientDrawable getDrawable() {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setShape(GradientDrawable.OVAL);
        gd.setColor(Color.parseColor("#00000000"));
        gd.setCornerRadius(dpToPx(getContext(), 15));
        return gd;
    }

    /**
     * Rectangle with 2dp corners in black at alpha 0x80, about half opacity, behind the white
     * label text.
     */
    private GradientDrawable getFlagDrawable() {
        GradientDrawable gd = new GradientDrawable();//创建drawable
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setColor(Color.parseColor("#80000000"));
        gd.setCornerRadius(dpToPx(getContext(), 2));
        return gd;
    }

    @Override
    public void setLogoImage(String url) {

    }


    @Override
    public void setText(String text) {
        // Null check covers a constructor that failed before descView was created.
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
            // Loads url into the picture view, found by the same name set in initViews; the two
            // flags ask AQuery for file caching but not memory caching.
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
                            // The bitmap is applied only if the picture view is visible when
                            // loading ends; otherwise it is dropped, for instance after
                            // bindMediaView has hidden it for a video ad.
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
     * For a NATIVE_VIDEO ad, swaps the slot from picture to video, binds the ad, starts it when
     * autoPlay is set and registers a logging listener; for any other pattern only the two flags
     * are stored and mediaData keeps its earlier value.
     */
    @Override
    public void bindMediaView(NativeMediaADData mediaData, boolean autoPlay, final boolean volumeOn, boolean useDefaultController) {
        this.autoPlay = autoPlay;

        this.useDefaultController = useDefaultController;
        // pattern type 2: video ad
        if (mediaData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
            // Stored only for video ads; playStop, playResume and the listener all read this
            // field.
            this.mediaData = mediaData;
            imageView.setVisibility(GONE);
            mediaView.setVisibility(VISIBLE);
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
                    // Reads the field rather than the parameter, so the volume choice goes to
                    // whichever ad is bound at that moment, each time the SDK reports a start.
                    AdNative2Image2Text.this.mediaData.setVolumeOn(volumeOn);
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
        // Acts only on a bound video that is playing right now; otherwise paused keeps its value.
        if (mediaData != null && mediaData.isPlaying()) {
            mediaData.stop();
            paused = true;
        }
    }

    @Override
    public void playResume() {
        // Needs paused from playStop, so a video that was never auto-played, or that was stopped
        // by other code, is not started here.
        if (mediaData != null && mediaData.isVideoAD() && paused) {
            mediaData.play();
            paused = false;
        }
    }
}
