/*
 * Builds, in code, a native ad card with a two-line description, a row of three images and a
 * bottom row holding an ad label and a title. A close button sits over the card's bottom-right
 * corner. Child ids are resolved by name through ResoureExchange, and setImages later finds the
 * image views again by those ids to load URLs with AQuery. Of the IAdNativeCustom methods, only
 * setTitle, setText and setImages change anything; the media, logo, video binding and playback
 * methods leave the card as it is.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ij.gdt.util.ResoureExchange;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.List;

public class AdNative3Image extends FrameLayout
		implements IAdNativeCustom {
	private ImageView image1;
	private ImageView image2;
	private ImageView image3;
	public TextView flagView;
	public TextView titleView;
	private TextView descView;

	public TextView buttonView;

	private AQuery imageQuery;

	public AdNative3Image(Context context) {
		super(context);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative3Image(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative3Image(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdNative3Image(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts dp to pixels with the screen density, adding 0.5 so the truncating cast rounds to
	 * nearest. Example: 13dp at density 1.5 gives 19.5 + 0.5 = 20px.
	 */
	private static int dp2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Lookup failures propagate through initViews to the constructors, which print and swallow
	 * them.
	 */
	private int getResId(String resName) throws IllegalAccessException, NoSuchFieldException {
		return ResoureExchange.getInstance(getContext()).getIdId(resName);
	}

	private void initViews() throws IllegalAccessException, NoSuchFieldException {
		// Bottom padding is 0 because the bottom row's bottomMargin supplies the same spacing
		// below the content.
		int padding = dp2px(getContext(), 13);
		setPadding(padding, padding, padding, 0);

		LinearLayout conetntBox = new LinearLayout(getContext());
		conetntBox.setOrientation(LinearLayout.VERTICAL);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(conetntBox, params);

		descView = new TextView(getContext());
		descView.setId(getResId("n3_desc"));
		descView.setTextColor(0xff000000);
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// The description is capped at two lines and ends with an ellipsis when cut.
		descView.setMaxLines(2);
		descView.setEllipsize(TextUtils.TruncateAt.END);
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		conetntBox.addView(descView, descParams);

		LinearLayout imgLL = new LinearLayout(getContext());
		LinearLayout.LayoutParams imgLLParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imgLLParams.topMargin = dp2px(getContext(), 6);
		conetntBox.addView(imgLL, imgLLParams);
		// The three images split the row's width equally; the first two share params with a 3dp
		// right gap, and the last has none.
		imgLL.setWeightSum(3);
		imgLL.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams imgParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		imgParams1.rightMargin = dp2px(getContext(), 3);
		image1 = new ImageView(getContext());
		image1.setId(getResId("n3_img1"));
		image1.setAdjustViewBounds(true);
		image1.setScaleType(ImageView.ScaleType.FIT_XY);
		imgLL.addView(image1, imgParams1);
		image2 = new ImageView(getContext());
		image2.setId(getResId("n3_img2"));
		image2.setAdjustViewBounds(true);
		image2.setScaleType(ImageView.ScaleType.FIT_XY);
		imgLL.addView(image2, imgParams1);
		LinearLayout.LayoutParams imgParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		image3 = new ImageView(getContext());
		image3.setId(getResId("n3_img3"));
		image3.setAdjustViewBounds(true);
		image3.setScaleType(ImageView.ScaleType.FIT_XY);
		imgLL.addView(image3, imgParams2);

		LinearLayout bottomLayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		bottomLayoutParams.topMargin = dp2px(getContext(), 5);
		// Reuses the 13dp padding value so the space below the bottom row matches the other sides.
		bottomLayoutParams.bottomMargin = padding;
		bottomLayoutParams.gravity = Gravity.TOP;
		conetntBox.addView(bottomLayout, bottomLayoutParams);

		flagView = new TextView(getContext());
		flagView.setId(getResId("n3_flg"));
		flagView.setTextColor(0xffffffff);
		flagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		// The label text is fixed and drawn white on the half-transparent rounded background from
		// getFlagDrawable.
		flagView.setText("广告");
		flagView.setGravity(Gravity.CENTER);
		flagView.setPadding(dp2px(getContext(), 6), 0, dp2px(getContext(), 6), 0);
		//noinspection deprecation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			flagView.setBackground(getFlagDrawable());
		} else {
			flagView.setBackgroundDrawable(getFlagDrawable());
		}
		bottomLayout.addView(flagView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		titleView = new TextView(getContext());
		titleView.setId(getResId("n3_title"));
		titleView.setTextColor(0xff444444);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		titleView.setText("");
		titleView.setPadding(dp2px(getContext(), 10), 0, dp2px(getContext(), 10), 0);
		// Weight 1 lets the title take all the width the label leaves in the bottom row.
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		bottomLayout.addView(titleView, titleParams);

		buttonView = new TextView(getContext());
		buttonView.setId(getResId("n3_btn"));
		buttonView.setTextColor(0xff888888);
		buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		buttonView.setText("x");
		buttonView.setGravity(Gravity.CENTER);
		//noinspection deprecation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			buttonView.setBackground(getDrawable());
		} else {
			buttonView.setBackgroundDrawable(getDrawable());
		}
		// The button is added to the frame rather than to the content box, so it floats 30dp
		// square at the bottom-right, 8dp above the edge, over the bottom row.
		int size = dp2px(getContext(), 30);
		FrameLayout.LayoutParams buttonViewParams = new FrameLayout.LayoutParams(size, size);
		buttonViewParams.gravity = (Gravity.BOTTOM | Gravity.RIGHT);
		buttonViewParams.bottomMargin = dp2px(getContext(), 8);
		addView(buttonView, buttonViewParams);

		imageQuery = new AQuery(this);
	}

	/**
	 * A fully transparent oval, so the close button shows its text with no visible fill.
	 */
	private GradientDrawable getDrawable() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.OVAL);
		drawable.setColor(Color.parseColor("#00000000"));
		drawable.setCornerRadius(dp2px(getContext(), 15));
		return drawable;
	}

	/**
	 * Half-transparent black with 2dp corners, placed behind the white label text.
	 */
	private GradientDrawable getFlagDrawable() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setColor(Color.parseColor("#80000000"));
		drawable.setCornerRadius(dp2px(getContext(), 2));
		return drawable;
	}

	@Override
	public void setMediaImage(String url) {

	}

	@Override
	public void setBigImage(String url) {

	}

	@Override
	public void setLogoImage(String url) {

	}

	@Override
	public void bindMediaView(NativeMediaADData adData, boolean autoPlay, boolean volumeOn, boolean useDefaultController) {

	}

	@Override
	public void playResume() {

	}

	@Override
	public void playStop() {

	}

	/**
	 * The null check covers a constructor whose initViews stopped before the title was created.
	 */
	@Override
	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	@Override
	public void setText(String text) {
		if (descView != null) {
			descView.setText(text);
		}
	}

	/**
	 * Each URL is loaded into the ImageView with the matching resource id, memory cache off and
	 * file cache on. With fewer than three URLs the exception is caught after the earlier images
	 * are set, and a null list only prints a stack trace.
	 */
	@Override
	public void setImages(List<String> imgs) {
		try {
			String imgUrl1 = imgs.get(0);
			imageQuery.find(getResId("n3_img1")).image(imgUrl1, false, true);

			String imgUrl2 = imgs.get(1);
			imageQuery.find(getResId("n3_img2")).image(imgUrl2, false, true);

			String imgUrl3 = imgs.get(2);
			imageQuery.find(getResId("n3_img3")).image(imgUrl3, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
