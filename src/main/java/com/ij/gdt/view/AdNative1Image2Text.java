/*
 * Builds a native ad card entirely in code: a 64dp image at the top left, a 30dp "x" button at the
 * top right, a one-line title between them, and a description of up to two lines under the title
 * that ends level with the image. Each child gets an id looked up by name through ResoureExchange,
 * so later RelativeLayout rules can point at earlier siblings. Callers fill the card through
 * setTitle, setText and setLogoImage, while the media, image-list and big-image methods do nothing
 * here. Each constructor runs initView and only prints its exceptions, so a failed id lookup
 * leaves every view after that point uncreated.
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

public class AdNative1Image2Text extends RelativeLayout implements IAdNativeCustom {

	private AQuery query;

	private TextView titleView;
	private TextView descView;
	private ImageView imageView;
	public TextView buttonView;
	
	public AdNative1Image2Text(Context context) {
		super(context);
		try {
			initView();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative1Image2Text(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			initView();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative1Image2Text(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		try {
			initView();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdNative1Image2Text(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		try {
			initView();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts dp to whole pixels, rounding to the nearest one by adding 0.5 before truncating:
	 * 10dp at density 2.75 gives 27.5 + 0.5 = 28.
	 */
	private static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private int getResId(String sId) throws IllegalAccessException, NoSuchFieldException {
		return ResoureExchange.getInstance(getContext()).getIdId(sId);
	}

	private void initView() throws IllegalAccessException, NoSuchFieldException {
		imageView = new ImageView(getContext());
		// The id must be set before the title and description rules below refer to it by the same
		// name.
		imageView.setId(getResId("n1_t2_img"));
		int margin = dip2px(getContext(), 10.f);
		LayoutParams imageViewParams = new LayoutParams(dip2px(getContext(), 64.f), dip2px(getContext(), 64.f));
		imageViewParams.setMargins(margin, margin, margin, margin);
		imageViewParams.addRule(ALIGN_PARENT_TOP);
		imageViewParams.addRule(ALIGN_PARENT_LEFT);
		addView(imageView, imageViewParams);

		buttonView = new TextView(getContext());
		buttonView.setId(getResId("n1_t2_btn"));
		buttonView.setTextColor(0xFF888888);
		buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		buttonView.setText("x");
		buttonView.setGravity(Gravity.CENTER);
		// setBackground exists only from API 16, so older devices fall back to
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
			buttonView.setBackground(getDrawable());
		else
			buttonView.setBackgroundDrawable(getDrawable());
		int buttonSize = dip2px(getContext(), 30.f);
		LayoutParams buttonViewParams = new LayoutParams(buttonSize, buttonSize);
		buttonViewParams.setMargins(0, 0, 0, 0);
		buttonViewParams.addRule(ALIGN_PARENT_TOP);
		buttonViewParams.addRule(ALIGN_PARENT_RIGHT);
		addView(buttonView, buttonViewParams);

		
		titleView = new TextView(getContext());
		titleView.setId(getResId("n1_t2_title"));
		titleView.setTextColor(0xFF000000);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		titleView.setMaxLines(1);
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams titleViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Places the title next to the image, level with its top, and keeps it left of the button,
		// so a long title is cut off with an ellipsis before it reaches the button.
		titleViewParams.addRule(ALIGN_TOP, getResId("n1_t2_img"));
		titleViewParams.addRule(RIGHT_OF, getResId("n1_t2_img"));
		titleViewParams.addRule(LEFT_OF, getResId("n1_t2_btn"));
		titleViewParams.setMargins(0, dip2px(getContext(), 5.f), 0, 0);
		addView(titleView, titleViewParams);
		
		descView = new TextView(getContext());
		descView.setId(getResId("n1_t2_desc"));
		descView.setTextColor(0xFF888888);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		descView.setMaxLines(2);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		LayoutParams descViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Aligns with the title's left edge and the image's bottom edge, so the text grows upward
		// from the bottom. The bottom margin set below lifts it a further 10dp.
		descViewParams.addRule(ALIGN_LEFT, getResId("n1_t2_title"));
		descViewParams.addRule(ALIGN_BOTTOM, getResId("n1_t2_img"));
		descViewParams.addRule(ALIGN_PARENT_RIGHT);
		descViewParams.setMargins(0,0, 0, margin);
		addView(descView, descViewParams);

		// Created last, so if initView stops early this stays null. setLogoImage then throws
		// inside its own try block and only prints the error.
		query = new AQuery(this);
	}
	
	/**
	 * Each call returns a new fully transparent oval, so the button draws no visible background.
	 */
	private GradientDrawable getDrawable() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(Color.parseColor("#00000000"));
		drawable.setCornerRadius(dip2px(getContext(), 15.f));
		return drawable;
	}

	@Override
	public void bindMediaView(NativeMediaADData data, boolean videoAutoPlay, boolean playVoiceMuted, boolean detailPageMuted) {

	}

	@Override
	public void playResume() {

	}

	@Override
	public void playStop() {

	}

	@Override
	public void setImages(List<String> imagelist) {

	}

	@Override
	public void setTitle(String title) {
		// The null checks cover the case where initView stopped before this view was created.
		if (titleView!=null) {
			titleView.setText(title);
		}
	}

	@Override
	public void setText(String des) {
		if (descView!=null) {
			descView.setText(des);
		}
	}

	@Override
	public void setLogoImage(String url) {
		try {
			// Finds the image by its id and loads the url through AQuery, skipping the memory
			// cache but using the file cache.
			query.find(getResId("n1_t2_img")).image(url, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMediaImage(String url) {

	}

	@Override
	public void setBigImage(String url) {

	}

}
