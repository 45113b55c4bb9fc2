/*
 * A process-wide singleton that routes the game's ad requests to ADShow. onActivityCreate must run
 * first, because it stores the activity that both show methods use and initialises ADShow. Each
 * show call posts its work to the UI thread, so it can be called from any thread. Interstitial
 * results go to KongZhiFangAn by ad_id: AD_Success on success, AD_Fail on error, and nothing on
 * close.
 */
package com.qyg.gdtutil;

import android.app.Activity;

import com.ij.gdt.ADListener;
import com.ij.gdt.ADShow;
import com.ij.gdt.BannerPosition;
import com.qq.e.comm.util.AdError;

import org.cocos2dx.javascript.KongZhiFangAn;

public class GDTUtil {
	private static GDTUtil instance = new GDTUtil();
	private Activity activity;

	public static GDTUtil getInstance() {
		return instance;
	}

	public void onActivityCreate(Activity activity) {
		this.activity = activity;
		ADShow.init(activity);
	}

	//横幅广告，贴在底部
	public void showBanner() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ADShow.getInstance().addBanner(activity, BannerPosition.BOTTOM, 0, true, null);
			}
		});
	}

	//广点通插屏广告，结果回报给控制方案
	public void showInterstitial(final int ad_id) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ADShow.getInstance().addInterstitial(activity, true, new ADListener() {
					@Override
					public void onSuccess() {
						KongZhiFangAn.AD_Success(ad_id);
					}

					@Override
					public void onError(AdError adError) {
						KongZhiFangAn.AD_Fail(ad_id);
					}

					@Override
					public void onClose() {
					}
				});
			}
		});
	}
}
