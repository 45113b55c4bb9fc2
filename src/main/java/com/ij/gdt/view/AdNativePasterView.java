/*
 * Abstract base for video ad views: subclasses build the layout and implement binding and
 * playback, while this class holds the shared playback state and a half-second countdown loop. The
 * countDown runnable polls the bound NativeMediaADData for its position. It shows either a loading
 * notice or the seconds left, and reposts itself on tikTokHandler only while the ad reports it is
 * playing. releaseCountDown removes any pending post. Subclasses must set adData, duration and
 * mTextCountDown before posting countDown. They also inherit dp conversion, two background
 * drawables and name-based id lookup.
 */
package com.ij.gdt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ij.gdt.ADNativeMediaPasterListener;
import com.ij.gdt.util.ResoureExchange;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

public abstract class AdNativePasterView extends FrameLayout {
    /**
     * Text for the countdown label; %s receives the rounded seconds left.
     */
    private static final String countDownFormat = "倒计时:%s ";

    protected AQuery mAQuery;


    public TextView mTextCountDown;
    public TextView buttonView;


    /**
     * Milliseconds, like the positions below, as the division by 1000.0 in countDown shows.
     */
    protected long duration;
    /**
     * Position from the previous tick; an unchanged position while playing is taken as buffering.
     */
    protected long oldPosition;
    protected long currentPosition;
    protected NativeMediaADData adData;
    /**
     * Created with the view, so it posts to the looper of the thread that constructed it.
     */
    protected final Handler tikTokHandler = new Handler();
    protected boolean isPause;
    protected boolean autoPlay;
    protected boolean useDefaultController;
    protected ADNativeMediaPasterListener listener;
    protected int delayShowClosed;

    protected Runnable countDown = new Runnable() {
        @Override
        public void run() {
            if (adData != null) {
                currentPosition = adData.getCurrentPosition();
                // The same position on two ticks 500 ms apart while still playing means playback
                // is stalled, so a loading notice replaces the number.
                if (oldPosition == currentPosition && adData.isPlaying()) {
                    mTextCountDown.setTextColor(Color.WHITE);
                    mTextCountDown.setText("加载中...");
                } else {
                    mTextCountDown.setTextColor(Color.WHITE);
                    // Seconds left, rounded to nearest: duration 15000 and position 12400 give
                    // 2.6, shown as 3.
                    mTextCountDown.setText(String.format(countDownFormat, Math.round((duration - currentPosition) / 1000.0) + ""));
                }
                // Stored after display so the next tick compares against this one.
                oldPosition = currentPosition;
                // The loop ends by itself once the ad stops playing; posting countDown again
                // restarts it.
                if (adData.isPlaying()) {
                    tikTokHandler.postDelayed(countDown, 500);
                }
            }
        }
    };


    public AdNativePasterView(Context context) {
        super(context);
    }

    public AdNativePasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdNativePasterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNativePasterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Partly transparent grey oval for a subclass's round button background.
     */
    protected GradientDrawable getDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#A0888888"));
        int radius = dip2px(getContext(), 14);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Half-transparent black rounded rectangle with a 45dp corner radius.
     */
    protected GradientDrawable getRoundDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(Color.parseColor("#80000000"));
        int radius = dip2px(getContext(), 45);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /**
     * Removing a callback that is not pending has no effect, so this may be called whether or not
     * the loop is running.
     */
    protected void releaseCountDown() {
        if (tikTokHandler != null && countDown != null)
            tikTokHandler.removeCallbacks(countDown);
    }

    protected int getResId(String name) throws IllegalAccessException, NoSuchFieldException {
        return ResoureExchange.getInstance(getContext()).getIdId(name);
    }


    public abstract void bindMediaView(NativeMediaADData adData, boolean autoPlay, boolean mute, boolean detailPage, ADNativeMediaPasterListener listener);


    public abstract void setMediaViewLayoutParams(int bottomMargin);

    public abstract void setImages(List<String> imageList);

    public abstract void setMediaImage(String url);

    public abstract void setBigImage(String url);

    public abstract void playResume();

    public abstract void playStop();

    public abstract void setDelayShowClosed(int delay);
}
