/*
 * Decides per ad slot whether to show an ad, then tries ad SDKs in a configured order.
 * getAdFlagByUnitedPay asks for a remote show tag, then a hide tag, and falls back to
 * ad_flag_default. Showing means the banner for slot 10, or ShowAdvertisement for slots 2 to 6. A
 * background thread walks the chosen SDK order while AD_Success and AD_Fail set a shared per-slot
 * result that it polls. init must run first to store the Activity.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;

import com.qyg.fangxuebiezou.Constant;
import com.qyg.gdtutil.GDTUtil;

import dalbeto.UnitedPay_lite;

public class KongZhiFangAn {
	//控制方案部分
	static Activity activity;
	static int cur_ad_id;
	static int cur_sdk_index;


	static int[] ad_str_default = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1 };  //可用的广告源配置


	/**
	 * Indexed by ad_id - 1, so only slots 1 to 10 are valid here.
	 */
	static boolean[] ad_flag_default = { 				 true, true, true, true, true, true, true, true, true, true };   //广告位默认开关配置

	static int[][] sdk_shunxu_defalut = { { 1, 0, 0, 0 },{ 6, 1, 0, 0 } };//SDK执行顺序，每套依次尝试4个位置
	static int[][] ad_fangan_default = { { 0 },{ 1 } };    //选择广告方案如  0 表示第一套sdk执行顺序  1表示第二套sdk执行顺序

	/**
	 * This is the single-entry list {1}, so every call uses order {6, 1, 0, 0} and show_ad_times
	 * stays at 0.
	 */
	static int[] cur_ad_fangan = ad_fangan_default[1];
	static int[] cur_sdk_shunxu;


	public void onResume() {

	}

	public void onPause() {

	}

	public void onDestroy() {

	}

	public void onConfigurationChanged(Configuration newConfig) {

	}



	public void init(Activity a) {
		activity = a;

		GDTUtil.getInstance().onActivityCreate(activity);

	}

	//播放广告的起始点位置
	static int show_ad_times = 0;
	//SDK执行的结果 -1:等待 0：失败  1：成功
	static volatile int Ad_show_result[] = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

	//播放广告，入口函数
	public void ShowAdvertisement(int ad_id) { 
		int fangan_index = cur_ad_fangan[show_ad_times];
		cur_sdk_shunxu = sdk_shunxu_defalut[fangan_index];//取要执行的SDK顺序
		show_ad_times = show_ad_times + 1 < cur_ad_fangan.length ? show_ad_times + 1 : 0;//判断是否是最后一套SDK执行顺序，如果是设为第一套

		OneAdShowggcl1(ad_id);//播放相应广告位的广告
		
	}

	//查询广告位远程开关
	public boolean getAdFlagByUnitedPay(int ad_id) {
		String serviceTag_key_k = "gg" + ad_id + "k";
		String serviceTag_key_g = "gg" + ad_id + "g";
		if (UnitedPay_lite.serviceTagEnabled(activity, Constant.BiaoQian[1], serviceTag_key_k)) {
			Log.d("qyg" + "ad", "查询广告位成功      gg" + ad_id + "   开启");

			//显示广告
			if(ad_id == 10) {//显示横幅广告
				showBanner();
			}else if( ad_id == 2 || ad_id == 3 || ad_id == 4 || ad_id == 5 || ad_id == 6){
				ShowAdvertisement(ad_id);
			}

			return true;
		} else if(UnitedPay_lite.serviceTagEnabled(activity, Constant.BiaoQian[1],serviceTag_key_g)) {
			Log.d("qyg" + "ad", "查询广告位成功      gg" + ad_id + "   关闭");
			return false;
		} else {
			Log.d("qyg" + "ad", "查询广告位失败      gg" + ad_id + (ad_flag_default[ad_id - 1]? "    默认开启" : "    默认关闭")
			);
			
			if(ad_flag_default[ad_id - 1]) {
				if(ad_id == 10) {//显示横幅广告
					showBanner();
				}else if( ad_id == 2 || ad_id == 3 || ad_id == 4 || ad_id == 5 || ad_id == 6){
					ShowAdvertisement(ad_id);
				}
				return ad_flag_default[ad_id - 1];
			}else {
				return false;
			}
		}
	}

	//显示横幅
	private void showBanner() {
		GDTUtil.getInstance().showBanner();

	}


	//SDK顺序执行模块
	private void OneAdShowggcl1(final int ad_id) {
		// cur_ad_id and cur_sdk_index are shared. A later call for another slot stops this
		// thread's loop, and a later call for the same slot resets the index both threads advance.
		cur_ad_id = ad_id;
		Ad_show_result[ad_id - 1] = 0;
		new Thread() {
			@Override
			public void run() {
				try {
					int time_count = 0;
					cur_sdk_index = 0;
					// Stops on success, after four positions, or when another slot takes over. A
					// waiting state (-1) is reset to 0 after 15 sleeps of 100 ms, which moves on
					// to the next SDK. With order {6, 1, 0, 0}, both 0 entries fail at once.
					while ((cur_ad_id == ad_id) && cur_sdk_index < 4 && (Ad_show_result[ad_id - 1] <= 0)) {
						if (cur_sdk_index < 4 && (Ad_show_result[ad_id - 1] == 0)) {
							System.out.println("-------------sdk_ID------" + cur_sdk_shunxu[cur_sdk_index]);
							Ad_show_result[ad_id - 1] = -1;
							int sdk_id = cur_sdk_shunxu[cur_sdk_index];
							//编号不是1和6的SDK直接判定失败
							if (sdk_id != 1 && sdk_id != 6) {
								AD_Fail(ad_id);
							} else {
								GDTUtil.getInstance().showInterstitial(ad_id);
							}
							cur_sdk_index++;
							time_count = 0;
						}
						time_count += 100;
						Thread.sleep(100);
						//等待超时，重置为失败以执行下一个SDK
						if (time_count >= 1500) {
							Ad_show_result[ad_id - 1] = 0;
							time_count = 0;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.d("qyg" + "ad", "广告异常");
				}
			}
		}.start();
	}

	//成功回调
	public static void AD_Success(int ad_id) {
		// A result of 1 ends the polling loop at its next check.
		Ad_show_result[ad_id - 1] = 1;
	}

	//失败回调
	public static void AD_Fail(int ad_id) {
		Ad_show_result[ad_id - 1] = 0;
	}


}
