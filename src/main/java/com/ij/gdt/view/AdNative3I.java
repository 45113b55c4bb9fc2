/*
 * Builds, in code, a frame that shows either a native video ad or a row of three images, with a
 * countdown label and a close button laid over them. bindMediaView switches the frame to video for
 * NATIVE_VIDEO ads only. It hides the image row, binds and optionally starts the MediaView, and
 * registers a MediaListener. That listener drives the countdown, reveals the close button and
 * forwards playback events to the ADNativeMediaPasterListener. playStop and playResume share the
 * inherited isPause flag. setDelayShowClosed and onVideoReady share delayShowClosed to decide when
 * the close button appears.
 */
package com.ij.gdt.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.ij.gdt.ADNativeMediaPasterListener;
import com.ij.gdt.util.NSLog;
import com.qq.e.ads.nativ.MediaListener;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * The button, countdown label, ad data, flags and helpers used here are not declared in this
 * class, so they come from AdNativePasterView.
 */
public class AdNative3I extends AdNativePasterView {
	private final String TAG = "AdNative3I";

	private ImageView image1;
	private ImageView image2;
	private ImageView image3;

	public LinearLayout imgLayout;
	public MediaView mediaView;

	/**
	 * The default pair remembers the views' own params so that non-full-screen mode can put them
	 * back. The full pair is built once and reused on every switch.
	 */
	private FrameLayout.LayoutParams mediaFullParams;
	private FrameLayout.LayoutParams mediaDefaultParams;
	private FrameLayout.LayoutParams imgFullParams;
	private FrameLayout.LayoutParams imgDefaultParams;

	/**
	 * Each constructor builds the children the same way. If a resource id lookup throws, the
	 * exception is printed and swallowed, so the views after the failing step stay unset and the
	 * null checks elsewhere must cover that.
	 */
	public AdNative3I(Context context) {
		super(context);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative3I(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AdNative3I(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AdNative3I(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		try {
			initViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Children are added in drawing order, so the countdown label and close button, added last,
	 * sit on top of the video and image row in the FrameLayout.
	 */
	private void initViews() throws IllegalAccessException, NoSuchFieldException {
		//视频区域
		mediaView = new MediaView(getContext());
		mediaView.setId(getResId("n2_t2_gdt_media"));
		// Full width with natural height; it stays hidden until bindMediaView receives a video ad.
		FrameLayout.LayoutParams mediaParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(mediaView, mediaParams);
		mediaView.setVisibility(GONE);

		//图片区域
		imgLayout = new LinearLayout(getContext());
		// These are LinearLayout params added to a FrameLayout; FrameLayout turns mismatched
		// params into its own type. That is what lets setMediaViewLayoutParams cast imgLayout's
		// params to FrameLayout.LayoutParams.
		LinearLayout.LayoutParams imgLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		addView(imgLayout, imgLayoutParams);
		// With a weight sum of 3 and weight 1 per image, each image gets a third of the row's
		// width.
		imgLayout.setWeightSum(3);
		imgLayout.setOrientation(LinearLayout.HORIZONTAL);
		// image1 and image2 share these params, so both get the 3dp right gap. image3 uses the
		// separate imgParams2 without a margin, so the row has no gap after its last image.
		LinearLayout.LayoutParams imgParams1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		imgParams1.rightMargin = dip2px(getContext(), 3);
		image1 = new ImageView(getContext());
		image1.setId(getResId("n3_img1"));
		image1.setAdjustViewBounds(true);
		image1.setScaleType(ImageView.ScaleType.FIT_XY);
		imgLayout.addView(image1, imgParams1);
		image2 = new ImageView(getContext());
		image2.setId(getResId("n3_img2"));
		image2.setAdjustViewBounds(true);
		image2.setScaleType(ImageView.ScaleType.FIT_XY);
		imgLayout.addView(image2, imgParams1);
		LinearLayout.LayoutParams imgParams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		image3 = new ImageView(getContext());
		image3.setId(getResId("n3_img3"));
		image3.setAdjustViewBounds(true);
		image3.setScaleType(ImageView.ScaleType.FIT_XY);
		imgLayout.addView(image3, imgParams2);

		//倒计时
		mTextCountDown = new TextView(getContext());
		mTextCountDown.setId(getResId("n2_t2_desc"));
		mTextCountDown.setTextColor(0xffffffff);
		mTextCountDown.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		mTextCountDown.setGravity(Gravity.CENTER);
		mTextCountDown.setPadding(dip2px(getContext(), 6), dip2px(getContext(), 3),
				dip2px(getContext(), 6), dip2px(getContext(), 3));
		FrameLayout.LayoutParams textCountDownLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		int margin = dip2px(getContext(), 5);
		textCountDownLayoutParams.setMargins(margin, margin, margin, margin);
		textCountDownLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		// setBackground exists from API 16; older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mTextCountDown.setBackground(getRoundDrawable());
		} else {
			mTextCountDown.setBackgroundDrawable(getRoundDrawable());
		}
		mTextCountDown.setVisibility(GONE);
		addView(mTextCountDown, textCountDownLayoutParams);

		//关闭按钮
		buttonView = new TextView(getContext());
		buttonView.setId(getResId("n3_btn"));
		buttonView.setTextColor(0xffffffff);
		buttonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		buttonView.setText("╳");
		buttonView.setGravity(Gravity.CENTER);
		//noinspection deprecation
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			buttonView.setBackground(getDrawable());
		} else {
			buttonView.setBackgroundDrawable(getDrawable());
		}
		// A 28dp square pinned top-right, hidden until setDelayShowClosed or one of the video
		// callbacks makes it visible.
		int dpSize = dip2px(getContext(), 28);
		FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(dpSize, dpSize);
		viewParams.gravity = Gravity.TOP | Gravity.RIGHT;
		addView(buttonView, viewParams);
		buttonView.setVisibility(GONE);

		//AQuery
		mAQuery = new AQuery(this);
	}

	/**
	 * Mode 2 stretches both the video and the image row to fill the frame; any other mode restores
	 * their earlier params. Example: calling mode 2 and then mode 0 puts the video back to the
	 * MATCH_PARENT by WRAP_CONTENT params it got in initViews.
	 */
	@Override
	public void setMediaViewLayoutParams(int mode) {
		if (mediaView != null) {
			//2 为全屏模式
			if (mode == 2) {
				// The current params are captured before they are first replaced, otherwise the
				// default would be lost after entering full screen.
				if (mediaDefaultParams == null) {
					mediaDefaultParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
				}
				//设置全屏样式
				if (mediaFullParams == null) {
					mediaFullParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					mediaFullParams.gravity = Gravity.CENTER;
				}
				mediaView.setLayoutParams(mediaFullParams);
				if (imgDefaultParams == null) {
					imgDefaultParams = (FrameLayout.LayoutParams) imgLayout.getLayoutParams();
				}
				//设置全屏样式
				if (imgFullParams == null) {
					imgFullParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					imgFullParams.gravity = Gravity.CENTER;
				}
				imgLayout.setLayoutParams(imgFullParams);
			} else {
				if (mediaDefaultParams == null) {
					mediaDefaultParams = (FrameLayout.LayoutParams) mediaView.getLayoutParams();
				}
				//设置默认样式
				if (mediaDefaultParams == null) {
					mediaDefaultParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					mediaDefaultParams.gravity = Gravity.TOP;
				}
				mediaView.setLayoutParams(mediaDefaultParams);
				if (imgDefaultParams == null) {
					imgDefaultParams = (FrameLayout.LayoutParams) imgLayout.getLayoutParams();
				}
				//设置默认样式
				if (imgDefaultParams == null) {
					imgDefaultParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				}
				imgLayout.setLayoutParams(imgDefaultParams);
			}
		}
	}

	@Override
	public void setMediaImage(String url) {

	}

	@Override
	public void setBigImage(String url) {

	}

	/**
	 * Each URL is loaded into the ImageView found by its resource id, with AQuery's memory cache
	 * off and file cache on. A list shorter than three throws inside the try, so the images
	 * already set keep their URLs and the rest are left unchanged.
	 */
	@Override
	public void setImages(List<String> imgs) {
		try {
			String imgUrl1 = imgs.get(0);
			mAQuery.find(getResId("n3_img1")).image(imgUrl1, false, true);

			String imgUrl2 = imgs.get(1);
			mAQuery.find(getResId("n3_img2")).image(imgUrl2, false, true);

			String imgUrl3 = imgs.get(2);
			mAQuery.find(getResId("n3_img3")).image(imgUrl3, false, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only a playing ad is stopped. Setting isPause is what lets playResume restart it later.
	 */
	@Override
	public void playStop() {
		//视频播放停止
		if (adData != null && adData.isPlaying()) {
			adData.stop();
			isPause = true;
		}
	}

	/**
	 * Restarts only a video ad that playStop stopped. Example: stop, then resume twice; the first
	 * resume calls play and clears isPause, and the second does nothing.
	 */
	@Override
	public void playResume() {
		//视频播放继续
		if (adData != null && adData.isVideoAD()) {
			if (isPause) {
				//之前是暂停(或者手动停)，那么继续上次的进度
				adData.play();
				isPause = false;
			}
		}
	}

	/**
	 * The value is stored even when the button is missing, because onVideoReady reads it. 0 shows
	 * the button at once, and a positive value is a delay in seconds. A value of -1 leaves the
	 * timing to onVideoReady, and any other negative value shows nothing from here.
	 */
	@Override
	public void setDelayShowClosed(final int delayShowClosed) {
		this.delayShowClosed = delayShowClosed;
		if (this.buttonView != null) {
			if (this.delayShowClosed == 0) {
				//无需延时，直接显示关闭按钮
				this.buttonView.setVisibility(VISIBLE);
				return;
			} else {
				//设置延时
				if (delayShowClosed > 0) {
					this.buttonView.postDelayed(new Runnable() {
						@Override
						public void run() {
							//设置关闭按钮 显示状态为正常
							if (buttonView != null) {
								buttonView.setVisibility(VISIBLE);
							}
						}
					}, delayShowClosed * 1000);
				}
			}
		}
	}

	@Override
	public void bindMediaView(NativeMediaADData adData, final boolean autoPlay, final boolean volumeOn, boolean useDefaultController,
	                          ADNativeMediaPasterListener listener) {
		// These are stored before the type check, so they are kept even when a non-video ad is
		// passed and nothing else changes.
		this.autoPlay = autoPlay;
		this.useDefaultController = useDefaultController;
		this.listener = listener;
		//仅处理视频类型广告
		if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO && mediaView != null) {
			//赋值 本地广告对象
			this.adData = adData;
			//处理图片广告和视频广告渲染
			if (imgLayout != null) {
				// The image row and video share the same space, so the images are hidden while a
				// video ad is shown.
				imgLayout.setVisibility(GONE);
			}
			if (mediaView != null) {
				mediaView.setVisibility(VISIBLE);
			}
			//渲染广告数据
			adData.bindView(mediaView, this.useDefaultController);
			//自动开启视频播放
			if (this.autoPlay) {
				adData.play();
			}

			// The listener closes over volumeOn from this call and reads the fields through
			// AdNative3I.this, so a later bind replaces the ad it acts on.
			adData.setMediaListener(new MediaListener() {
				@Override
				public void onFullScreenChanged(boolean inFullScreen) {
					Log.i(TAG, "onFullScreenChanged, inFullScreen = " + inFullScreen);
					//全屏切换时设置音量播放状态
					if (AdNative3I.this.adData != null) {
						// Switching full screen can change the sound state, so the volume chosen
						// at bind time is applied again.
						AdNative3I.this.adData.setVolumeOn(volumeOn);
					}
				}

				@Override
				public void onVideoReady(long videoDuration) {
					NSLog.i(TAG, "onVideoReady, videoDuration = " + videoDuration);
					//设置视频时长
					duration = videoDuration;
					//设置显示
					if (mTextCountDown != null) {
						mTextCountDown.setVisibility(VISIBLE);
					}
					//启动 关闭按钮 显示 延时
					if (delayShowClosed == -1 && buttonView != null) {
						// With -1 the button appears once the video has run its length; duration
						// is passed as is to postDelayed, which treats it as milliseconds.
						buttonView.postDelayed(new Runnable() {
							@Override
							public void run() {
								//设置关闭按钮 显示状态为正常
								if (buttonView != null) {
									buttonView.setVisibility(VISIBLE);
								}
							}
						}, duration);
					}
				}

				@Override
				public void onVideoStart() {
					//启动倒计时
					if (tikTokHandler != null) {
						// The countdown runnable only starts once playback has actually begun, not
						// when the video is ready.
						tikTokHandler.post(countDown);
					}
					//通知播放开始
					if (AdNative3I.this.listener != null) {
						AdNative3I.this.listener.onPlayStart();
					}

					// The bind-time volume is applied once playback has started.
					AdNative3I.this.adData.setVolumeOn(volumeOn);
				}

				@Override
				public void onVideoPause() {
					if (AdNative3I.this.listener != null) {
						// A pause is reported to the listener as a stop.
						AdNative3I.this.listener.onPlayStop();
					}
				}

				@Override
				public void onVideoComplete() {
					//释放倒计时定时器
					releaseCountDown();
					// The countdown is released before the listener is told, so the label stops
					// updating at completion.
					if (AdNative3I.this.listener != null) {
						AdNative3I.this.listener.onPlayComplete();
					}
				}

				@Override
				public void onVideoError(AdError adError) {
					// Besides releasing the countdown and forwarding the error, the close button
					// is shown whatever the delay setting, so a failed video can still be
					// dismissed.
					Log.i(TAG, String.format("onVideoError, errorCode: %d, errorMsg: %s", adError.getErrorCode(), adError.getErrorMsg()));
					//释放倒计时定时器
					releaseCountDown();
					if (AdNative3I.this.listener != null) {
						AdNative3I.this.listener.onPlayError(adError);
					}
					//视频加载失败后，显示关闭按钮
					if (buttonView != null) {
						buttonView.setVisibility(VISIBLE);
					}
				}

				@Override
				public void onReplayButtonClicked() {
					Log.i(TAG, "onReplayButtonClicked");
				}

				@Override
				public void onADButtonClicked() {
					Log.i(TAG, "onADButtonClicked");
				}
			});
		}
	}
}
