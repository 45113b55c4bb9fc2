/*
 * Shows a paster-style native ad in a FrameLayout. A video MediaView and a full-width image share
 * the same space, with a countdown label at the top left and a close button at the top right; both
 * start hidden. Shared state such as adData, listener, isPause, delayShowClosed and the countdown
 * handler is inherited from AdNativePasterView. bindMediaView swaps the image for the video on
 * video ads and installs a MediaListener that drives the countdown, forwards playback events and
 * reveals the close button. The close button can also be revealed by setDelayShowClosed, and
 * setMediaViewLayoutParams switches both media views between their original size and a centred
 * full-size layout.
 */
package com.ij.gdt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.ij.gdt.ADNativeMediaPasterListener;
import com.ij.gdt.util.NSLog;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

public class AdNative2I2T extends AdNativePasterView {

	private final String TAG = "AdNative2I2T";
	
	/**
	 * The original layout params are saved on the first switch and the centred ones are built
	 * once, so either layout can be restored any number of times.
	 */
	private FrameLayout.LayoutParams mediaParams,mediaCenterParams;
	private FrameLayout.LayoutParams imageParams,imageCenterParams;
	
	public ImageView imageView;
	public MediaView mediaView;

	public AdNative2I2T(Context context) {
		super(context);
		try {
			initView();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2I2T(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			initView();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative2I2T(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		try {
			initView();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdNative2I2T(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		try {
			initView();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() throws IllegalAccessException, NoSuchFieldException {
		mediaView = new MediaView(getContext());
		mediaView.setId(getResId("n2_t2_gdt_media"));
		FrameLayout.LayoutParams mediaViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mediaView, mediaViewParams);
		// Stays hidden until bindMediaView receives a video ad.
		mediaView.setVisibility(GONE);
		
		imageView = new ImageView(getContext());
		imageView.setId(getResId("n2_t2_img2"));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(imageView, imageViewParams);

		// Stays hidden until onVideoReady reports a duration.
		mTextCountDown = new TextView(getContext());
		mTextCountDown.setId(getResId("n2_t2_desc"));
		mTextCountDown.setTextColor(0xFFFFFFFF);
		mTextCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mTextCountDown.setGravity(Gravity.CENTER);
		mTextCountDown.setPadding(dip2px(getContext(), 6.f), dip2px(getContext(), 3.f), dip2px(getContext(), 6.f), dip2px(getContext(), 3.f));
		FrameLayout.LayoutParams descViewParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int margin = dip2px(getContext(), 5.f);
		descViewParams.setMargins(margin, margin, margin, margin);
		descViewParams.gravity = Gravity.TOP | Gravity.LEFT;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			mTextCountDown.setBackground(getRoundDrawable());
		else
			mTextCountDown.setBackgroundDrawable(getRoundDrawable());
		mTextCountDown.setVisibility(GONE);
		addView(mTextCountDown, descViewParams);

		buttonView = new TextView(getContext());
		buttonView.setId(getResId("n2_t2_btn"));
		buttonView.setTextColor(0xFFFFFFFF);
		buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		buttonView.setText("╳");
		buttonView.setGravity(Gravity.CENTER);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			buttonView.setBackground(getDrawable());
		else
			buttonView.setBackgroundDrawable(getDrawable());
		int buttonSize = dip2px(getContext(), 28.f);
		FrameLayout.LayoutParams buttonViewParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
		buttonViewParams.gravity = Gravity.TOP | Gravity.RIGHT;
		addView(buttonView, buttonViewParams);
		// Revealed by setDelayShowClosed, by the onVideoReady fallback, or when playback fails.
		buttonView.setVisibility(GONE);

		mAQuery = new AQuery(this);
	}

	@Override
	public void bindMediaView(NativeMediaADData videoAD, boolean autoPlay, final boolean volumeOn, boolean useDefaultController, ADNativeMediaPasterListener listener) {
		this.autoPlay = autoPlay;
		this.useDefaultController = useDefaultController;
		this.listener = listener;
		// For any other ad pattern only the options and listener are stored, and the image stays
		// in place.
		if (videoAD.getAdPatternType()==AdPatternType.NATIVE_VIDEO && mediaView!=null) {
			this.adData = videoAD;
			if (imageView!=null)
				imageView.setVisibility(GONE);
			if (mediaView!=null)
				mediaView.setVisibility(VISIBLE);
			// The view must be bound before play is called.
			videoAD.bindView(mediaView, this.useDefaultController);
			if (this.autoPlay)
				videoAD.play();
			videoAD.setMediaListener(new MediaListener() {
				@Override
				public void onADButtonClicked() {
					Log.i(TAG, "onADButtonClicked");
				}

				@Override
				public void onFullScreenChanged(boolean inFullScreen) {
					Log.i(TAG, "onFullScreenChanged, inFullScreen = " + inFullScreen);
					// Applies the volume choice again after a full-screen switch, using the value
					// captured from the bindMediaView argument.
					if (adData!=null)
						adData.setVolumeOn(volumeOn);
				}

				@Override
				public void onReplayButtonClicked() {
					Log.i(TAG, "onReplayButtonClicked");
				}

				@Override
				public void onVideoComplete() {
					// Stops the countdown before telling the listener that playback finished.
					releaseCountDown();
					if (AdNative2I2T.this.listener!=null)
						AdNative2I2T.this.listener.onPlayComplete();
				}

				@Override
				public void onVideoError(AdError error) {
					Log.i(TAG, String.format("onVideoError, errorCode: %d, errorMsg: %s", error.getErrorCode(), error.getErrorMsg()));
					releaseCountDown();
					if (AdNative2I2T.this.listener!=null)
						AdNative2I2T.this.listener.onPlayError(error);
					if (buttonView!=null)//播放出错显示关闭按钮
						buttonView.setVisibility(VISIBLE);
				}

				@Override
				public void onVideoPause() {
					if (AdNative2I2T.this.listener!=null)
						AdNative2I2T.this.listener.onPlayStop();
				}

				@Override
				public void onVideoReady(long duration) {
					NSLog.i(TAG, "onVideoReady, videoDuration = " + duration);
					// Kept on the view and used below as the close-button delay. postDelayed reads
					// that delay as milliseconds.
					AdNative2I2T.this.duration = duration;
					if (mTextCountDown!=null)
						mTextCountDown.setVisibility(VISIBLE);
					if (delayShowClosed==-1 && buttonView!=null) //说明没有人为的设置数值,可以自行设置显示时间
					{
						buttonView.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (buttonView!=null)
									buttonView.setVisibility(VISIBLE);
							}
						},AdNative2I2T.this.duration);
					}
				}

				@Override
				public void onVideoStart() {
					// Posting the inherited countdown runnable starts the timer each time the
					// video starts.
					if (tikTokHandler!=null)
						tikTokHandler.post(countDown);
					if (AdNative2I2T.this.listener!=null)
						AdNative2I2T.this.listener.onPlayStart();
					// Sets the volume again on every start, not only at binding.
					adData.setVolumeOn(volumeOn);
				}
			});
		}
	}

	@Override
	public void playResume() {
		// Resumes only after playStop has set isPause, so a second playResume call, or one that
		// was never preceded by a stop, does nothing.
		if (adData!=null && adData.isVideoAD() && isPause) {
			adData.play();
			isPause = false;
		}
	}

	@Override
	public void playStop() {
		// Marks the pause only when something was actually playing, so playResume acts on this
		// stop alone.
		if (adData!=null && adData.isPlaying()) {
			adData.stop();
			isPause = true;
		}
	}

	@Override
	public void setBigImage(String url) {
		try {
			mAQuery.find(getResId("n2_t2_img2")).image(url, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setDelayShowClosed(int second) {
		delayShowClosed = second;
		if (buttonView!=null){
			if (delayShowClosed == 0){ //说明不需要延迟，直接显示关闭按钮
				buttonView.setVisibility(VISIBLE);
			}else if (second>0){ //说明需要延迟，计算延迟时长
				// Converts seconds to milliseconds, so 3 shows the button after 3000 ms. Negative
				// values other than -1 show nothing from here and also skip the onVideoReady
				// fallback.
				buttonView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (buttonView!=null)
							buttonView.setVisibility(VISIBLE);
					}
				},1000*second);
			}
		}
	}

	@Override
	public void setImages(List<String> imagelist) {

	}

	@Override
	public void setMediaImage(String url) {
		try {
			// The custom callback sets the bitmap only if the image view is still visible when the
			// download finishes, so a bound video is not covered by a late cover image.
			mAQuery.find(getResId("n2_t2_img2")).image(url, false, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					if (iv.getVisibility() == VISIBLE) {
						iv.setImageBitmap(bm);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setMediaViewLayoutParams(int layoutType) {
		if (mediaView==null)
			return;
		// A layoutType of 2 centres both views at full size. Any other value restores the saved
		// original params.
		if (layoutType==2){//中心
			//保存信息
			if (mediaParams==null)
				mediaParams = (FrameLayout.LayoutParams ) mediaView.getLayoutParams();
			//中心
			if (mediaCenterParams==null) {
				// Built once and reused on every later switch to the centred layout.
				mediaCenterParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				mediaCenterParams.gravity = Gravity.CENTER;
			}
			mediaView.setLayoutParams(mediaCenterParams);
			//处理图片
			if (imageParams == null)
				imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			if (imageCenterParams == null) {
				imageCenterParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				imageCenterParams.gravity = Gravity.CENTER;
			}
			imageView.setLayoutParams(imageCenterParams);
		}else {//默认充满
			//保存信息
			if (mediaParams==null) {
				// Captures the original params before any centred switch has replaced them. If
				// they are missing, they are rebuilt as MATCH_PARENT width and WRAP_CONTENT
				// height.
				mediaParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
			}
			//保存信息
			if (mediaParams==null)
				mediaParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Calling with 2 and then 1 puts back the MATCH_PARENT by WRAP_CONTENT params set in
			// initView.
			mediaView.setLayoutParams(mediaParams);
			//处理图片
			if (imageParams == null)
				imageParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
			if (imageParams == null) {
				imageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			}
			imageView.setLayoutParams(imageParams);
		}
	}
}
