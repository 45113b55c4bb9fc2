/*
 * Builds, entirely in code, a one-row native ad strip: a square image on the left, a title and a
 * one-line description stacked beside it, a small round close label in the top-left corner and a
 * logo in the bottom-right corner. Every constructor runs initViews, which gives each child an id
 * looked up by name through ResoureExchange. Those ids let the RelativeLayout rules place the text
 * beside the image, and let later AQuery lookups find the image views again. Callers fill the view
 * through the IAdNativeCustom setters: text goes straight into the TextViews, and images are
 * fetched by the AQuery bound to this layout.
 */
package com.ij.gdt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ij.gdt.util.ResoureExchange;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

public class AdNativeBanner extends RelativeLayout implements IAdNativeCustom {
    /**
     * Bound to this layout in initViews, so find() by id searches this view's children; it stays
     * null if initViews threw first.
     */
    private AQuery imageQuery;


    private ImageView imageView;


    private TextView titleView;


    private TextView descView;

    //关闭按钮
    public TextView buttonView;

    private ImageView logoView;

    public AdNativeBanner(Context context) {
        super(context);
        // A failed id lookup in initViews is only printed, leaving later child fields null;
        // setTitle and setText skip null views, and setLogoImage's catch absorbs the rest.
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public AdNativeBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AdNativeBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts dp to pixels, adding 0.5 before the int cast to round to nearest; for example 9dp
     * at density 1.5 gives 13.5 + 0.5 = 14.0, cast to 14.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Resolves a view id from its resource name through the ResoureExchange instance for this
     * context; the declared reflection exceptions pass up to the constructors or setLogoImage,
     * which catch them.
     */
    private int getResId(String name) throws IllegalAccessException, NoSuchFieldException {
        return ResoureExchange.getInstance(getContext()).getIdId(name);
    }

    /**
     * The title and description rules refer to the image by the same looked-up name, so the id set
     * on imageView and the names passed to those rules must stay equal or the text loses its
     * anchor.
     */
    private void initViews() throws IllegalAccessException, NoSuchFieldException {
        //主图
        imageView = new ImageView(getContext());
        imageView.setId(getResId("n1_t2_img"));
        // 40dp square image with a 10dp left margin, vertically centred; padding is reused below
        // as the side margins of both text lines.
        int iconSize = dip2px(getContext(), 40);
        int padding = dip2px(getContext(), 10);
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.leftMargin = padding;
        params.addRule(CENTER_VERTICAL);
        params.addRule(ALIGN_PARENT_LEFT);
        addView(imageView, params);

        //关闭按钮
        buttonView = new TextView(getContext());
        buttonView.setId(getResId("n1_t2_btn"));
        buttonView.setTextColor(Color.parseColor("#99ffffff"));
        buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        buttonView.setText("✕");
        buttonView.setGravity(Gravity.CENTER);
        // setBackground exists only from API 16, so older devices use setBackgroundDrawable with
        // the same drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            buttonView.setBackgroundDrawable(getDrawable());
        } else {
            buttonView.setBackground(getDrawable());
        }
        // An 18dp square set 4dp in from the top-left corner; RelativeLayout does not shift other
        // children for it, so it is drawn over that corner.
        int iconHeight = dip2px(getContext(), 18);
        int iconMargin = dip2px(getContext(), 4);
        LayoutParams params1 = new LayoutParams(iconHeight, iconHeight);
        params1.setMargins(iconMargin, iconMargin, 0, 0);
        params1.addRule(ALIGN_PARENT_TOP);
        params1.addRule(ALIGN_PARENT_LEFT);
        addView(buttonView, params1);

        //标题
        titleView = new TextView(getContext());
        titleView.setId(getResId("n1_t2_title"));
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // The title's top lines up with the image's top and its left edge sits one padding to the
        // right of it; one line with an end ellipsis keeps long titles from wrapping.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_TOP, getResId("n1_t2_img"));
        params.addRule(RIGHT_OF, getResId("n1_t2_img"));
        params.setMargins(padding, 0, padding, 0);
        addView(titleView, params);
        //描述
        descView = new TextView(getContext());
        descView.setId(getResId("n1_t2_desc"));
        descView.setTextColor(Color.WHITE);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        descView.setMaxLines(1);
        descView.setEllipsize(TextUtils.TruncateAt.END);
        // Mirrors the title but aligns to the image's bottom, so the two lines together span the
        // 40dp image height.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, getResId("n1_t2_img"));
        params.addRule(ALIGN_BOTTOM, getResId("n1_t2_img"));
        params.setMargins(padding, 0, padding, 0);
        addView(descView, params);
        //广告LOGO
        logoView = new ImageView(getContext());
        // This id is the one setLogoImage uses to load the fixed logo image.
        logoView.setId(getResId("n2_t2_img"));
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(ALIGN_PARENT_RIGHT);
        addView(logoView, params);


        // Created after all children are added, so find() by each child id resolves against the
        // finished layout.
        imageQuery = new AQuery(this);
    }

    /**
     * Background for the close label: black at alpha 0x80, about half transparent; the 9dp radius
     * is half of the 18dp label size.
     */
    private GradientDrawable getDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(Color.parseColor("#80000000"));
        int radius = dip2px(getContext(), 9);
        drawable.setCornerRadius(radius);
        return drawable;
    }


    @Override
    public void setImages(List<String> imageList) {

    }


    @Override
    public void setTitle(String title) {
        // Null only when initViews failed before the title was created.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setText(String desc) {
        if (descView != null) {
            descView.setText(desc);
        }
    }


    @Override
    public void setBigImage(String url) {

    }

    /**
     * Puts the given URL into the 40dp image and a fixed remote image into the bottom-right logo
     * view; image(url, false, true) skips the memory cache and uses the file cache. Any failure,
     * including a null imageQuery after a failed initViews, is printed and ignored.
     */
    @Override
    public void setLogoImage(String url) {
        try {
            ((AQuery)imageQuery.find(getResId("n1_t2_img"))).image(url, false, true);
            ((AQuery)imageQuery.find(getResId("n2_t2_img"))).image("http://qzonestyle.gtimg.cn/qzone/biz/gdt/mob/sdk/v2/android01/images/tsa_ad_logo.png", false, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setMediaImage(String url) {

    }

    @Override
    public void bindMediaView(NativeMediaADData adItem, boolean autoPlay, boolean loop, boolean muted) {

    }

    @Override
    public void playResume() {

    }

    @Override
    public void playStop() {

    }
}
