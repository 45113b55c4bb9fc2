/*
 * Wraps an ad SDK for Android apps behind a singleton that first learns from a backend whether ads
 * are enabled for this media, then hands out one inner object per ad format: native custom, native
 * media, paster, express, splash, interstitial, banner and reward. init reads or takes the media
 * code, posts fetchAdConfig to a Handler on the calling thread, and uploads a device description.
 * fetchAdConfig stores the app id and, through MService, the position codes in static fields and
 * default SharedPreferences. Each format reads its position code through a lazy getter that falls
 * back to those preferences, and getAppId resolves the app id passed with that code to the SDK.
 * Several formats fall back along a chain when a position is empty or a load fails; the
 * interstitial, for example, goes native custom, then native express, then the SDK interstitial.
 */
package com.ij.gdt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ij.gdt.net.ApiService;
import com.ij.gdt.net.HttpCallback;
import com.ij.gdt.net.HttpMethod;
import com.ij.gdt.net.Request;
import com.ij.gdt.net.Response;
import com.ij.gdt.util.DeUtil;
import com.ij.gdt.util.NSLog;
import com.ij.gdt.util.RewardNativeWrap;
import com.ij.gdt.util.TsUtil;
import com.ij.gdt.view.AdNative1Image2Text;
import com.ij.gdt.view.AdNative2I2T;
import com.ij.gdt.view.AdNative2Image2Text;
import com.ij.gdt.view.AdNative3I;
import com.ij.gdt.view.AdNative3Image;
import com.ij.gdt.view.AdNativeBanner;
import com.ij.gdt.view.AdNativePasterView;
import com.ij.gdt.view.AdNativeSplash;
import com.ij.gdt.view.AdVideoActivity;
import com.ij.gdt.view.IAdNativeCustom;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.ads.nativ.NativeMediaAD;
import com.qq.e.ads.nativ.NativeMediaADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.AdPatternType;
import com.qq.e.comm.util.AdError;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADShow {
	public static final String VERSION = "1.0.10";
	private static final String TAG = "ad";
	/**
	 * Starts true, so the first getAppId call with an empty appId fetches configuration.
	 * fetchAdConfig turns it off on every 200 response and back on only when that response carries
	 * Enabled true and an AppID.
	 */
	private static boolean adEnabled = true;
	/**
	 * Media code sent to the backend. It is set by either init overload, and fetchAdConfig does
	 * nothing while it is empty.
	 */
	public static String MediumCode = "";
	/**
	 * App id from the backend, mirrored in preferences under APPID. fetchAdConfig empties it when
	 * ads are disabled.
	 */
	private static String appId = "";
	/**
	 * Hands objects to other components by key. ADRewardNative stores a RewardNativeWrap here
	 * before starting AdVideoActivity with that key, and entries stay until removeCachedObject
	 * drops them.
	 */
	private Map<String, Object> objectCache = new HashMap<String, Object>();

	/**
	 * Static position codes, one per slot, shared by every ad object in the process.
	 * savePositionIds overwrites them from the backend, fetchAdConfig empties them when ads are
	 * disabled, and each getXxxPosId lazily refills an empty one from preferences.
	 */
	private static String bannerPosId = "";
	private static String bannerNativePosId = "";
	private static String interPosId = "";
	private static String interNativePosId = "";
	private static String interNativeExpressPosId = "";
	private static String interPortraitPosId = "";
    private static String splashPosId = "";
	private static String splashNativePosId = "";
	private static String nativeExpressPosId = "";
	private static String nativeExpressSupportVideoPosId = "";
	private static String nativeVideoPosId = "";
	private static String nativePosId = "";
	private static String rewardPosId = "";
	//缓存广告位ID
	private static Map<String, String> positionIdCache = null;
	private static ADShow instance = new ADShow();

	private ADShow(){
	}

    /**
     * Reads the media code from the gdtucfg asset, then posts fetchAdConfig to a Handler so the
     * blocking backend check runs after this method returns. It also uploads the device
     * description with MediumCode added. new Handler() needs a Looper on the calling thread, so
     * this must be called from the main thread or another looper thread.
     */
    public static void init(final Context context){
        MediumCode = readMediaCode(context);
        ApiService api = ApiService.getInstance();
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ADShow.fetchAdConfig(context);
            }
        });
        // DeUtil builds the device description and the media code is added so the upload carries
        // it. A JSONException only skips that field; the upload still goes ahead.
        JSONObject jo = DeUtil.description(context);
        try {
            jo.put("MediumCode",MediumCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The upload result is only logged and does not gate any ad loading.
        api.postDeviceInfo(jo.toString(), new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                NSLog.i(TAG,"onComplete/response:" + response.getBody());
            }
            @Override
            public void onError(Throwable e) {
                NSLog.e(TAG,"postDeviceInfo", e);
            }
        });
    }

    /**
     * Same as init(Context), but uses the given media code instead of reading the gdtucfg asset.
     */
    public static void init(String mediaCode, final Context context){
        MediumCode = mediaCode;
        ApiService api = ApiService.getInstance();
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ADShow.fetchAdConfig(context);
            }
        });
        JSONObject jo = DeUtil.description(context);
        try {
            jo.put("MediumCode",MediumCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.postDeviceInfo(jo.toString(), new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                NSLog.i(TAG,"onComplete/response:" + response.getBody());
            }
            @Override
            public void onError(Throwable e) {
                NSLog.e(TAG, "postDeviceInfo", e);
            }
        });
    }

    /**
     * Synchronized, so the call posted from init and an on-demand call from getAppId cannot
     * interleave. It blocks the calling thread for up to 5 s per backend request, and makes two
     * requests when ads are enabled, because MService waits on a FutureTask.
     */
    private static synchronized void fetchAdConfig(Context context) {
		if(MediumCode !=null && MediumCode.length() >0){
			// A null response (timeout or exception) or any code other than 200 leaves adEnabled,
			// appId and the position codes as they were.
			Response response = new MService().checkADEnabled(MediumCode);
			if (null != response && response.getCode() == 200) {
				// Ads are assumed off until the body proves otherwise. A body such as
				// {"Enabled":false} therefore leaves adEnabled false, and the block below clears
				// every slot.
				adEnabled = false;
				String body = response.getBody();
				try {
					JSONObject jo = new JSONObject(body);
					// All three checks must pass. For example, Enabled true without an AppID still
					// counts as disabled.
					if (jo.has("Enabled") && jo.getBoolean("Enabled") && jo.has("AppID")) {
						//开启广告
						adEnabled = true;
						appId = jo.getString("AppID");
						// commit writes synchronously, so APPID is stored before the position list
						// is requested.
						PreferenceManager.getDefaultSharedPreferences(context).edit().putString("APPID", appId).commit();
						//加载广告位
						Response adPosIdResp = new MService().loadPositionID(ADShow.MediumCode);
						if (null != adPosIdResp && adPosIdResp.getCode() == 200) {
							new MService().savePositionIds(adPosIdResp.getBody(), context);
						}else{
							NSLog.e(TAG, "loadPositionID,接口调用失败", new Exception(null == adPosIdResp ? "接口调用失败" : adPosIdResp.getMessage()));
						}
					}
					// Clears both the static fields and their preference keys, so the lazy getters
					// cannot bring old codes back from preferences.
					if (!adEnabled) {
						//不允许开启广告
						appId = "";
						bannerPosId = "";
						bannerNativePosId = "";
						interPosId = "";
						interPortraitPosId = "";
						interNativePosId = "";
						interNativeExpressPosId = "";
						splashPosId = "";
						splashNativePosId = "";
						nativeExpressPosId = "";
						nativeExpressSupportVideoPosId = "";
						nativeVideoPosId = "";
						nativePosId = "";
						rewardPosId = "";
                        NSLog.i(TAG, "不允许开启广告[" + MediumCode + "]");
                        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("BannerPosID").remove("InterteristalPosID").remove("SplashPosID").remove("SplashNativePosID").remove("NativeExpressPosID").remove("NativeExpressSupportVideoPosID").remove("NativePosID").remove("NativeVideoPosID").remove("RewardPosID").remove("BannerNativePosID").remove("InterteristalNativePosID").remove("InterteristalNativeExpressPosID").remove("InterPortraitPosID").remove("APPID").commit();
					}
				} catch (JSONException e) {
					NSLog.e(TAG, "判断是否开启广告失败[" + MediumCode + "]", e);
				}
			}
		}
	}

	public static ADShow getInstance() {
		return instance;
	}

	public static boolean isMultiProcess(){
		return MultiProcessFlag.isMultiProcess();
	}

	public static void setMultiProcess(boolean enabled) {
		MultiProcessFlag.setMultiProcess(enabled);
	}
	/**
	 * Rounds to the nearest pixel. For example, 50 dp at density 2.0 gives 100.5, which truncates
	 * to 100, and 25 dp at density 1.5 gives 37.5 + 0.5 = 38.
	 */
	private static int dpToPx(Context context,float dpVal) {
		return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// 抛出受检异常而无需声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The type parameter T is inferred as RuntimeException at each call site, so a checked
		// Exception leaves without a throws clause. The RuntimeException return type exists only
		// so callers can write throw sneakyThrow(ex), and the compiler then treats that branch as
		// ending.
		throw (T) thrown;
	}

	/**
	 * Returns the value passed to the SDK as the app id for one position. An Id cached in
	 * positionIdCache for that position code wins; otherwise the global appId is used. While ads
	 * are enabled and appId is still empty, it first calls fetchAdConfig synchronously, which can
	 * block the caller for several seconds. When ads are disabled, no fetch is made and an empty
	 * string can come back.
	 */
	private String getAppId(Context context,String positionId) {
		if (adEnabled) {
			if (TextUtils.isEmpty(appId)) {
				fetchAdConfig(context);
			}
		}
		// positionIdCache is filled only by savePositionIds in this process. Until the backend
		// list has been loaded once, the lookup misses even though preferences hold code-to-Id
		// pairs.
		if (positionIdCache != null && positionIdCache.containsKey(positionId)) {
			return positionIdCache.get(positionId);
		}
		if (TextUtils.isEmpty(appId)) {
			NSLog.e(TAG, "广告ID空", new Exception("APPID null"));
		}
		return appId;
	}

	/**
	 * 读取配置
	 * @param context
	 *            上下文
	 * @param key
	 *            获取配置键
	 * @return 配置值，不存在时为空串
	 */
	private String getPreferenceString(Context context, String key) {
		// Uses the default shared preferences, the same file that fetchAdConfig and
		// savePositionIds write.
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPreferences.getString(key, "");
	}

    /**
     * 从assets配置gdtucfg中获取gdt_m_c(媒体代码)
     * @param context
     * @return 媒体代码，失败时为空串
     */
	private static String readMediaCode(Context context) {
		// Any IO or JSON failure is caught, as is an empty file or a missing gdt_m_c key, so
		// callers always get a string and never an exception.
		String mediaCode = "";
		try {
			InputStream is = context.getAssets().open("gdtucfg");
			int size = is.available();
			// Read the entire asset into a local byte buffer.
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			String txt = new String(buffer, "utf-8");
			if (txt != null && txt.length() != 0) {
				JSONObject jo = new JSONObject(txt);
				if (jo.has("gdt_m_c")) {
					mediaCode = jo.getString("gdt_m_c");
				} else {
					NSLog.e(TAG, "未配置mediaCode", new Exception("gdtucfg"));
				}
			} else {
				NSLog.e(TAG, "未获取mediaCode", new Exception("gdtucfg"));
			}
		} catch (Exception ex) {
			NSLog.e(TAG, "获取mediaCode失败：", ex);
		}
		return mediaCode;
	}

	/**
	 * Lazy getter pattern shared by every position getter below. The static field is checked
	 * first, then the preference key written by savePositionIds. An empty result is logged and
	 * returned as an empty string, which the ad classes treat as the slot not being configured.
	 */
	private String getBannerPosId(Context context) {
		if (TextUtils.isEmpty(bannerPosId)) {
			bannerPosId = getPreferenceString(context, "BannerPosID");
			if (TextUtils.isEmpty(bannerPosId)) {
				NSLog.e(TAG, "广告条ID空", new Exception("BannerPosID null"));
			}
		}
		return bannerPosId;
	}
	
	/**
	 * Native banner slot. setupBanner prefers it over the SDK BannerView whenever it is non-empty.
	 */
	private String getBannerNativePosId(Context context) {
		if(TextUtils.isEmpty(bannerNativePosId)){
			bannerNativePosId=getPreferenceString(context, "BannerNativePosID");
			if(TextUtils.isEmpty(bannerNativePosId)){
				NSLog.e(TAG, "广告条ID空", new Exception("BannerNativePosID null"));
			}
		}
		return bannerNativePosId;
	}

	/**
	 * Portrait and landscape interstitials have separate slots. In portrait, if the portrait code
	 * is not loaded yet but the landscape code is, the landscape code is returned without reading
	 * InterPortraitPosID. For example, interPosId filled by savePositionIds or by an earlier
	 * landscape call makes a later portrait call return it.
	 */
	private String getInterPosId(Context context) {
		boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		if (portrait) {
			if (TextUtils.isEmpty(interPortraitPosId) && !TextUtils.isEmpty(interPosId)) {
				return interPosId;
			}
			if (TextUtils.isEmpty(interPortraitPosId)) {
				interPortraitPosId = getPreferenceString(context, "InterPortraitPosID");
				if (TextUtils.isEmpty(interPortraitPosId)) {
					NSLog.e(TAG, "插屏ID空", new Exception("InterPortraitPosID null"));
				}
			}
			return interPortraitPosId;
		}
		// Any orientation other than portrait, including undefined, takes the landscape slot.
		if (TextUtils.isEmpty(interPosId)) {
			interPosId = getPreferenceString(context, "InterteristalPosID");
			if (TextUtils.isEmpty(interPosId)) {
				NSLog.e(TAG, "插屏ID空", new Exception("InterteristalPosID null"));
			}
		}
		return interPosId;
	}
	
	/**
	 * ADInterstitial uses this slot as the second step of its fallback chain.
	 */
	private String getInterNativeExpressPosId(Context context) {
		if(TextUtils.isEmpty(interNativeExpressPosId)){
			interNativeExpressPosId=getPreferenceString(context, "InterteristalNativeExpressPosID");
			if(TextUtils.isEmpty(interNativeExpressPosId)){
				NSLog.e(TAG, "插屏ID空", new Exception("InterteristalNativeExpressPosID null"));
			}
		}
		return interNativeExpressPosId;
	}
	/**
	 * This slot is the first step of ADInterstitial's chain and the posId override for the
	 * ADNativeCustom it creates.
	 */
	private String getInterNativePosId(Context context) {
		if(TextUtils.isEmpty(interNativePosId)){
			interNativePosId=getPreferenceString(context, "InterteristalNativePosID");
			if(TextUtils.isEmpty(interNativePosId)){
				NSLog.e(TAG, "插屏ID空", new Exception("InterteristalNativePosID null"));
			}
		}
		return interNativePosId;
	}
	/**
	 * SDK splash slot, used by ADSplash.fallbackToSplash.
	 */
	private String getSplashPosId(Context context) {
		if (TextUtils.isEmpty(splashPosId)) {
			splashPosId = getPreferenceString(context, "SplashPosID");
			if (TextUtils.isEmpty(splashPosId)) {
				NSLog.e(TAG, "开屏ID空", new Exception("SplashPosID null"));
			}
		}
		return splashPosId;
	}
	
	/**
	 * When this slot is non-empty, ADSplash tries a native splash first.
	 */
	private String getSplashNativePosId(Context context) {
		if(TextUtils.isEmpty(splashNativePosId)){
			splashNativePosId=getPreferenceString(context, "SplashNativePosID");
			if(TextUtils.isEmpty(splashNativePosId)){
				NSLog.e(TAG, "开屏原生ID空", new Exception("SplashNativePosID null"));
			}
		}
		return splashNativePosId;
	}

	/**
	 * ADNativeExpress and ADNativeExpressList pick between this slot and the video-capable one
	 * below by their supportVideo flag.
	 */
	private String getNativeExpressPosId(Context context) {
		if (TextUtils.isEmpty(nativeExpressPosId)) {
			nativeExpressPosId = getPreferenceString(context, "NativeExpressPosID");
			if (TextUtils.isEmpty(nativeExpressPosId)) {
				NSLog.e(TAG, "原生广告（模板）ID空", new Exception("NativeExpressPosID null"));
			}
		}
		return nativeExpressPosId;
	}

	private String getNativeExpressSupportVideoPosId(Context context) {
		if (TextUtils.isEmpty(nativeExpressSupportVideoPosId)) {
			nativeExpressSupportVideoPosId = getPreferenceString(context, "NativeExpressSupportVideoPosID");
			if (TextUtils.isEmpty(nativeExpressSupportVideoPosId)) {
				NSLog.e(TAG, "原生广告（模板）ID空",
						new Exception("NativeExpressSupportVideoPosID null"));
			}
		}
		return nativeExpressSupportVideoPosId;
	}

	/**
	 * Shared by ADNativeMedia, ADNativeMediaList, the paster, and ADRewardNative's fallback.
	 */
	private String getNativeVideoPosId(Context context) {
		if (TextUtils.isEmpty(nativeVideoPosId)) {
			nativeVideoPosId = getPreferenceString(context, "NativeVideoPosID");
			if (TextUtils.isEmpty(nativeVideoPosId)) {
				NSLog.e(TAG, "原生视频广告（自渲染）ID空",
						new Exception("NativeVideoPosID null"));
			}
		}
		return nativeVideoPosId;
	}

	/**
	 * Default slot for ADNativeCustom and ADNativeCustomList unless posId overrides it.
	 */
	private String getNativePosId(Context context) {
		if (TextUtils.isEmpty(nativePosId)) {
			nativePosId = getPreferenceString(context, "NativePosID");
			if (TextUtils.isEmpty(nativePosId)) {
				NSLog.e(TAG, "原生视频广告（自渲染）ID空", new Exception("NativePosID null"));
			}
		}
		return nativePosId;
	}

	/**
	 * ADRewardNative falls back to the native video slot when this one is empty. ADReward uses it
	 * as is.
	 */
	private String getRewardPosId(Context context) {
		if (TextUtils.isEmpty(rewardPosId)) {
			rewardPosId = getPreferenceString(context, "RewardPosID");
			if (TextUtils.isEmpty(rewardPosId)) {
				NSLog.e(TAG, "激励视频广告ID空", new Exception("RewardPosID null"));
			}
		}
		return rewardPosId;
	}
	/*************************************************************************************
	 * Native Custom template ad
	 **************************************************************************************/
	public ADNativeCustom adNativeCustom(Activity activity,int width,int height,int marginLeft,int marginTop,boolean visible,boolean showClose,int count,ADNativeCustomListener listener) {
		// Variant that creates its own white FrameLayout over the activity content, offset by the
		// margins given in dp and centred.
		return new ADNativeCustom().initWithMargins(activity,width,height,marginLeft,marginTop,visible,showClose,count,listener);
	}
	public ADNativeCustom addNativeCustom(Activity activity,int width,int height,ViewGroup container,boolean visible,boolean showClose,int count,ADNativeCustomListener listener) {
		// Variant that renders into a caller-owned container; destroy empties it but leaves it
		// attached.
		return new ADNativeCustom().initWithContainer(activity,width,height,container,visible,showClose,count,listener);
	}
		
	/**
	 * Self-rendered native ads. It requests NativeAD data for the native (or overridden) slot,
	 * builds one template view per item and stacks the views in the container. The flow is init,
	 * then setupAd, then a delayed loadAd, then onADLoaded into addAds; destroy undoes the views.
	 */
	public class ADNativeCustom{
		private Activity activity;
		private NativeAD nativeAd;
		private ViewGroup container;
		private ADNativeCustomListener listener;
		private int width;
		private int height;
		private int marginTop;
		private int marginLeft;
		private boolean visible;
		/**
		 * True only when this object created and attached the container. It decides whether
		 * several ads get a ScrollView and whether destroy detaches the container.
		 */
		private boolean addedToContent;
		/**
		 * Items currently shown. ClosedClick removes from it, clearAds empties it, and addAds
		 * refills it from each batch.
		 */
		private List<NativeADDataRef> adList=new ArrayList<NativeADDataRef>();
		private boolean showClose=true;
		private int adCount=1;
		/**
		 * ADInterstitial sets this before init to use the interstitial native slot. null means the
		 * default native slot.
		 */
		private String posId;
		private ADNativeCustom(){
		}
		/**
		 * destroy runs first, so reinitialising an object removes what it showed before. A count
		 * below 1 is raised to 1, so 0 loads one ad.
		 */
		@Deprecated
		private ADNativeCustom initWithMargins(Activity activity,int width,int height,int marginLeft,int marginTop,boolean visible,boolean showClose,int count,ADNativeCustomListener listener){
			try{
				destroy();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			this.width=width;
			this.height=height;
			this.marginLeft=marginLeft;
			this.marginTop=marginTop;
			this.activity = activity;
			this.visible=visible;
			this.adCount=count<=0?1:count;
			this.showClose=showClose;
			this.listener = listener;
			if (this.activity != null) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				// Margins are given in dp and converted here. For example, marginTop 10 at density
				// 3.0 becomes 30 px.
				lp.topMargin = dpToPx(activity,marginTop);
				lp.leftMargin = dpToPx(activity,marginLeft);
				lp.gravity = Gravity.CENTER;
				container = new FrameLayout(activity);
				container.setBackgroundColor(Color.parseColor("#ffffff"));
				this.activity.addContentView(container, lp);
				addedToContent=true;
			}
			setupAd(container);
			return this;
		}
		private ADNativeCustom initWithContainer(Activity activity,int width,int height,ViewGroup container,boolean visible,boolean showClose,int count,ADNativeCustomListener listener){
			try {
				destroy();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.width=width;
			this.height=height;
			this.activity = activity;
			this.visible=visible;
			this.container = container;
			this.adCount=count<=0?1:count;
			this.showClose=showClose;
			this.listener = listener;
			setupAd(container);
			return this;
		}
		/**
		 * checkPrecondition throws when activity or container is null, so nothing is created. An
		 * empty slot only reports onError, and the NativeAD is still built with that code.
		 * getAppId here may block while configuration is fetched.
		 */
		private void setupAd(ViewGroup container) {
			checkPrecondition();
			String propId = posId != null ? posId : getNativePosId(activity);
			nativeAd = new NativeAD(activity, getAppId(activity,propId), propId,new NativeCustomListener());
			// A hidden container still loads. addAds makes it visible again only when visible was
			// true, so a hidden ad waits for setVisible(true).
			if (!visible) {
				setVisible(false);
			}
			// The load is posted on the container 100 ms later, so it runs on the UI thread after
			// init has returned this object to the caller.
			container.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadAd(adCount);
				}
			}, 100);
		}
		/**
		 * Synchronized with clearAds. It rebuilds the whole display from the newest batch: old
		 * items are dropped, the container is emptied, then each supported item gets a view. Any
		 * exception, including a failed precondition, is logged and swallowed, so the listener
		 * then hears onError from checkPrecondition but no onSuccess.
		 */
		private synchronized void addAds(List<NativeADDataRef> adDatas){
			clearAds();
			try{
				checkPrecondition();
				//加载广告
				if(container !=null && visible){
					container.setVisibility(View.VISIBLE);
				}
				if (container != null && container.getChildCount() > 0) {
					container.removeAllViews();
				}
				if(adList ==null){
					this.adList = adDatas;
				}else{
					this.adList.clear();
					this.adList.addAll(adDatas);
				}
				
				if(container !=null){
					LinearLayout ll=null;
					// More than one item is stacked vertically. With a self-created overlay, the
					// stack goes inside a new ScrollView; a caller's container gets the stack
					// directly.
					if(this.adList.size()>1){
						 ll =new LinearLayout(activity);
						 ll.setOrientation(LinearLayout.VERTICAL);
						 ll.setGravity(Gravity.CENTER_HORIZONTAL);
						 ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						 if(addedToContent){
							 ScrollView sv=new ScrollView(activity);
							 container.addView(sv);
							 sv.addView(ll, linearParams);
						 }else{
							 container.addView(ll, linearParams);
						 }
					}
					
					for(NativeADDataRef adData:this.adList){
						int adType=adData.getAdPatternType();
						ViewGroup adLayout=null;
						// Three pattern-type groups map to template views. NATIVE_VIDEO items use
						// the two-image/two-text template with the media view hidden and only the
						// cover image shown.
						if(adType == AdPatternType.NATIVE_3IMAGE){
							AdNative3Image v=new AdNative3Image(activity);
							v.setText(adData.getDesc());
							v.setTitle(adData.getTitle());
							v.setImages(adData.getImgList());
							// The close button exists only when showClose is set; each button gets
							// its own ClosedClick tied to that item.
							v.buttonView.setVisibility(showClose?View.VISIBLE:View.GONE);
							v.buttonView.setOnClickListener(showClose? new ClosedClick(v,adData):null);
							adLayout=v;
						}else if(adData.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT){
							AdNative1Image2Text v=new AdNative1Image2Text(activity);
							v.setLogoImage(adData.getIconUrl());
							v.setTitle(adData.getTitle());
							v.setText(adData.getDesc());
							v.buttonView.setVisibility(showClose?View.VISIBLE:View.GONE);
							v.buttonView.setOnClickListener(showClose? new ClosedClick(v,adData):null);
							adLayout=v;
						}else if(adData.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT||adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO){
							AdNative2Image2Text v=new AdNative2Image2Text(activity);
							v.setTitle(adData.getTitle());
							v.setText(adData.getDesc());
							v.setBigImage(adData.getImgUrl());
							v.setLogoImage(adData.getIconUrl());
							v.mediaView.setVisibility(View.GONE);
							v.imageView.setVisibility(View.VISIBLE);
							v.buttonView.setVisibility(showClose?View.VISIBLE:View.GONE);
							v.buttonView.setOnClickListener(showClose? new ClosedClick(v,adData):null);
							adLayout=v;
						}
						// Unsupported types are logged and skipped, so onSuccess can fire with
						// fewer views than items, or with none.
						if(adLayout ==null){
							NSLog.i(TAG, "不支持的原生广告模板类型：" + adType);
						}else{
							ViewGroup.LayoutParams lp = buildLayoutParams();
							if(ll ==null){
								container.addView(adLayout, lp);
							}else{
								ll.addView(adLayout, lp);
							}
							// Exposure is reported once per view, right after the view is
							// attached. Taps go through AdClick to the SDK's onClicked.
							adData.onExposured(adLayout);
							adLayout.setOnClickListener(new AdClick(adData));
						}
					}
					// nativeAd is checked as well, so success is reported only for an object whose
					// NativeAD was created.
					if (listener != null && nativeAd != null) {
						listener.onSuccess();
					}
				}else{
					if (listener != null && nativeAd != null) {
						listener.onError(new AdError(-1, "广告容器为null"));
					}
					try {
						destroy();
					} catch (Exception ex) {
						ex
								.printStackTrace();
					}
				}
			}catch(Exception ex){
				NSLog.e(TAG,"addAd",ex);
			}
		}

		/**
		 * Only drops references; no per-item destroy is called for NativeADDataRef here.
		 */
		private synchronized void clearAds(){
			if(this.adList !=null){
				try{
					this.adList.clear();
				}catch(Exception ex){
					NSLog.e(TAG, "destroy", ex);
				}
			}
		}
		/**
		 * A missing activity or container is fatal: the listener gets onError with code -1, and
		 * the exception is rethrown unchecked through sneakyThrow. An empty slot is only reported,
		 * and callers carry on with that empty code.
		 */
		private void checkPrecondition() {
			if (activity == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Activity不能为null"));
				}
				Exception ex = new Exception("Activity不能为null");
				NSLog.e(TAG, "adnativecustom.precondition", ex);
				throw sneakyThrow(ex);
			}
			if(container == null){
				if (listener != null) {
					listener.onError(new AdError(-1, "广告位置容器不能为null"));
				}
				Exception ex = new Exception("广告容器不能为null");
				NSLog.e(TAG, "adnativecustom.precondition", ex);
				throw sneakyThrow(ex);
			}
			String propId = posId != null ? posId : getNativePosId(activity);
			if (propId == null || propId.length() == 0) {
				NSLog.i(TAG, "不支持的广告类型");
				if (listener != null) {
					listener.onError(new AdError(-1, "不支持的广告类型"));
				}
			}
		}
		private ViewGroup.LayoutParams buildLayoutParams(){
			// -2 根据content高度确定,
			// -1==FILL_PARENT==MATCH_PARENT 填满,
			// 大于0 为固定的dp值
			ViewGroup.LayoutParams lp =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			// 0 and negative values other than -1 and -2 keep the defaults, MATCH_PARENT width and
			// WRAP_CONTENT height. For example, width 300 at density 2.0 becomes 300 × 2 + 0.5 =
			// 600.5, truncated to 600 px.
			if(width==-1){
				lp.width=ViewGroup.LayoutParams.MATCH_PARENT;
			}else if(width==-2){
				lp.width=ViewGroup.LayoutParams.WRAP_CONTENT;
			}else if(width>0){
				lp.width=dpToPx(activity, width);
			}
			
			if(height==-1){
				lp.height=ViewGroup.LayoutParams.MATCH_PARENT;
			}else if(height==-2){
				lp.height=ViewGroup.LayoutParams.WRAP_CONTENT;
			}else if(height>0){
				lp.height=dpToPx(activity, height);
			}
			return lp;
		}
		/**
		 * Only a self-created container is detached from its parent; a caller's container is
		 * emptied but stays in place. The list is cleared in finally, so it empties even if view
		 * removal throws. The exception still propagates, which is why the init methods wrap
		 * destroy in try/catch.
		 */
		public void destroy() {
			try{
				if(container !=null){
					container.removeAllViews();
					if(addedToContent ){
						ViewGroup parentContainer = (ViewGroup) container.getParent();
						if (parentContainer != null) {
							parentContainer.removeView(container);
						}
					}
				}
			}catch(Exception ex){
				throw ex;
			}finally {
				clearAds();
			}
		}
		/**
		 * Public so callers can reload. A count below 1 becomes 1, and the new batch replaces the
		 * current one through addAds.
		 */
		public void loadAd(int count) {
			if (nativeAd != null) {
				nativeAd.loadAD(count<=0?1:count);
			}
		}
		public void setVisible(boolean visible) {
			if(container !=null){
				container.setVisibility(visible?View.VISIBLE:View.GONE);
			}
		}
		/**
		 * Close-button handler for one item. The listener gets the item's index before the item is
		 * removed, so the index matches the list as it was shown. Removing the last item destroys
		 * the whole object; otherwise only that item's view leaves its parent.
		 */
		class ClosedClick implements View.OnClickListener {
			private NativeADDataRef adData;
			private boolean closeFlag = false;
			private ViewGroup adContainer = null;

			private ClosedClick(ViewGroup adContainer,NativeADDataRef adData) {
				this.adContainer = adContainer;
				this.adData = adData;
			}

			public void onClick(View v) {
				try {
					if (adContainer != null && adList !=null && adData !=null) {
						if (listener != null) {
							listener.onClose(adList.indexOf(adData),adContainer);
						}
						//删除数据
						if(adList.remove(adData)){
							//删除ui中的
							if(adList.size()==0){
								destroy();
							}else{
								ViewGroup parentContainer = (ViewGroup) adContainer.getParent();
								if (parentContainer.getChildCount() > 0) {
									parentContainer.removeView(adContainer);
								}else{
									destroy();
								}
							}
						}
					}
				} catch (Exception ex) {
					NSLog.e(TAG, "adnativecustom.closedClick",ex);
					try {
						destroy();
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}

				return;
			}
		} 
		class AdClick implements View.OnClickListener {
			private NativeADDataRef adData;
			private AdClick( NativeADDataRef adData) {
				this.adData = adData;
			}
			public void onClick(View v) {
				if(adData !=null){
					adData.onClicked(v);
				}
				return;
			}
		} 
		/**
		 * Routes SDK callbacks into this object: loaded data goes to addAds, and errors and
		 * no-fill go to the listener.
		 */
		class NativeCustomListener implements NativeAD.NativeAdListener{
			@Override
			public void onADError(NativeADDataRef arg0, AdError error) {
				// Errors tied to a single item are forwarded like load errors. A null error is
				// still forwarded and logged with a fixed message.
				if (listener != null && nativeAd != null) {
					listener.onError(error);
				}
				if (error == null) {
					NSLog.e(TAG, "adnativecustom.onADError", new Exception("曝光错误"));
				} else {
					NSLog.e(TAG, "adnativecustom.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
				}
			}

			@Override
			public void onADLoaded(List<NativeADDataRef> adList) {
				addAds(adList);
			}

			@Override
			public void onADStatusChanged(NativeADDataRef ad) {
				// App-download ads whose getAPPStatus() is 4 are left out of the debug log; every
				// other status change is logged through TsUtil.
				if(!ad.isAPP() || ad.getAPPStatus()!=4){
					NSLog.d(TAG, TsUtil.getNativeADSts(ad));
				}
			}

			@Override
			public void onNoAD(AdError error) {
				if (listener != null) {
					listener.onError(error);
				}
				NSLog.e(TAG, "adnativecustom.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
			}
		}
	}
	
	public ADNativeCustomList loadNativeCustomList(Context context, ADNativeCustomListListener listener){
		// Returns the data-only helper; nothing is requested until its loadAd is called.
		return new ADNativeCustomList().loadAdList(context, listener);
	}
	/**
	 * Data-only variant: no views are built. Loaded NativeADDataRef items go straight to the
	 * listener, and rendering them is left to the caller.
	 */
	public class ADNativeCustomList{
		private Context context;
		private NativeAD nativeAd;
		private ADNativeCustomListListener listener;
		private ADNativeCustomList(){
		}
		/**
		 * Creates only the NativeAD; the caller must call loadAd to request data. A null context
		 * throws through checkPrecondition before anything is created.
		 */
		public ADNativeCustomList loadAdList(Context context, ADNativeCustomListListener listener){
			this.context = context;
			this.listener = listener;
			checkPrecondition();
			String propId = getNativePosId(context);
			nativeAd = new NativeAD(context, getAppId(context,propId), propId,new NativeCustomListener());
			return this;
		}
		public void loadAd(int count) {
			if (nativeAd != null) {
				nativeAd.loadAD(count<=0?1:count);
			}
		}
		private void checkPrecondition() {
			if (context == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Context不能为null"));
				}
				Exception ex = new Exception("Context不能为null");
				NSLog.e(TAG, "adnativecustomlist.precondition", ex);
				throw sneakyThrow(ex);
			}
			String propId = getNativePosId(context);
			if (propId == null || propId.length() == 0) {
				NSLog.i(TAG, "不支持的广告类型");
				if (listener != null) {
					listener.onError(new AdError(-1, "不支持的广告类型"));
				}
			}
		}
		class NativeCustomListener implements NativeAD.NativeAdListener{
			@Override
			public void onADError(NativeADDataRef arg0, AdError error) {
				if (listener != null && nativeAd != null) {
					listener.onError(error);
				}
				if (error == null) {
					NSLog.e(TAG, "adnativecustomlist.onADError", new Exception("曝光错误"));
				} else {
					NSLog.e(TAG, "adnativecustomlist.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
				}
			}

			@Override
			public void onADLoaded(List<NativeADDataRef> adList) {
				if (listener != null) {
					listener.onLoaded(adList);
				}
			}

			@Override
			public void onADStatusChanged(NativeADDataRef ad) {
				if(!ad.isAPP() || ad.getAPPStatus()!=4){
					NSLog.d(TAG, TsUtil.getNativeADSts(ad));
				}
			}

			@Override
			public void onNoAD(AdError error) {
				if (listener != null) {
					listener.onError(error);
				}
				NSLog.e(TAG, "adnativecustomlist.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
			}
		}
	}
	
	
	/*************************************************************************************
	 * Native Media template ad
	 **************************************************************************************/
	public ADNativeMedia addNativeMedia(Activity activity,ViewGroup container,boolean visible,boolean showClose,boolean autoPlayMobile,int count,ADNativeMediaListener listener){
		// autoPlayMobile becomes this object's autoPlay flag, which bindAd passes to each video
		// view.
		return new ADNativeMedia().initWithContainer(activity,container,visible,showClose,autoPlayMobile,count,listener);
	}
	public ADNativeMedia addNativeMedia(Activity activity,int marginLeft,int marginTop,boolean visible,boolean showClose,boolean autoPlayMobile,int count,ADNativeMediaListener listener) {
		return new ADNativeMedia().initWithMargins(activity,marginLeft,marginTop, visible, showClose,autoPlayMobile, count, listener);
	}
	/**
	 * Like ADNativeCustom but built on NativeMediaAD, so video items can play inline. Views are
	 * kept in viewMap by list position and bound to their player once the SDK reports that item's
	 * video loaded. Forward the host's onResume and onStop so players pause and resume with it.
	 */
	public class ADNativeMedia{
		private Activity activity;
		private NativeMediaAD nativeMediaAd;
		private ViewGroup container;
		private ADNativeMediaListener listener;
		private boolean visible;
		private boolean showClose=true;
		private boolean addedToContent;
		private boolean autoPlay;
		private int adCount=1;
		private List<NativeMediaADData> adList=new ArrayList<NativeMediaADData>();
		/**
		 * Maps a position in adList at addAds time to the view showing that item. bindAd finds the
		 * view through the item's current index in adList.
		 */
		private Map<Integer,IAdNativeCustom> viewMap=new HashMap<Integer, IAdNativeCustom>();
		/**
		 * Applied whenever a video is bound, and to videos already playing through setVolumeOn.
		 */
		private boolean volumeOn = true;
		private ADNativeMedia(){
		}
		/**
		 * Unlike ADNativeCustom, the overlay here gets no background colour and sizes are not
		 * configurable; every item view is MATCH_PARENT by WRAP_CONTENT.
		 */
		@Deprecated
		private ADNativeMedia initWithMargins(Activity activity,int marginLeft,int marginTop,boolean visible,boolean showClose,boolean autoPlay,int count,ADNativeMediaListener listener) {
			try{
				destroy();
			}catch(Exception ex){
				ex.printStackTrace();
			}
			this.showClose=showClose;
			this.activity = activity;
			this.visible=visible;
			this.autoPlay=autoPlay;
			this.adCount=count<=0?1:count;
			this.listener = listener;
						
			if (this.activity != null) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = dpToPx(activity,marginTop);
				lp.leftMargin = dpToPx(activity,marginLeft);
				lp.gravity = Gravity.CENTER;
				container = new FrameLayout(activity);
				this.activity.addContentView(container, lp);
				addedToContent=true;
			}
			setupAd(container);
			return this;
		}
		private ADNativeMedia initWithContainer(Activity activity,ViewGroup container,boolean visible,boolean showClose,boolean autoPlay,int count,ADNativeMediaListener listener){
			try {
				destroy();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.showClose=showClose;
			this.activity = activity;
			this.visible=visible;
			this.autoPlay=autoPlay;
			this.container=container;
			this.adCount=count<=0?1:count;
			this.listener = listener;
			setupAd(container);
			return this;
		}
		/**
		 * Sets the SDK's default download-confirmation policy, hides the container if requested,
		 * then posts the first load 100 ms later on the container.
		 */
		private void setupAd(ViewGroup container) {
			checkPrecondition();
			String propId = getNativeVideoPosId(activity);
			nativeMediaAd = new NativeMediaAD(activity, getAppId(activity, propId), propId, new NativeMediaListener());
			nativeMediaAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
			if (!visible) {
				setVisible(false);
			}
			container.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadAd(adCount);
				}
			}, 100);
		}
		/**
		 * Called from onADVideoLoaded. An item no longer in adList, or one with no view in
		 * viewMap, is ignored. autoPlay decides whether playback starts without a tap.
		 */
		private void bindAd(NativeMediaADData adData){
			if(this.adList !=null && viewMap !=null){
				int adIndex=adList.indexOf(adData);
				if(adIndex !=-1 && viewMap.get(adIndex) !=null){
					 viewMap.get(adIndex).bindMediaView(adData, true, volumeOn,autoPlay);
				}
			}
		}
		/**
		 * Unlike the plain native variant, this destroys each NativeMediaADData to release its
		 * player before emptying the list and the view map.
		 */
		private synchronized void clearAds(){
			if(this.adList !=null){
				try{
					for(NativeMediaADData adData:this.adList){
						if(adData !=null){
							adData.destroy();
						}
					}
					this.adList.clear();
					this.viewMap.clear();
				}catch(Exception ex){
					NSLog.e(TAG, "destroy", ex);
				}
			}
		}
		
		/**
		 * Makes the container visible whenever a batch arrives, even one created hidden with
		 * visible false. Exceptions are logged and swallowed, as in ADNativeCustom.addAds.
		 */
		private synchronized void addAds(List<NativeMediaADData> adDatas){
			clearAds();
			try{
				checkPrecondition();
				//加载广告
				if(container !=null && container.getVisibility() != View.VISIBLE){
					container.setVisibility(View.VISIBLE);
				}
				if (container != null && container.getChildCount() > 0) {
					container.removeAllViews();
				}
				
				this.viewMap.clear();
				if(adList ==null){
					this.adList = adDatas;
				}else{
					this.adList.clear();
					this.adList.addAll(adDatas);
				}
				if(container !=null){
					LinearLayout ll=null;
					// Several items need scroll events so video items can be told about scrolling.
					// An own overlay observes the new ScrollView; a caller's container has its
					// nearest ScrollView ancestor searched for.
					if(this.adList.size()>1){
						 ll =new LinearLayout(activity);
						 ll.setOrientation(LinearLayout.VERTICAL);
						 ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						 if(addedToContent){
							 ScrollView sv=new ScrollView(activity);
							 container.addView(sv);
							 sv.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener(sv));
							 sv.addView(ll, linearParams);
						 }else{
							 attachScrollListener(container);
							 container.addView(ll, linearParams);
						 }
						 
					}
					
					for(int i=0,k=this.adList.size();i<k;i++){
						NativeMediaADData adData =this.adList.get(i);
						int adType=adData.getAdPatternType();
						ViewGroup adLayout=null;
						if(adType == AdPatternType.NATIVE_3IMAGE){
							AdNative3Image v=new AdNative3Image(activity);
							v.setText(adData.getDesc());
							v.setTitle(adData.getTitle());
							v.setImages(adData.getImgList());
							v.buttonView.setVisibility(showClose?View.VISIBLE:View.GONE);
							v.buttonView.setOnClickListener(showClose? new ClosedClick(v,adData):null);
							adLayout=v;
						}else if(adData.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT||adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO){
							AdNative2Image2Text v=new AdNative2Image2Text(activity);
							v.setTitle(adData.getTitle());
							v.setText(adData.getDesc());
							v.setMediaImage(adData.getImgUrl());
							v.setLogoImage(adData.getIconUrl());
							v.mediaView.setVisibility(View.GONE);
							v.imageView.setVisibility(View.VISIBLE);
							v.buttonView.setVisibility(showClose?View.VISIBLE:View.GONE);
							v.buttonView.setOnClickListener(showClose? new ClosedClick(v,adData):null);
							adLayout=v;
						}else if(adData.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT){
							AdNative1Image2Text v=new AdNative1Image2Text(activity);
							v.setLogoImage(adData.getIconUrl());
							v.setTitle(adData.getTitle());
							v.setText(adData.getDesc());
							v.buttonView.setVisibility(showClose?View.VISIBLE:View.GONE);
							v.buttonView.setOnClickListener(showClose? new ClosedClick(v,adData):null);
							adLayout=v;
						}
						if(adLayout !=null){
							// Keyed by the loop index i, which at this point equals the item's
							// index in adList.
							viewMap.put(i,(IAdNativeCustom)adLayout);
							ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							if(ll ==null){
								container.addView(adLayout, lp);
							}else{
								ll.addView(adLayout, lp);
							}
							adData.onExposured(adLayout);
							adLayout.setOnClickListener(new AdClick(adData));
						}
						
						// Preloading starts the video download; onADVideoLoaded then binds the
						// player into the view registered above.
						if(adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO){
							adData.preLoadVideo(); //预加载视频
						}
					}
					if (listener != null && nativeMediaAd != null) {
						listener.onSuccess();
					}
				}else{
					if (listener != null && nativeMediaAd != null) {
						listener.onError(new AdError(-1, "广告容器为null"));
					}
					try {
						destroy();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}catch(Exception ex){
				NSLog.e(TAG,"addAd",ex);
			}
		}
		/**
		 * Same rules as ADNativeCustom.checkPrecondition, but checks the native video slot.
		 */
		private void checkPrecondition() {
			if (activity == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Activity不能为null"));
				}
				Exception ex = new Exception("Activity不能为null");
				NSLog.e(TAG, "adnativeexpress.precondition", ex);
				throw sneakyThrow(ex);
			}
			if(container == null){
				if (listener != null) {
					listener.onError(new AdError(-1, "广告位置容器不能为null"));
				}
				Exception ex = new Exception("广告容器不能为null");
				NSLog.e(TAG, "adnativeexpress.precondition", ex);
				throw sneakyThrow(ex);
			}
			
			String propId = getNativeVideoPosId(activity);
			if (propId == null || propId.length() == 0) {
				NSLog.i(TAG, "不支持的广告类型");
				if (listener != null) {
					listener.onError(new AdError(-1, "不支持的广告类型"));
				}
			}
		}
		/**
		 * Walks up the parents, and the first ScrollView found gets the listener. The walk stops
		 * quietly at a parent that is not a ViewGroup, such as the window root, so a container
		 * with no ScrollView ancestor gets no scroll tracking.
		 */
		private void attachScrollListener(ViewGroup v){
			if(v ==null)
				return;
			if(!(v.getParent() instanceof ViewGroup)){
				return;
			}
			if (v.getParent() instanceof ScrollView) {
				ScrollView sv = (ScrollView) v.getParent();
				sv.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener(sv));
			}else{
				attachScrollListener((ViewGroup)(v.getParent()));
			}
		}
		/**
		 * 销毁
		 */
		public void destroy() {
			// Players are released before the views are removed. A caller-owned container stays
			// attached.
			clearAds();
			if(container !=null){
				container.removeAllViews();
				if(addedToContent){
					ViewGroup parentContainer = (ViewGroup) container.getParent();
					if (parentContainer != null) {
						parentContainer.removeView(container);
					}
				}
			}
		}
		public void loadAd(int count) {
			if (nativeMediaAd != null) {
				nativeMediaAd.loadAD(count<=0?1:count);
			}
		}
		public void onResume() {
			// Each shown view resumes its player; call this from the host's onResume. An empty map
			// does nothing.
			if(!viewMap.isEmpty()){
				for(IAdNativeCustom adView:viewMap.values()){
					adView.playResume();
				}
			}
		}
		public void onStop() {
			if(!viewMap.isEmpty()){
				for(IAdNativeCustom adView:viewMap.values()){
					adView.playStop();
				}
			}
		}
		
		/**
		 * 是否显示
		 * @param visible 
		 */
		public void setVisible(boolean visible) {
			// Only toggles the container. Hiding does not stop players; onStop does that.
			if(container !=null){
				container.setVisibility(visible?View.VISIBLE:View.GONE);
			}
		}
		/**
		 * 设置音量
		 * @param volumeOn 是否打开音量
		 */
		public void setVolumeOn(boolean volumeOn) {
			// The value is stored first so later bindAd calls use it; only videos already playing
			// are changed now.
			this.volumeOn=volumeOn;
			if(this.adList !=null){
				for(NativeMediaADData adData:adList){
					if(adData ==null)
						continue;
					if(adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO && adData.isPlaying()){
						adData.setVolumeOn(this.volumeOn);
					}
				}
			}
		}
		/**
		 * On each scroll, every NATIVE_VIDEO item's onScroll receives its list index and the
		 * ScrollView. Exceptions are printed and swallowed so scrolling never fails.
		 */
		class ScrollChangedListener implements
		ViewTreeObserver.OnScrollChangedListener {
			private ScrollView scrollView = null;

			private ScrollChangedListener(ScrollView sv) {
				scrollView = sv;
			}

			public void onScrollChanged() {
				if(adList !=null){
					try {
						for (int i = 0; i < adList.size(); i++) {
							NativeMediaADData adData = adList.get(i);
							if (adData == null)
								continue;
							if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {//视频素材才判断
								adData.onScroll(i, scrollView);
							}
						}
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
		} 
		/**
		 * Same close flow as ADNativeCustom.ClosedClick. Removing one item does not destroy its
		 * data; only destroy of the whole object releases players.
		 */
		class ClosedClick implements View.OnClickListener {
			private NativeMediaADData adData;
			private ViewGroup adContainer = null;

			private ClosedClick(ViewGroup adContainer,NativeMediaADData adData) {
				this.adContainer = adContainer;
				this.adData = adData;
			}

			public void onClick(View v) {
				try {
					if (adContainer != null && adList !=null && adData !=null) {
						if (listener != null) {
							listener.onClose(adList.indexOf(adData),adContainer);
						}
						//删除数据
						if(adList.remove(adData)){
							//删除ui中的
							if(adList.size()==0){
								destroy();
							}else{
								ViewGroup parentContainer = (ViewGroup) adContainer.getParent();
								if (parentContainer.getChildCount() > 0) {
									parentContainer.removeView(adContainer);
								}else{
									destroy();
								}
							}
						}
					}
				} catch (Exception ex) {
					NSLog.e(TAG, "adnativecustom.closedClick",ex);
					try {
						destroy();
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
			}
		} 
		class AdClick implements View.OnClickListener {
			private NativeMediaADData adData;
			private AdClick( NativeMediaADData adData) {
				this.adData = adData;
			}
			public void onClick(View v) {
				if(adData !=null){
					adData.onClicked(v);
				}
				return;
			}
		} 
		/**
		 * Routes media callbacks. Loaded data goes to addAds, a loaded video goes to bindAd, and
		 * errors go to the listener.
		 */
		class NativeMediaListener implements NativeMediaAD.NativeMediaADListener{
			@Override
			public void onADError(NativeMediaADData adData, AdError error) {
				if (listener != null && nativeMediaAd != null) {
					listener.onError(error);
				}
				if (error == null) {
					NSLog.e(TAG, "adnativemedia.onADError", new Exception("曝光错误"));
				} else {
					NSLog.e(TAG, "adnativemedia.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
				}
			}

			@Override
			public void onADExposure(NativeMediaADData adData) {
			}

			@Override
			public void onADLoaded(List<NativeMediaADData> adList) {
				addAds(adList);
			}

			@Override
			public void onADStatusChanged(NativeMediaADData ad) {
				if(!ad.isAPP() || ad.getAPPStatus()!=4){
					NSLog.d(TAG, TsUtil.getNativeADSts(ad));
				}
			}

			@Override
			public void onADVideoLoaded(NativeMediaADData adData) {
				// The video for this item is ready, so it is bound into its view with the current
				// volume and autoPlay settings.
				NSLog.i(TAG, "视频素材加载完成");
				bindAd(adData);
			}

			@Override
			public void onNoAD(AdError error) {
				if (listener != null) {
					listener.onError(error);
				}
				NSLog.e(TAG, "adnativemedia.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
			}
			@Override
			public void onADClicked(NativeMediaADData adData) {
				NSLog.i(TAG, "广告点击");
			}
		}
	}
	public ADNativeMediaList loadNativeMediaList(Activity activity,ADNativeMediaListListener listener){
		// Returns the data-only media helper; loading starts with its loadAd.
		return new ADNativeMediaList().loadAdList(activity, listener);
	}
	/**
	 * Data-only counterpart of ADNativeMedia. Items go to the listener unrendered, and
	 * video-loaded events are only logged, so preloading and binding are left to the caller.
	 */
	public class  ADNativeMediaList{
		private Activity activity;
		private NativeMediaAD nativeMediaAd;
		private ADNativeMediaListListener listener;

		private ADNativeMediaList(){
		}

		/**
		 * A null activity throws before the NativeMediaAD is built; an empty native video slot is
		 * only reported to the listener.
		 */
		public ADNativeMediaList loadAdList(Activity activity, ADNativeMediaListListener listener) {
			this.activity = activity;
			this.listener = listener;
			checkPrecondition();
			String propId = getNativeVideoPosId(activity);
			nativeMediaAd = new NativeMediaAD(activity, getAppId(activity,propId), propId, new NativeMediaListener());
			return this;
		}
		public void loadAd(int count) {
			if (nativeMediaAd != null) {
				nativeMediaAd.loadAD(count <= 0 ? 1 : count);
			}
		}
		private void checkPrecondition() {
			if (activity == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Activity不能为null"));
				}
				Exception ex = new Exception("Activity不能为null");
				NSLog.e(TAG, "adnativecustom.precondition", ex);
				throw sneakyThrow(ex);
			}
			String propId = getNativeVideoPosId(activity);
			if (propId == null || propId.length() == 0) {
				NSLog.i(TAG, "不支持的广告类型");
				if (listener != null) {
					listener.onError(new AdError(-1, "不支持的广告类型"));
				}
			}
		}
		
		class NativeMediaListener implements NativeMediaAD.NativeMediaADListener{
			@Override
			public void onADError(NativeMediaADData adData, AdError error) {
				if (listener != null && nativeMediaAd != null) {
					listener.onError(error);
				}
				if (error == null) {
					NSLog.e(TAG, "adnativemedialist.onADError", new Exception("曝光错误"));
				} else {
					NSLog.e(TAG, "adnativemedialist.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
				}
			}

			@Override
			public void onADExposure(NativeMediaADData adData) {

			}

			@Override
			public void onADLoaded(List<NativeMediaADData> adList) {
				if (listener != null) {
					listener.onLoaded(adList);
				}
			}

			@Override
			public void onADStatusChanged(NativeMediaADData ad) {
				if(!ad.isAPP() || ad.getAPPStatus()!=4){
					NSLog.d(TAG, TsUtil.getNativeADSts(ad));
				}
			}

			@Override
			public void onADVideoLoaded(NativeMediaADData adData) {
				NSLog.i(TAG, "视频素材加载完成");
			}

			@Override
			public void onNoAD(AdError error) {
				if (listener != null) {
					listener.onError(error);
				}
				NSLog.e(TAG, "adnativemedialist.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
			}
			@Override
			public void onADClicked(NativeMediaADData adData) {
				NSLog.i(TAG, "广告点击");
			}
		}
	} 
	
	
	/*************************************************************************************
	 * Native Media paster ad
	 **************************************************************************************/
	public ADNativeMediaPaster addNativeMediaPaster(Activity activity, ViewGroup container, boolean visible,
			boolean autoPlay, int closeDelay, ADNativeMediaPasterListener listener) {
		// closeDelay is forwarded to the paster view's delayed close button; see exposeAd and
		// bindAd for how -1 is treated.
		return new ADNativeMediaPaster().initWithContainer(activity, container, visible, autoPlay, closeDelay, listener);
	}

	/**
	 * Full-overlay variant with zero margins, attached over the activity content.
	 */
	public ADNativeMediaPaster addNativeMediaPaster(Activity activity, boolean visible, boolean autoPlay,
			int closeDelay, ADNativeMediaPasterListener listener) {
		return new ADNativeMediaPaster().initWithMargins(activity, 0, 0, visible, autoPlay, closeDelay, listener);
	}

	/**
	 * Shows one paster ad, preferring a video item. Each load requests 10 items and keeps one. For
	 * video, the player is bound when onADVideoLoaded fires while visible is true; mediaBound
	 * stops setVisible(true) from binding a second time.
	 */
	public class ADNativeMediaPaster {
		private Activity activity;
		private ViewGroup container;
		private NativeMediaAD nativeMediaAd;
		private AdNativePasterView pasterView;
		private NativeMediaADData adData;
		private ADNativeMediaPasterListener listener;
		private boolean addedToContent;
		private boolean visible;
		private boolean autoPlay;
		/**
		 * Fixed batch size; loadAd has no count parameter.
		 */
		private int adCount = 10;
		/**
		 * Given to the view's setDelayShowClosed. For non-video items, exposeAd turns -1 into 5;
		 * bindAd passes it unchanged for video.
		 */
		private int closeDelay = 0;
		private boolean volumeOn = true;
		/**
		 * Set when a player is bound and reset by loadAd, so setVisible(true) binds only a video
		 * not yet bound.
		 */
		private boolean mediaBound = false;

		private ADNativeMediaPaster() {
		}

		/**
		 * Same container setup as the other margin variants; margins arrive as 0 from
		 * addNativeMediaPaster.
		 */
		@Deprecated
		private ADNativeMediaPaster initWithMargins(Activity activity, int marginLeft, int marginTop, boolean visible,
				boolean autoPlay, int closeDelay, ADNativeMediaPasterListener listener) {
			try {
				destroy();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.closeDelay = closeDelay;
			this.activity = activity;
			this.visible = visible;
			this.autoPlay = autoPlay;
			this.listener = listener;
			if (this.activity != null) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = dpToPx(activity, marginTop);
				lp.leftMargin = dpToPx(activity, marginLeft);
				lp.gravity = Gravity.CENTER;
				container = new FrameLayout(activity);
				this.activity.addContentView(container, lp);
				addedToContent = true;
			}
			setupAd(container);
			return this;
		}

		private ADNativeMediaPaster initWithContainer(Activity activity, ViewGroup container, boolean visible,
				boolean autoPlay, int closeDelay, ADNativeMediaPasterListener listener) {
			try {
				destroy();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.closeDelay = closeDelay;
			this.activity = activity;
			this.visible = visible;
			this.autoPlay = autoPlay;
			this.container = container;
			this.listener = listener;
			setupAd(container);
			return this;
		}

		// 曝光广告，非视频素材时延迟显示关闭按钮（-1 时默认5）
		private void exposeAd() {
			// Lays out the media view for the current orientation, then reports exposure. It does
			// nothing until addAds has set both adData and pasterView. For a video item it can run
			// from addAds and again from onADVideoLoaded.
			if (adData != null && pasterView != null && activity != null) {
				pasterView.setMediaViewLayoutParams(activity.getResources().getConfiguration().orientation);
				adData.onExposured(pasterView);
				if (adData.getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
					int delay = closeDelay == -1 ? 5 : closeDelay;
					pasterView.setDelayShowClosed(delay);
				}
			}
		}

		/**
		 * Hides the container directly rather than through setVisible, because setVisible(false)
		 * destroys the ad in this class.
		 */
		private void setupAd(ViewGroup container) {
			checkPrecondition();
			String propId = getNativeVideoPosId(activity);
			nativeMediaAd = new NativeMediaAD(activity, getAppId(activity, propId), propId, new NativeMediaListener());
			nativeMediaAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
			if (!visible) {
				this.container.setVisibility(View.GONE);
			}
			// The load is posted 100 ms later on the container, after init has returned this
			// object.
			container.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadAd();
				}
			}, 100);
		}

		/**
		 * Binds the given data into the paster view, guarded by adData and pasterView, so a
		 * destroyed ad or one with no view skips binding. The listener is handed to the view as
		 * well.
		 */
		private void bindAd(NativeMediaADData data) {
			if (adData != null && pasterView != null) {
				mediaBound = true;
				pasterView.setDelayShowClosed(closeDelay);
				pasterView.bindMediaView(data, true, volumeOn, autoPlay, listener);
			}
		}

		/**
		 * Destroys the previous item first. It picks the first NATIVE_VIDEO item, otherwise the
		 * first item; an empty list throws at get(0), and the catch below logs it.
		 */
		private synchronized void addAds(List<NativeMediaADData> adDatas) {
			clearAd();
			try {
				checkPrecondition();
				if (container != null) {
					container.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
				if (container != null && container.getChildCount() > 0) {
					container.removeAllViews();
				}
				adData = null;
				// 优先使用视频素材
				for (int i = 0; i < adDatas.size(); i++) {
					if (adDatas.get(i).getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
						adData = adDatas.get(i);
						break;
					}
				}
				if (adData == null) {
					adData = adDatas.get(0);
				}
				if (container != null) {
					AdNativePasterView adView;
					// Only the three-image template and the two-image/video template exist for
					// pasters. Other types are reported as unsupported, and the object is
					// destroyed.
					if (adData.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
						AdNative3I v = new AdNative3I(activity);
						adView = v;
						v.setImages(adData.getImgList());
						v.mediaView.setVisibility(View.GONE);
						v.imgLayout.setVisibility(View.VISIBLE);
						v.buttonView.setOnClickListener(new ClosedClick(adView, adData));
					} else if (adData.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT || adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
						AdNative2I2T v = new AdNative2I2T(activity);
						adView = v;
						v.setMediaImage(adData.getImgUrl());
						v.mediaView.setVisibility(View.GONE);
						v.imageView.setVisibility(View.VISIBLE);
						v.buttonView.setOnClickListener(new ClosedClick(adView, adData));
					} else {
						adView = null;
					}
					if (adView != null) {
						pasterView = adView;
						ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						container.addView(adView, lp);
						pasterView.setOnClickListener(new AdClick(adData));
						// For video, onSuccess waits for onADVideoLoaded; other types succeed at
						// once.
						if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
							adData.preLoadVideo(); //预加载视频
						} else if (listener != null && nativeMediaAd != null) {
							listener.onSuccess();
						}
						if (visible) {
							exposeAd();
						}
						return;
					}
					if (listener != null && nativeMediaAd != null) {
						listener.onError(new AdError(-1, "不支持的广告展示类型"));
					}
					NSLog.e(TAG, "不支持的广告展示类型:" + adData.getAdPatternType(), new Exception("不支持的广告展示类型"));
					try {
						destroy();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					if (listener != null && nativeMediaAd != null) {
						listener.onError(new AdError(-1, "广告容器为null"));
					}
					try {
						destroy();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				NSLog.e(TAG, "addAd", ex);
			}
		}

		/**
		 * Destroys the data and forgets it, so ClosedClick and exposeAd see no current ad.
		 */
		private synchronized void clearAd() {
			if (adData != null) {
				try {
					adData.destroy();
				} catch (Exception ex) {
					NSLog.e(TAG, "destroy", ex);
				}
				adData = null;
			}
		}

		/**
		 * Same rules as the other checkPrecondition methods, checking the native video slot.
		 */
		private void checkPrecondition() {
			if (activity == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Activity不能为null"));
				}
				Exception ex = new Exception("Activity不能为null");
				NSLog.e(TAG, "adnativeexpress.precondition", ex);
				throw sneakyThrow(ex);
			}
			if (container == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "广告位置容器不能为null"));
				}
				Exception ex = new Exception("广告容器不能为null");
				NSLog.e(TAG, "adnativeexpress.precondition", ex);
				throw sneakyThrow(ex);
			}
			String propId = getNativeVideoPosId(activity);
			if (propId == null || propId.length() == 0) {
				NSLog.i(TAG, "不支持的广告类型");
				if (listener != null) {
					listener.onError(new AdError(-1, "不支持的广告类型"));
				}
			}
		}

		/**
		 * 销毁
		 */
		public void destroy() {
			// pasterView is cleared, so exposeAd, bindAd, onResume and onStop do nothing until the
			// next load. nativeMediaAd is kept, so loadAd can still request again.
			clearAd();
			if (container != null) {
				container.removeAllViews();
				if (addedToContent) {
					ViewGroup parentContainer = (ViewGroup) container.getParent();
					if (parentContainer != null) {
						parentContainer.removeView(container);
					}
				}
			}
			pasterView = null;
		}

		public void loadAd() {
			// Resets mediaBound so the next video item can be bound.
			if (nativeMediaAd != null) {
				mediaBound = false;
				nativeMediaAd.loadAD(adCount);
			}
		}

		/**
		 * Forward the activity's configuration changes here. The media view is re-laid out for the
		 * new orientation, and the data object also receives the configuration.
		 */
		public void onConfigurationChanged(Configuration configuration) {
			if (pasterView != null) {
				pasterView.setMediaViewLayoutParams(configuration.orientation);
			}
			if (adData != null) {
				adData.onConfigurationChanged(configuration);
			}
		}

		public void onResume() {
			if (pasterView != null) {
				pasterView.playResume();
			}
		}

		public void onStop() {
			if (pasterView != null) {
				pasterView.playStop();
			}
		}

		/**
		 * 是否显示，隐藏时销毁广告
		 */
		public void setVisible(boolean visible) {
			// Hiding destroys the current ad. Showing exposes it and binds a video that loaded
			// while the ad was hidden, because mediaBound is still false then.
			if (container != null) {
				container.setVisibility(visible ? View.VISIBLE : View.GONE);
				if (!visible) {
					try {
						destroy();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return;
				}
				exposeAd();
				if (adData != null && adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO && !mediaBound) {
					bindAd(adData);
				}
			}
		}

		/**
		 * 设置音量
		 * @param volumeOn 是否打开音量
		 */
		public void setVolumeOn(boolean volumeOn) {
			// Stored for later binds; a video already playing is changed at once.
			this.volumeOn = volumeOn;
			if (adData != null && adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO && adData.isPlaying()) {
				adData.setVolumeOn(this.volumeOn);
			}
		}

		/**
		 * Routes media callbacks. A loaded batch goes to addAds, and a loaded video either reports
		 * success or both reports it and binds the player.
		 */
		class NativeMediaListener implements NativeMediaAD.NativeMediaADListener {
			@Override
			public void onADError(NativeMediaADData data, AdError error) {
				if (listener != null && nativeMediaAd != null) {
					listener.onError(error);
				}
				if (error == null) {
					NSLog.e(TAG, "adnativemediapaster.onADError", new Exception("曝光错误"));
				} else {
					NSLog.e(TAG, "adnativemediapaster.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
				}
			}

			@Override
			public void onADExposure(NativeMediaADData data) {
				NSLog.i(TAG, "广告曝光");
			}

			@Override
			public void onADLoaded(List<NativeMediaADData> adList) {
				addAds(adList);
			}

			@Override
			public void onADStatusChanged(NativeMediaADData ad) {
				if (!ad.isAPP() || ad.getAPPStatus() != 4) {
					NSLog.d(TAG, TsUtil.getNativeADSts(ad));
				}
			}

			@Override
			public void onADVideoLoaded(NativeMediaADData data) {
				// Success for video items is reported here. Exposure and binding happen now only
				// when visible; otherwise they wait for setVisible(true).
				NSLog.i(TAG, "视频素材加载完成");
				if (listener != null && nativeMediaAd != null) {
					listener.onSuccess();
				}
				if (visible) {
					exposeAd();
					bindAd(data);
				}
			}

			@Override
			public void onNoAD(AdError error) {
				if (listener != null) {
					listener.onError(error);
				}
				NSLog.e(TAG, "adnativemediapaster.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
			}

			@Override
			public void onADClicked(NativeMediaADData data) {
				NSLog.i(TAG, "广告点击");
			}
		}

		/**
		 * Forwards a tap on the paster view to the SDK's onClicked for the item it was built with.
		 */
		class AdClick implements View.OnClickListener {
			private NativeMediaADData adData;

			private AdClick(NativeMediaADData adData) {
				this.adData = adData;
			}

			public void onClick(View v) {
				if (adData != null) {
					adData.onClicked(v);
				}
			}
		}

		/**
		 * Destroys the ad and then notifies onClose, even when nothing was showing or destroy
		 * threw.
		 */
		class ClosedClick implements View.OnClickListener {
			private boolean closeFlag;
			private ViewGroup adContainer;
			private NativeMediaADData adData;

			private ClosedClick(ViewGroup adContainer, NativeMediaADData adData) {
				this.adContainer = adContainer;
				this.adData = adData;
			}

			public void onClick(View v) {
				try {
					if (adContainer != null && ADNativeMediaPaster.this.adData != null && adData != null) {
						destroy();
					}
				} catch (Exception ex) {
					NSLog.e(TAG, "adnativecustom.closedClick", ex);
					try {
						destroy();
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}
				if (listener != null) {
					listener.onClose();
				}
			}
		}
	}
	
	
	/*************************************************************************************
	 * Native Express template ad
	 **************************************************************************************/
	public ADNativeExpress addNativeExpress(Activity activity, int width,
			int height, ViewGroup container, boolean visible,
			boolean supportVideo, int count, ADNativeExpressListener listener) {
		// width and height go to the SDK's ADSize as given, without dpToPx.
		return new ADNativeExpress().initWithContainer(activity, width, height,
				container, visible, supportVideo, count, listener);
	}

	/**
	 * Overlay variant; margins are in dp, as in the other margin variants.
	 */
	public ADNativeExpress addNativeExpress(Activity activity, int width,
			int height, int marginLeft, int marginTop, boolean visible,
			boolean supportVideo, int count, ADNativeExpressListener listener) {
		return new ADNativeExpress().initWithMargins(activity, width, height,
				marginLeft, marginTop, visible, supportVideo, count, listener);
	}

	/**
	 * SDK-rendered template ads. The SDK returns ready views, which are added to the container and
	 * rendered here. Views in adViews are the only ones destroyed by clearAds and destroy.
	 */
	public class ADNativeExpress {
		private Activity activity;
		private NativeExpressAD nativeExpressAd;
		private ADNativeExpressListener listener;
		private ViewGroup container;
		private int width;
		private int height;
		private boolean supportVideo;
		private int marginLeft;
		private int marginTop;
		private boolean visible;
		private boolean addedToContent;
		private List<NativeExpressADView> adViews = new ArrayList<NativeExpressADView>();
		/**
		 * Initialised true, so a closed ad is removed; the reinitialise branch in onADClosed runs
		 * only when this is false.
		 */
		private boolean destroyOnClose = true;
		private int adCount=1;
		private ADNativeExpress() {
		}
		private ADNativeExpress initWithContainer(Activity activity,
				int width, int height, ViewGroup container, boolean visible,
				boolean supportVideo, int count,
				ADNativeExpressListener listener) {
			try {
				destroy();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.width = width;
			this.height = height;
			this.supportVideo = supportVideo;
			this.activity = activity;
			this.visible = visible;
			this.container = container;
			this.adCount=count<=0?1:count;
			this.listener = listener;
			setupAd(container);
			return this;
		}

		@Deprecated
		private ADNativeExpress initWithMargins(Activity activity, int width,
				int height, int marginLeft, int marginTop, boolean visible,
				boolean supportVideo, int count,
				ADNativeExpressListener listener) {
			try {
				destroy();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.width = width;
			this.height = height;
			this.marginLeft = marginLeft;
			this.marginTop = marginTop;
			this.supportVideo = supportVideo;
			this.activity = activity;
			this.visible = visible;
			this.adCount = count<=0?1:count;
			this.listener = listener;
			if (this.activity != null) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.topMargin = dpToPx(activity, marginTop);
				lp.leftMargin = dpToPx(activity, marginLeft);
				lp.gravity = Gravity.CENTER;
				container = new FrameLayout(activity);
				this.activity.addContentView(container, lp);
				addedToContent = true;
			}
			setupAd(container);
			return this;
		}

		private ADSize buildAdSize() {
			return new ADSize(width, height);
		}

		/**
		 * Uses the video-capable express slot when supportVideo is set. Video options and the
		 * default download-confirmation policy are set before the load is posted 100 ms later.
		 */
		private void setupAd(final ViewGroup container) {
			checkPrecondition();
			String propId = supportVideo ? getNativeExpressSupportVideoPosId(activity) : getNativeExpressPosId(activity);
		
			nativeExpressAd = new NativeExpressAD(activity, buildAdSize(),
					 getAppId(activity,propId), propId,
					new NativeExpressListener());
			nativeExpressAd.setVideoOption(new VideoOption.Builder()
					.setAutoPlayPolicy(0)
					.setAutoPlayMuted(false).build());
			nativeExpressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
			if (!visible) {
				setVisible(false);
			}
			container.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					loadAd(adCount);
				}
			}, 100);
		}

		/**
		 * Destroys the previous views, then adds every returned view, stacked when there is more
		 * than one, and calls render on each. onSuccess is reported right after the render calls,
		 * so a render failure reaches the listener afterwards through onRenderFail.
		 */
		private synchronized void addAds(List<NativeExpressADView> adViews) {
			clearAds();
			try {
				checkPrecondition();
				if (container != null
						&& container.getVisibility() != View.VISIBLE) {
					container.setVisibility(View.VISIBLE);
				}
				if (container != null && container.getChildCount() > 0) {
					container.removeAllViews();
				}
				if (this.adViews == null) {
					this.adViews = adViews;
				} else {
					this.adViews.clear();
					this.adViews.addAll(adViews);
				}

				if (container != null) {
					LinearLayout ll = null;
					if (this.adViews.size() > 1) {
						ll = new LinearLayout(activity);
						ll.setOrientation(LinearLayout.VERTICAL);
						ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						if (addedToContent) {
							ScrollView sv = new ScrollView(activity);
							container.addView(sv);
							sv.addView(ll, linearParams);
						} else {
							container.addView(ll, linearParams);
						}
					}

					for (NativeExpressADView adView : this.adViews) {
						// Only video items get mediaListener, which logs their playback errors.
						if (adView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
							// 2:表示视频
							adView.setMediaListener(mediaListener);
						}
						if (ll == null) {
							container.addView(adView);
						} else {
							ll.addView(adView);
						}
						adView.render();
					}
					if (listener != null && nativeExpressAd != null) {
						listener.onSuccess();
					}
				} else {
					if (listener != null && nativeExpressAd != null) {
						listener.onError(new AdError(-1, "广告容器为null"));
					}
					try {
						destroy();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			} catch (Exception ex) {
				NSLog.e(TAG, "addAd", ex);
			}
		}

		/**
		 * Destroys each SDK view before forgetting it, so views from a previous batch do not stay
		 * alive.
		 */
		private synchronized void clearAds() {
			if (this.adViews != null) {
				try {
					for (NativeExpressADView adView : this.adViews) {
						if (adView != null) {
							adView.destroy();
						}
					}
					this.adViews.clear();
				} catch (Exception ex) {
					NSLog.e(TAG, "destroy", ex);
				}
			}
		}

		private void checkPrecondition() {
			if (activity == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Activity不能为null"));
				}
				Exception ex = new Exception("Activity不能为null");
				NSLog.e(TAG, "adnativeexpress.precondition", ex);
				throw sneakyThrow(ex);
			}
			if (container == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "广告位置容器不能为null"));
				}
				Exception ex = new Exception("广告容器不能为null");
				NSLog.e(TAG, "adnativeexpress.precondition", ex);
				throw sneakyThrow(ex);
			}
			String propId = supportVideo ? getNativeExpressSupportVideoPosId(activity) : getNativeExpressPosId(activity);
			if (propId == null || propId.length() == 0) {
				NSLog.i(TAG, "不支持的广告类型");
				if (listener != null) {
					listener.onError(new AdError(-1, "不支持的广告类型"));
				}
			}
		}

		/**
		 * 销毁。
		 */
		public void destroy() {
			// Views are destroyed before the container is emptied. Only a self-created container
			// is detached.
			clearAds();
			if(container !=null){
				container.removeAllViews();
				if(addedToContent){
					ViewGroup parentContainer = (ViewGroup) container.getParent();
					if (parentContainer != null) {
						parentContainer.removeView(container);
					}
				}
			}
		}

		public void loadAd(int count) {
			if (nativeExpressAd != null) {
				nativeExpressAd.loadAD(count<=0?1:count);
			}
		}

		/**
		 * The NativeExpressAD keeps the ADSize it was created with; only views already in adViews
		 * are resized now.
		 */
		public synchronized void setAdSize(int width, int height) {
			this.width = width;
			this.height = height;
			if (adViews != null) {
				try {
					for (NativeExpressADView adView : this.adViews) {
						if (adView != null) {
							adView.setAdSize(buildAdSize());
						}
					}
				} catch (Exception ex) {
					NSLog.e(TAG, "setAdSize", ex);
				}
			}
		}

		public void setVisible(boolean visible) {
			if (container != null) {
				container.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		}

		/**
		 * Routes express callbacks. A loaded batch goes to addAds, while no-fill and render
		 * failures go to the listener.
		 */
		class NativeExpressListener implements NativeExpressAD.NativeExpressADListener{
			@Override
			public void onADClicked(NativeExpressADView arg0) {
			}

			@Override
			public void onADCloseOverlay(NativeExpressADView arg0) {
			}

			/**
			 * The listener hears the close first. With destroyOnClose, the closed view is removed
			 * from adViews and from its parent. The last view, a view not found in adViews, or any
			 * failure destroys the whole object; otherwise the object reinitialises and requests a
			 * fresh batch.
			 */
			@Override
			public void onADClosed(NativeExpressADView adView) {
				if (listener != null && activity != null) {
					listener.onClose(adView);
				}
				if (destroyOnClose || activity == null) {
					try {
						//remove from container, and remove from adViews
						if(adViews !=null && adViews.remove(adView)){
							if(adViews.size()==0){
								destroy();
							}else{
								ViewGroup parentContainer = (ViewGroup) adView.getParent();
								if (parentContainer.getChildCount() > 0) {
									parentContainer.removeView(adView);
								}else{
									destroy();
								}
							}
						}else{
							destroy();
						}
					} catch (Exception ex) {
						try {
							destroy();
						} catch (Exception ex2) {
							ex2.printStackTrace();
						}
					}
				} else {
					if (addedToContent) {
						try {
							initWithMargins(activity, width, height,
									marginLeft, marginTop, visible,
									supportVideo, adCount, listener);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					ViewGroup cont=container;
					try {
						if (cont != null) {
							initWithContainer(activity, width, height,
									container, visible, supportVideo, adCount,
									listener);
						} else {
							destroy();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

			}

			@Override
			public void onADExposure(NativeExpressADView arg0) {
			}

			@Override
			public void onADLeftApplication(NativeExpressADView arg0) {
			}

			@Override
			public void onADLoaded(List<NativeExpressADView> adList) {
				addAds(adList);
			}

			@Override
			public void onADOpenOverlay(NativeExpressADView arg0) {
			}

			@Override
			public void onNoAD(AdError error) {
				if (listener != null) {
					listener.onError(error);
				}
				NSLog.e(TAG, "adnativeexpress.onNoAD", new Exception(error
						.getErrorCode() + "," + error.getErrorMsg()));
			}

			@Override
			public void onRenderFail(NativeExpressADView arg0) {
				// Reported as a code -1 error only while the SDK object exists. Other views in the
				// batch stay shown.
				if (listener != null && nativeExpressAd != null) {
					listener.onError(new AdError(-1, "渲染广告失败"));
				}
				NSLog.e(TAG, "adnativeexpress.onRenderFail", new Exception("渲染广告失败"));
			}

			@Override
			public void onRenderSuccess(NativeExpressADView arg0) {
			}
		}
		/**
		 * Of the video events, only playback errors are acted on, and only by logging.
		 */
		private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {

			@Override
			public void onVideoInit(NativeExpressADView adView) {
			}

			@Override
			public void onVideoLoading(NativeExpressADView adView) {
			}

			@Override
			public void onVideoStart(NativeExpressADView adView) {
			}

			@Override
			public void onVideoReady(NativeExpressADView adView,
					long videoDuration) {
			}

			@Override
			public void onVideoPause(NativeExpressADView adView) {
			}

			@Override
			public void onVideoPageOpen(NativeExpressADView adView) {
			}

			@Override
			public void onVideoPageClose(NativeExpressADView adView) {
			}

			@Override
			public void onVideoError(NativeExpressADView adView, AdError error) {
				if (error == null) {
					NSLog.e(TAG, "adnativeexpress.onVideoError", new Exception(
							"视频播放失败"));
				} else {
					NSLog.e(TAG, "adnativeexpress.onVideoError", new Exception(
							error.getErrorCode() + "," + error.getErrorMsg()));
				}
			}

			@Override
			public void onVideoComplete(NativeExpressADView adView) {
			}
		};
	}

	public ADNativeExpressList loadNativeExpress(Context context,boolean supportVideo,ADNativeExpressListListener listener){
		// Returns the data-only express helper; nothing loads until its loadAd is called.
		return new ADNativeExpressList().init(context, supportVideo, listener);
	}
	/**
	 * Returns SDK views without placing them. The caller adds and renders them, and destory
	 * destroys the views of the latest batch.
	 */
	public class ADNativeExpressList{
		private Context context;
		private NativeExpressAD nativeExpressAd;
		private ADNativeExpressListListener listener;
		private boolean supportVideo;
		private List<NativeExpressADView> adViews;
		private ADNativeExpressList(){
		}
		private ADNativeExpressList init(Context context,
				boolean supportVideo, ADNativeExpressListListener listener) {
			this.context = context;
			this.listener = listener;
			this.supportVideo = supportVideo;
			checkPrecondition();
			String propId = supportVideo ? getNativeExpressSupportVideoPosId(context) : getNativeExpressPosId(context);
			nativeExpressAd = new NativeExpressAD(context, buildAdSize(), getAppId(context,propId), propId, new NativeExpressListener());
			nativeExpressAd.setVideoOption(new VideoOption.Builder().setAutoPlayPolicy(0).setAutoPlayMuted(false).build());
			nativeExpressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
			return this;
		}
		/**
		 * The size is fixed at -1 by -2, the same values as the layout constants MATCH_PARENT and
		 * WRAP_CONTENT; there is no size parameter.
		 */
		private ADSize buildAdSize() {
			return new ADSize(-1, -2);
		}

		/**
		 * 销毁。 
		 */
		public synchronized void destory(){
			// Destroys every view of the last batch and empties the list; a later batch refills it
			// through onADLoaded.
			if(this.adViews !=null){
				try{
					for(NativeExpressADView adView:this.adViews){
						if(adView !=null)
							adView.destroy();
					}	
					this.adViews.clear();
				}catch(Exception ex){
					NSLog.e(TAG, "destroy", ex);
				}
			}
		}
		public void loadAd(int count) {
			if (nativeExpressAd != null) {
				nativeExpressAd.loadAD(count<=0?1:count);
			}
		}
		private void checkPrecondition() {
			if (context == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Context不能为null"));
				}
				Exception ex = new Exception("Context不能为null");
				NSLog.e(TAG, "adnativeexpresslist.precondition", ex);
				throw sneakyThrow(ex);
			}
			String propId = supportVideo ? getNativeExpressSupportVideoPosId(context) : getNativeExpressPosId(context);
			if (propId == null || propId.length() == 0) {
				NSLog.i(TAG, "不支持的广告类型");
				if (listener != null) {
					listener.onError(new AdError(-1, "不支持的广告类型"));
				}
			}
		}
		class NativeExpressListener implements NativeExpressAD.NativeExpressADListener{
			@Override
			public void onADClicked(NativeExpressADView adView) {
			}

			@Override
			public void onADCloseOverlay(NativeExpressADView adView) {
			}

			@Override
			public void onADClosed(NativeExpressADView adView) {
				if (listener != null && context != null) {
					listener.onClosed(adView);
				}
			}

			@Override
			public void onADExposure(NativeExpressADView adView) {
			}

			@Override
			public void onADLeftApplication(NativeExpressADView adView) {
			}

			@Override
			public void onADLoaded(List<NativeExpressADView> adList) {
				// Each batch replaces adViews, so destory reaches only the latest batch. Video
				// views get mediaListener before being passed on as plain Views.
				adViews=adList;
				if(listener !=null){
					List<View> views = new ArrayList<View>();
			        for(NativeExpressADView adView:adList){
			        	if (adView.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
							// 2:表示视频
							adView.setMediaListener(mediaListener);
						}
			        	views.add(adView);
			        }
			        listener.onLoaded(views);
				}
			}
			@Override
			public void onADOpenOverlay(NativeExpressADView adView) {
			}

			@Override
			public void onNoAD(AdError error) {
				if (listener != null) {
					listener.onError(error);
				}
				NSLog.e(TAG, "adnativeexpresslist.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
			}

			@Override
			public void onRenderFail(NativeExpressADView adView) {
				NSLog.e(TAG, "adnativeexpresslist.onRenderFail", new Exception("渲染广告失败"));
			}

			@Override
			public void onRenderSuccess(NativeExpressADView adView) {
			}
		}
		private NativeExpressMediaListener mediaListener=new NativeExpressMediaListener() {

			@Override
			public void onVideoInit(NativeExpressADView adView) {
			}

			@Override
			public void onVideoLoading(NativeExpressADView adView) {
			}

			@Override
			public void onVideoStart(NativeExpressADView adView) {
			}

			@Override
			public void onVideoReady(NativeExpressADView adView,
					long videoDuration) {
			}

			@Override
			public void onVideoPause(NativeExpressADView adView) {
			}

			@Override
			public void onVideoPageOpen(NativeExpressADView adView) {
			}

			@Override
			public void onVideoPageClose(NativeExpressADView adView) {
			}

			@Override
			public void onVideoError(NativeExpressADView adView, AdError error) {
				if (error == null) {
					NSLog.e(TAG, "adnativeexpresslist.onVideoError", new Exception("视频播放失败"));
				} else {
					NSLog.e(TAG, "adnativeexpresslist.onVideoError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
				}
			}

			@Override
			public void onVideoComplete(NativeExpressADView adView) {
			}
		};
	} 
	
	public void removeCachedObject(String key){
		// Entries added by ADRewardNative.showAd stay until this is called with their key.
		try{
			objectCache.remove(key);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	public Object getCachedObject(String key) {
		return objectCache.get(key);
	}
	
	/*************************************************************************************
	 * Native Splash
	 **************************************************************************************/
	public ADSplash addSplash(Activity activity, ViewGroup container,
			View skipView, int fetchTimeout, ADSplashListener listener) {
		// Loading starts inside init, so callbacks can arrive as soon as this returns.
		return new ADSplash().init(activity, container, skipView, fetchTimeout, listener);
	}
	/**
	 * Splash with a native-first path. When the native splash slot is set, three NativeAD items
	 * are requested and the first non-video one is shown full screen in the container. An error,
	 * no fill, an empty batch or an all-video batch falls back to the SDK splash on the plain
	 * splash slot.
	 */
	public class ADSplash{
		private Activity activity;
		private SplashAD splashAd;
		private NativeAD nativeAd;
		private ADSplashListener listener;
		private ViewGroup container;
		private View skipView;
		private NativeADDataRef adData = null;
		/**
		 * Passed only to SplashAD; the native path has no timeout of its own.
		 */
		private int fetchTimeout = 0;
		private ADSplash(){
		}
		private ADSplash init(Activity activity, ViewGroup container,
				View skipView, int fetchTimeout, ADSplashListener listener) {
			this.activity = activity;
			this.container = container;
			this.skipView = skipView;
			this.fetchTimeout = fetchTimeout;
			this.listener = listener;
			// checkPrecondition runs before any load, so a null activity or container throws to
			// the caller of addSplash.
			checkPrecondition();
			loadSplashOrNative();
			return this;
		}

		private void loadSplashOrNative() {
			String propId = getSplashNativePosId(activity);
			if (propId != null && propId.length() > 0) {
				loadNativeSplash(propId);
			} else {
				fallbackToSplash();
			}
		}

		private void loadNativeSplash(String propId) {
			checkPrecondition();
			nativeAd = new NativeAD(activity, getAppId(activity,propId), propId,
					new NativeSplashListener());
			if (nativeAd == null) {
				fallbackToSplash();
				return;
			}
			nativeAd.loadAD(3);
		}

		/**
		 * Every failure path here leads to fallbackToSplash; its exceptions are printed so the SDK
		 * callback does not fail.
		 */
		private class NativeSplashListener implements NativeAD.NativeAdListener {

			@Override
			public void onADError(NativeADDataRef arg0, AdError arg1) {
				NSLog.i(TAG, "没有原生自渲染，取splash");
				try {
					fallbackToSplash();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void onADLoaded(List<NativeADDataRef> adList) {
				if (adList == null || adList.size() ==0) {
					try {
						fallbackToSplash();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return;
				}
				// Only non-video items are used. The chosen item's image URL is the only media
				// given to the template.
				for(int i=0;i<adList.size();i++){
					if(adList.get(i).getAdPatternType() != AdPatternType.NATIVE_VIDEO){
						adData=adList.get(i);
						break;
					}
					
				}
				if (adData == null) {
					try {
						fallbackToSplash();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return;
				}
				if (container != null) {
					container.removeAllViews();
				}
				AdNativeSplash adsp = new AdNativeSplash(activity);
				// 开屏全屏的尺寸
				ViewGroup.LayoutParams linearParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				container.addView(adsp, linearParams);
				// SplashListener serves only the SDK path. On the native path, the skip view,
				// listener and data ref are handed to AdNativeSplash.
				adsp.setSkipView(skipView);
				adsp.setListener(listener);
				adsp.setImage(adData.getImgUrl());
				adsp.setOnClickListener(adData);
				// Exposure is reported against the container rather than the inner view.
				adData.onExposured(container);
				if (listener != null && activity != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onADStatusChanged(NativeADDataRef arg0) {
			}

			@Override
			public void onNoAD(AdError arg0) {
				NSLog.i(TAG, "没有原生自渲染，取splash");
				try {
					fallbackToSplash();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}

		/**
		 * Empties the container, dropping any native view, then builds SplashAD with the
		 * container, skip view and fetchTimeout. No separate load call is made here.
		 */
		private void fallbackToSplash() {
			if (container != null)
				container.removeAllViews();
			String propId = getSplashPosId(activity);
			splashAd = new SplashAD(activity, container, skipView,getAppId(activity,propId), propId,
					new SplashListener(), this.fetchTimeout);
		}

		private void checkPrecondition() {
			if (activity == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Activity不能为null"));
				}
				Exception ex = new Exception("Activity不能为null");
				NSLog.e(TAG, "adsplash.precondition", ex);
				throw sneakyThrow(ex);
			}
			if (container == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "广告容器不能为null"));
				}
				Exception ex = new Exception("广告容器不能为null");
				NSLog.e(TAG, "adsplash.precondition", ex);
				throw sneakyThrow(ex);
			}
		}
		
		/**
		 * Each callback is forwarded only while splashAd exists. onADExposure is ignored.
		 */
		class SplashListener implements SplashADListener{
			@Override
			public void onADClicked() {
				if (listener != null && splashAd != null) {
					listener.onClicked();
				}
			}

			@Override
			public void onADDismissed() {
				if (listener != null && splashAd != null) {
					listener.onDismissed();
				}
			}

			@Override
			public void onADExposure() {
			}

			@Override
			public void onADPresent() {
				if (listener != null && splashAd != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onADTick(long millisUntilFinished) {
				if (listener != null && splashAd != null) {
					listener.onTick(millisUntilFinished);
				}
			}

			@Override
			public void onNoAD(AdError error) {
				if (listener != null) {
					listener.onError(error);
				}
				NSLog.e(TAG, "adsplash.onNoAD", new Exception(error
						.getErrorCode() + "," + error.getErrorMsg()));
			}
		}
	}
	
	/*************************************************************************************
	 * Native Interstitial
	 **************************************************************************************/
	
	public ADInterstitial addInterstitial(Activity activity,boolean autoShow, ADListener listener) {
		// The first attempt starts inside init; callbacks go to listener.
		return new ADInterstitial().init(activity, autoShow, listener);
	}
	/**
	 * Interstitial with a three-step fallback: native custom on the interstitial native slot, then
	 * native express on the interstitial express slot, then the SDK InterstitialAD on the
	 * orientation-specific slot. A step is skipped when its slot is empty, and a load failure
	 * moves on to the next step. autoShow decides whether an ad shows on arrival or waits for
	 * show().
	 */
	public class ADInterstitial{
		private Activity activity;
		private ADListener listener;
		private InterstitialAD interstitialAd;
		private ADNativeCustom nativeCustomAd;
		private NativeExpressAD nativeExpressAd;
		private NativeExpressADView expressView;
		private boolean autoShow;
		private ViewGroup container;
		private ADInterstitial(){
		}
		// 宽度取当前屏幕宽度(dp)，横屏时取屏幕高度，无法获取时默认340；高度自适应
		private ADSize buildAdSize() {
			int w = 340;
			if (activity != null) {
				DisplayMetrics metrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				int orientation = activity.getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					// For example, 1080×2340 px at density 3.0 in portrait gives 1080 / 3 + 0.5 =
					// 360.5, truncated to 360. In landscape the same screen reports heightPixels
					// 1080, which also gives 360.
					w = (int) (metrics.heightPixels / metrics.density + 0.5f);
				} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					w = (int) (metrics.widthPixels / metrics.density + 0.5f);
				}
			}
			return new ADSize(w, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		/**
		 * destroyAds runs first so a reused object drops earlier ads. The first step depends on
		 * whether InterteristalNativePosID is set.
		 */
		private ADInterstitial init(Activity activity,boolean autoShow, ADListener listener){
			try {
				destroyAds();
			} catch (Exception ex) {
				NSLog.e(TAG, "initInterstitial.destory", ex);
			}
			this.activity = activity;
			this.autoShow = autoShow;
			this.listener =listener;
			String propId = getInterNativePosId(activity);
			//加载原生自渲染模板
			if(propId != null && propId.length() >0){
				loadNativeCustom();
			}else{
				loadNativeExpressOrFallback();
			}
			return this;
		}
		/**
		 * Second step: native express when its slot is set, otherwise straight to the SDK
		 * interstitial.
		 */
		private void loadNativeExpressOrFallback() {
			String propId = getInterNativeExpressPosId(activity);
			//加载原生插屏模板
			if(propId != null && propId.length() >0){
				loadNativeExpress();
			}else{
				loadInterstitial();
			}
		}
		/**
		 * Last step. It clears any native attempt, builds InterstitialAD on the
		 * orientation-specific slot, and requests it 100 ms later through a Handler on the current
		 * thread. onADReceive shows it when autoShow is set.
		 */
		private void loadInterstitial() {
			destroyAds();
			nativeExpressAd=null;
			checkPrecondition();
			String propId = getInterPosId(activity);
			interstitialAd = new InterstitialAD(activity, getAppId(activity,propId), propId);
			interstitialAd.setADListener(new InterstitialListener());
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if(interstitialAd != null){
						interstitialAd.loadAD();
					}
				}
			}, 100);
		}
		/**
		 * Creates a centred overlay container if none exists. The first returned view is rendered,
		 * added, and shown or hidden according to autoShow. An empty batch, no fill or a render
		 * failure falls through to loadInterstitial.
		 */
		private void loadNativeExpress() {
			destroyAds();
			interstitialAd=null;
			checkPrecondition();
			if(container == null){
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				lp.gravity=Gravity.CENTER;
				container=new FrameLayout(activity);
				activity.addContentView(container, lp);
			}
			String propId = getInterNativeExpressPosId(activity);
			nativeExpressAd = new NativeExpressAD(activity, buildAdSize(), getAppId(activity,propId), propId, new NativeExpressAD.NativeExpressADListener() {
				@Override
				public void onADLoaded(List<NativeExpressADView> adList) {
					if(adList ==null||adList.size() ==0){
						try {
							loadInterstitial();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return;
					}else{
						expressView = adList.get(0);
						expressView.render();
					}
					if(container !=null){
						container.addView(expressView);
						container.setVisibility(autoShow?View.VISIBLE:View.GONE);
					}
					if (listener != null) {
						listener.onSuccess();
					}
				}
				@Override
				public void onRenderSuccess(NativeExpressADView adView) {
				}
				@Override
				public void onRenderFail(NativeExpressADView adView) {
					NSLog.i(TAG, "原生模板渲染失败，取原生interstitial");
					try {
						loadInterstitial();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				@Override
				public void onNoAD(AdError arg0) {
					NSLog.i(TAG, "没有原生模板，取原生interstitial");
					try {
						loadInterstitial();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				@Override
				public void onADOpenOverlay(NativeExpressADView adView) {
				}
				@Override
				public void onADLeftApplication(NativeExpressADView adView) {
				}
				@Override
				public void onADExposure(NativeExpressADView adView) {
				}
				@Override
				public void onADCloseOverlay(NativeExpressADView adView) {
				}
				@Override
				public void onADClosed(NativeExpressADView adView) {
					if (listener != null && activity != null) {
						listener.onClose();
					}
					try {
						destroyAds();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				@Override
				public void onADClicked(NativeExpressADView adView) {
				}
			});
			nativeExpressAd.setVideoOption(new VideoOption.Builder()
			.setAutoPlayPolicy(0)
					.setAutoPlayMuted(false).build());
			nativeExpressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
			// loadAD runs 100 ms later on the container's thread, after the listener and options
			// are set.
			container.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					nativeExpressAd.loadAD(1);
				}
			}, 100);
		}
		/**
		 * Reuses ADNativeCustom, setting posId before initWithMargins so its setupAd asks for the
		 * interstitial native slot. The width is the screen width in dp from buildAdSize, which
		 * initWithMargins converts back to pixels. Any error from the custom ad, including no
		 * fill, advances to the express step.
		 */
		private void loadNativeCustom() {
			destroyAds();
			checkPrecondition();
			ADSize as=buildAdSize();
			nativeCustomAd=new ADNativeCustom();
			nativeCustomAd.posId=getInterNativePosId(activity);
			nativeCustomAd=nativeCustomAd.initWithMargins(activity, as.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0, autoShow, true, 1, new ADNativeCustomListener() {

				@Override
				public void onClose(int index, View adContainer) {
					if(listener !=null){
						listener.onClose();
					}
					try {
						destroyAds();
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void onError(AdError error) {
					NSLog.i(TAG,"adinterstitial.onNoAD无原生自渲染，取原生模板");
					try {
						loadNativeExpressOrFallback();
					} catch (Exception ex) {
						ex.printStackTrace();
						NSLog.e(TAG, "adinterstitial.onNoAD无原生自渲染，取原生模板发生错误", ex);
						if (listener != null) {
							listener.onError(error);
						}
					}
				}

				@Override
				public void onSuccess() {
					if(listener !=null){
						listener.onSuccess();
					}
				}
				
			});
		}
		/**
		 * Tears down whichever step was active. It closes and destroys the SDK interstitial,
		 * destroys the express view, detaches the overlay container, destroys the native custom
		 * ad, and forgets the SDK objects so show() finds no ad.
		 */
		private void destroyAds() {
			if (interstitialAd != null) {
				interstitialAd.closePopupWindow();
				interstitialAd.destroy();
				interstitialAd = null;
			}
			if (expressView != null) {
				expressView.destroy();
			}
			if (container != null) {
				container.removeAllViews();
				ViewGroup parentContainer = (ViewGroup) container.getParent();
				if (parentContainer != null) {
					parentContainer.removeView(container);
				}
				container = null;
			}
			if (nativeCustomAd != null) {
				nativeCustomAd.destroy();
			}
			nativeExpressAd = null;
			nativeCustomAd = null;
		}
		/**
		 * Closing the SDK interstitial notifies onClose and then tears everything down through
		 * destroyAds.
		 */
		class InterstitialListener extends AbstractInterstitialADListener{
			@Override
			public void onADClicked() {
				super.onADClicked();
			}
			@Override
			public void onADClosed() {
				super.onADClosed();
				if (listener != null) {
					listener.onClose();
				}
				try {
					destroyAds();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			@Override
			public void onADExposure() {
				super.onADExposure();
			}
			@Override
			public void onADLeftApplication() {
				super.onADLeftApplication();
			}
			@Override
			public void onADOpened() {
				super.onADOpened();
			}
			@Override
			public void onADReceive() {
				// With autoShow, the ad opens as a popup, anchored to the activity unless the
				// activity is finishing. onSuccess follows whatever autoShow is.
				if(autoShow){
					if (interstitialAd != null) {
						if (activity != null && !activity.isFinishing()) {
							interstitialAd.showAsPopupWindow(activity);
						} else {
							interstitialAd.showAsPopupWindow();
						}
					}
				}
				if (listener != null && interstitialAd != null) {
					listener.onSuccess();
				}
			}
			@Override
			public void onNoAD(AdError error) {
				if (listener != null) {
					listener.onError(error);
				}
				NSLog.e(TAG, "adinterstitial.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
			}
		}
		/**
		 * Only the activity is required, because the express step creates its own container.
		 */
		private void checkPrecondition() {
			if (activity == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Activity不能为null"));
				}
				Exception ex = new Exception("Activity不能为null");
				NSLog.e(TAG, "adinterstitial.precondition", ex);
				throw sneakyThrow(ex);
			}
		}

		/**
		 * 关闭广告
		 */
		public void closeAd() {
			// Removes whatever is shown or pending; a later loadAd starts the chain again.
			destroyAds();
		}

		/**
		 * 重新加载广告
		 */
		public void loadAd() {
			// Same step choice as init, but failures, including a null activity, are logged
			// instead of propagated.
			try {
				destroyAds();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			try {
				checkPrecondition();
				String propId = getInterNativePosId(activity);
				// 加载原生自渲染模板
				if (propId != null && propId.length() > 0) {
					loadNativeCustom();
				} else {
					loadNativeExpressOrFallback();
				}
			} catch (Exception ex) {
				NSLog.e(TAG, "ADInterstitial.loadAd", ex);
			}
		}
		public void show() {
			// The native paths only need their container made visible, since the ad is already
			// laid out. The SDK interstitial is shown full screen, with the activity when it is
			// not finishing.
			if(interstitialAd == null){
				if(nativeCustomAd !=null){
					nativeCustomAd.setVisible(true);
				}else{//原生模板
					if(container !=null){
						container.setVisibility(View.VISIBLE);
					}
				}
				return;
			}
			if (activity != null && !activity.isFinishing()) {
				interstitialAd.show(activity);
			} else {
				interstitialAd.show();
			}
		}
		public void showAsPopupWindow() {
			// Same as show, except the SDK interstitial opens as a popup.
			if (interstitialAd != null) {
				if (activity != null && !activity.isFinishing())
					interstitialAd.showAsPopupWindow(activity);
				else
					interstitialAd.showAsPopupWindow();
			}else{
				if(nativeCustomAd !=null){
					nativeCustomAd.setVisible(true);
				}else{//原生模板
					if(container !=null){
						container.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}
	
	/*************************************************************************************
	 * Native Banner
	 **************************************************************************************/
	
	
	public ADBanner addBanner(Activity activity, int id, boolean visible, ADListener listener) throws Exception {
		// Throws if the view with that id is not a ViewGroup. A missing id gives a null container,
		// which fails later in checkPrecondition.
		return new ADBanner().initWithId(activity, id, visible, listener);
	}
	
	public ADBanner addBanner(Activity activity,ViewGroup container, boolean visible, ADListener listener) {
		return new ADBanner().initWithContainer(activity, container, visible, listener);
	}
	/**
	 * distance is a pixel margin from the top or bottom edge and is not converted from dp.
	 */
	public ADBanner addBanner(Activity activity, BannerPosition position, int distance, boolean visible, ADListener listener) {
		return new ADBanner().initWithPosition(activity, position, distance, visible, listener);
	}
	
	/**
	 * Banner that prefers a self-rendered native banner on BannerNativePosID and otherwise uses
	 * the SDK BannerView on BannerPosID. The native path rotates by itself: after each shown ad,
	 * retryTask loads three new items once refreshSeconds have passed, and failures retry after 3
	 * s. BannerView refreshes itself through setRefresh.
	 */
	public class ADBanner{
		private Activity activity;
		private ViewGroup container;
		private ADListener listener;
		/**
		 * False until setShowClose(true); it applies to both banner kinds.
		 */
		private boolean showClose;
		/**
		 * Either a BannerView or an AdNativeBanner; the public methods branch on its type.
		 */
		private View bannerView;
		private boolean visible;
		private boolean addedToContent;
		// 自渲染广告实例
		private NativeAD nativeAd;
		// default 30 seconds
		private int refreshSeconds = 30;
		private Handler handler=new Handler();
		/**
		 * Shared by rotation and retry. Every scheduling path removes it before posting, so at
		 * most one run is pending.
		 */
		private Runnable retryTask=new Runnable() {
			@Override
			public void run() {
				//load next
				if(nativeAd !=null && activity !=null)
					nativeAd.loadAD(3);
			}
		};
		/**
		 * The native item currently shown; setShowClose uses it to rebuild the close handler.
		 */
		private NativeADDataRef adData = null;
		private ADBanner(){
		}
		/**
		 * The container is looked up by id; loading starts inside setupBanner.
		 */
		private ADBanner initWithId(Activity activity, int id, boolean visible, ADListener listener) throws Exception{
			try {
				destroyBanner();
			} catch (Exception ex) {
				NSLog.e(TAG, "initBanner.destory", ex);
			}
			this.activity = activity;
			this.visible = visible;
			this.listener = listener;
			if (this.activity != null) {
				try {
					container = (ViewGroup) this.activity.findViewById(id);
				} catch (Exception ex) {
					NSLog.e(TAG, "initBanner", ex);
					container = null;
					throw new Exception("初始化失败,广告容器未找到");
				}
			}
			setupBanner(container);
			return this;
		}
		/**
		 * The caller's container is used as is; destroyBanner empties it but never detaches it.
		 */
		private ADBanner initWithContainer(Activity activity, ViewGroup container,boolean visible, ADListener listener){
			try {
				destroyBanner();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			this.activity = activity;
			this.visible = visible;
			this.container = container;
			this.listener = listener;
			setupBanner(container);
			return this;
		}
		/**
		 * The native slot wins whenever it is non-empty; there is no automatic switch to
		 * BannerView when native loads fail.
		 */
		private void  setupBanner(ViewGroup container){
			String propId = getBannerNativePosId(activity);
			//加载原生自渲染模板
			if(propId != null && propId.length() >0){
				loadNativeBanner(propId);
			}else{
				loadBannerView();
			}
		}
		/**
		 * Creates a horizontally centred overlay pinned to the top or bottom edge, attached over
		 * the activity content.
		 */
		private ADBanner initWithPosition(Activity activity, BannerPosition position, int distance, boolean visible, ADListener listener) {
			try {
				destroyBanner();
			} catch (Exception ex) {
				NSLog.e(TAG, "initBanner.destory", ex);
			}
			this.activity = activity;
			this.visible = visible;
			this.listener = listener;
			if (this.activity != null) {
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
				if (position == BannerPosition.TOP) {
					lp.topMargin = distance;
					lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
				} else {
					lp.bottomMargin = distance;
					lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
				}
				container = new FrameLayout(activity);
				this.activity.addContentView(container, lp);
				this.addedToContent = true;
			}
			setupBanner(container);
			return this;
		}
		
		/**
		 * Stops any native rotation, then installs a BannerView with the current refresh and close
		 * settings and loads it 100 ms later. Any failure destroys what was built and rethrows a
		 * generic unchecked exception.
		 */
		private void loadBannerView() {
			checkPrecondition();
			try {
				if(handler !=null){
					handler.removeCallbacks(retryTask);
				}
				String propId = getBannerPosId(activity);
				BannerView bv = new BannerView(activity, com.qq.e.ads.banner.ADSize.BANNER, getAppId(activity,propId), propId);
				bv.setRefresh(refreshSeconds);
				bv.setShowClose(showClose);
				bv.setADListener(new BannerListener());
				if (container != null) {
					container.removeAllViews();
				}
				bannerView = bv;
				container.addView(bannerView);
				bannerView.setBackgroundColor(Color.parseColor("#80000000"));
				if(!visible){
					setVisible(false);
				}
				
				container.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						//加载广告
						loadAd();
					}
				}, 100);
			} catch (Exception ex) {
				NSLog.e(TAG, "init", ex);
				if(bannerView !=null)
					destroyBanner();
				throw sneakyThrow(new Exception("初始化失败"));
			}
		}
		/**
		 * Requests three native items; the listener below renders the first non-video one and
		 * schedules the next rotation.
		 */
		private void loadNativeBanner(String propId) {
			checkPrecondition();
			nativeAd = new NativeAD(activity, getAppId(activity,propId), propId, new NativeAD.NativeAdListener() {
				
				@Override
				public void onADLoaded(List<NativeADDataRef> adList) {
					// An empty batch schedules a retry after 3 s.
					if(adList ==null || adList.size() == 0){
						try {
							handler.removeCallbacks(retryTask);
							handler.postDelayed(retryTask,3000);
						} catch (Exception ex) {
							ex.printStackTrace();
							
						}
						return;
					}
					adData=null;
					for(int i=0;i<adList.size();i++){
						if(adList.get(i).getAdPatternType() != AdPatternType.NATIVE_VIDEO){
							adData=adList.get(i);
							break;
						}
					}
					// A batch of only video items triggers an immediate reload instead of a
					// delayed one.
					if (adData == null) {
						try {
							handler.removeCallbacks(retryTask);
							nativeAd.loadAD(3);
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						return;
					}
					if (container != null) {
						container.removeAllViews();
					}
					AdNativeBanner nativeBanner = new AdNativeBanner(activity);
					nativeBanner.setLogoImage(adData.getIconUrl());
					nativeBanner.setTitle(adData.getTitle());
					nativeBanner.setText(adData.getDesc());
					nativeBanner.buttonView.setVisibility(showClose?View.VISIBLE:View.GONE);
					nativeBanner.buttonView.setOnClickListener(showClose?new ClosedClick(nativeBanner,adData):null);
					adData.onExposured(nativeBanner);
					nativeBanner.setOnClickListener(new AdClick(adData));
					bannerView=nativeBanner;
					bannerView.setBackgroundColor(Color.parseColor("#80000000"));
					// Native banners are 50 dp tall; at density 3.0 that is 50 × 3 + 0.5 = 150.5,
					// truncated to 150 px.
					container.addView(nativeBanner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(activity,50)));
					handler.removeCallbacks(retryTask);
					// With the default 30 s, the next load is posted 30000 ms later.
					// refreshSeconds of 0 or less keeps the current ad until something else
					// reloads.
					if(refreshSeconds>0)
						handler.postDelayed(retryTask, refreshSeconds*1000);
					if (listener != null && activity != null) {
						listener.onSuccess();
					}
				}
				
				@Override
				public void onADError(NativeADDataRef arg0, AdError error) {
					// Errors reach the listener, then the native slot is retried after 3 s; no
					// switch to BannerView happens here.
					handler.removeCallbacks(retryTask);
					if (listener != null && activity != null) {
						listener.onError(error);
					}
					NSLog.i(TAG, "没有原生自渲染，取原生banner");
					try {
						handler.postDelayed(retryTask,3000);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				
				@Override
				public void onADStatusChanged(NativeADDataRef arg0) {
				}

				@Override
				public void onNoAD(AdError error) {
					handler.removeCallbacks(retryTask);
					if (listener != null && activity != null) {
						listener.onError(error);
					}
					NSLog.i(TAG, "没有原生自渲染，取原生banner");
					try {
						handler.postDelayed(retryTask,3000);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			});
			if (nativeAd == null) {
				loadBannerView();
				return;
			}
			nativeAd.loadAD(3);
		}
		
		/**
		 * Only close and receive are acted on; the other overrides just call the SDK base class.
		 */
		class BannerListener extends AbstractBannerADListener{
			@Override
			public void onADClicked() {
				super.onADClicked();
			}

			@Override
			public void onADCloseOverlay() {
				super.onADCloseOverlay();
			}

			@Override
			public void onADClosed() {
				super.onADClosed();
				if (listener != null) {
					listener.onClose();
				}
			}

			@Override
			public void onADExposure() {
				super.onADExposure();
			}

			@Override
			public void onADLeftApplication() {
				super.onADLeftApplication();
			}

			@Override
			public void onADOpenOverlay() {
				super.onADOpenOverlay();
			}

			@Override
			public void onADReceiv() {
				// Success is reported only while bannerView exists, and the container is shown
				// only when the banner was requested visible.
				if (listener != null && bannerView != null) {
					listener.onSuccess();
					if (visible) {
						setVisible(true);
					}
				}
			}

			@Override
			public void onNoAD(AdError error) {
				if (listener != null) {
					listener.onError(error);
				}
				NSLog.e(TAG, "adbanner.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
			}
		}
		
		private void destroyBanner() {
			// Stops the native rotation first. With no banner view installed, it returns after
			// emptying the container. Otherwise a self-created container is detached and a
			// BannerView is destroyed. nativeAd is kept.
			if(handler !=null){
				handler.removeCallbacks(retryTask);
			}
			//作为整体相关组件在这里destroy
			if (container != null) {
				container.removeAllViews();
				if(bannerView ==null){
					return;
				}
				if(addedToContent){
					ViewGroup parentContainer = (ViewGroup) container.getParent();
					if (parentContainer != null) {
						parentContainer.removeView(container);
					}
				}
				if (bannerView instanceof BannerView) {
					((BannerView) bannerView).destroy();
				}
			}else {
				if(bannerView ==null){
					return;
				}
				if(bannerView instanceof BannerView){
					((BannerView) bannerView).destroy();
				}
			}
			bannerView = null;
		}
		
		
		/**
		 * A missing activity or container reports onError with code -1 and throws unchecked
		 * through sneakyThrow.
		 */
		private void checkPrecondition() {
			if (activity == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Activity不能为null"));
				}
				Exception ex = new Exception("Activity不能为null");
				NSLog.e(TAG, "adbanner.precondition", ex);
				throw sneakyThrow(ex);
			}
			if(container == null){
				if (listener != null) {
					listener.onError(new AdError(-1, "广告位置容器不能为null"));
				}
				Exception ex = new Exception("广告位置容器不能为null");
				NSLog.e(TAG, "adbanner.precondition", ex);
				throw sneakyThrow(ex);
			}
		}
		
		/**
		 * 加载广告
		 */
		public void loadAd() {
			// Reloads only once a banner view exists, so before the first native batch arrives
			// this does nothing.
			if (bannerView != null) {
				if (bannerView instanceof BannerView) {
					BannerView banner = (BannerView) bannerView;
					banner.loadAD();
				}else{
					if(nativeAd !=null)
						nativeAd.loadAD(3);
				}
			}
		}
		/**
		 * 移除
		 */
		public void removeBanner() {
			// Same as destroyBanner: stops rotation and removes the banner view.
			destroyBanner();
		}

		/**
		 * bannerView刷新间隔,单位秒
		 */
		public void setRefresh(int refreshSeconds) {
			// For native banners, the pending rotation is rescheduled from now, and 0 or less
			// cancels it. For BannerView, the value is passed to the SDK.
			this.refreshSeconds = refreshSeconds;
			if (bannerView != null) {
				if (bannerView instanceof BannerView) {
					BannerView banner = (BannerView) bannerView;
					banner.setRefresh(this.refreshSeconds);
				}else{
					handler.removeCallbacks(retryTask);
					if(this.refreshSeconds>0){
						handler.postDelayed(retryTask, this.refreshSeconds*1000);
					}
				}
			}
		}

		/**
		 * 设置是否展示关闭按钮
		 * 
		 * @param showClose
		 *            true为展示，false为隐藏
		 */
		public void setShowClose(boolean showClose) {
			// Stored for banners built later; a native banner already shown has its close button
			// rewired in place.
			this.showClose=showClose;
			if (bannerView != null) {
				try {
					if (bannerView instanceof BannerView) {
						BannerView banner = (BannerView) bannerView;
						banner.setShowClose(showClose);
					} else {
						AdNativeBanner nativeBanner = (AdNativeBanner) bannerView;
						nativeBanner.buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
						nativeBanner.buttonView.setOnClickListener(showClose ? new ClosedClick(nativeBanner, adData) : null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					NSLog.e(TAG, "banner setShowClose:", ex);
				}
			}
		}

		/**
		 * 是否显示banner
		 */
		public void setVisible(boolean visible) {
			// A null container is ignored, so calls made before setup do nothing.
			if(container ==null){
				
				return;
			}
			container.setVisibility(visible?View.VISIBLE:View.GONE);
		}
		
		/**
		 * Closing a native banner notifies onClose and removes the whole banner, which also stops
		 * rotation.
		 */
		class ClosedClick implements View.OnClickListener {
			private NativeADDataRef adData;
			private ViewGroup adContainer = null;

			private ClosedClick(ViewGroup adContainer,NativeADDataRef adData) {
				this.adContainer = adContainer;
				this.adData = adData;
			}

			public void onClick(View v) {
				try {
					if (listener != null) {
						listener.onClose();
					}
					destroyBanner();
				} catch (Exception ex) {
					NSLog.e(TAG, "adnativecustombanner.closedClick",ex);
					try {
						destroyBanner();
					} catch (Exception ex2) {
						ex2.printStackTrace();
					}
				}

				return;
			}
		}
		/**
		 * Forwards a tap on the native banner to the SDK's onClicked for its item.
		 */
		class AdClick implements View.OnClickListener {
			private NativeADDataRef adData;
			private AdClick( NativeADDataRef adData) {
				this.adData = adData;
			}
			public void onClick(View v) {
				if(adData !=null){
					adData.onClicked(v);
				}
				return;
			}
		}
	}
	
	
	/*************************************************************************************
	 * Reward video
	 **************************************************************************************/
	
	
	public ADRewardNative adPreVideo(Activity activity, ADRewardListener listener) {
		// Nothing is requested until loadAd is called on the returned object.
		return new ADRewardNative().init(activity, listener);
	}
	/**
	 * Reward ad with retries and a native-video fallback. loadAd uses the reward slot when it is
	 * set, otherwise the native video slot. Failed loads retry every 20 s, up to three attempts
	 * per kind. After three failed reward attempts it switches to native video, which showAd plays
	 * in AdVideoActivity through objectCache.
	 */
	public class ADRewardNative{
		private Activity activity;
		private RewardVideoAD rewardVideoAd;
		private ADRewardListener listener;
		/**
		 * Attempt counters, reset to 1 by loadAd and raised by retryTask before each retry.
		 */
		private int rewardLoadCount=1;
		private int nativeLoadCount=1;
		private Handler handler=new Handler();
		/**
		 * Delay between attempts: 20 × 1000 = 20000 ms.
		 */
		private long retryDelay=20*1000;
		/**
		 * Raises the counter of whichever kind is active before reloading, so the first retry is
		 * attempt 2.
		 */
		private Runnable retryTask=new Runnable() {
			@Override
			public void run() {
				if(activity !=null){
					if(rewardVideoAd !=null){
						//load next
						rewardLoadCount++;
						NSLog.i(TAG,"rewardLoadCount:"+rewardLoadCount);
						rewardVideoAd.loadAD();
					}else if(nativeMediaAd !=null){
						//load next
						nativeLoadCount++;
						NSLog.i(TAG,"nativeLoadCount:"+nativeLoadCount);
						nativeMediaAd.loadAD(3);
					}else{
						NSLog.i(TAG,"no invalid posid");
					}
				}else{
					NSLog.i(TAG,"no invalid activiy");
				}
			}
		};
		/**
		 * Wall-clock time of the last native load, used for the native expiry.
		 */
		private long loadTime;
		private boolean loaded;//是否已加载完成
		/**
		 * "k_" plus the load time in ms. It is both the objectCache key and the broadcast action
		 * sent when the video is ready.
		 */
		private String adKey;
		private NativeMediaAD nativeMediaAd;
		private NativeMediaADData nativeAdData;
		private ADRewardNative(){
		}
		/**
		 * Only stores the activity and listener and checks them; loadAd must be called to request
		 * an ad.
		 */
		private ADRewardNative init(Activity activity, ADRewardListener listener){
			this.activity = activity;
			this.listener = listener;
			checkPrecondition();
			return this;
		}
		
		private void checkPrecondition() {
			if (activity == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Activity不能为null"));
				}
				Exception ex = new Exception("Activity不能为null");
				NSLog.e(TAG, "adrewardnative.precondition", ex);
				throw sneakyThrow(ex);
			}
		}
		
		/**
		 * Treats the SDK expiry as an elapsedRealtime value, as showAd does, and converts it to
		 * wall-clock time. For example, with elapsedRealtime 100000 and expiry 1900000 the result
		 * is now + 1800000 ms. Returns null until loaded.
		 */
		public Date getExpireTimestamp() {
			if (loaded) {
				if (rewardVideoAd != null) {
					long offset = SystemClock.elapsedRealtime();
					return new Date(System.currentTimeMillis() + (rewardVideoAd.getExpireTimestamp() - offset));
				} else {// 原生视频广告加载后30分钟过期
					return new Date(loadTime + (1800 * 1000));
				}
			}
			return null;
		}
		
		/**
		 * 重新加载激励视频，无激励广告位时使用原生视频广告
		 */
		public void loadAd() {
			// Resets the load state and both counters and cancels a pending retry, so every call
			// starts a fresh sequence of up to three attempts.
			loaded=false;
			this.rewardLoadCount=1;
			this.nativeLoadCount=1;
			handler.removeCallbacks(retryTask);
			String propId = getRewardPosId(activity);
			if (propId == null || propId.length() == 0) {
				rewardVideoAd = null;
				propId = getNativeVideoPosId(activity);
				nativeMediaAd = new NativeMediaAD(activity, getAppId(activity,propId), propId, new NativeMediaListener());
				nativeMediaAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
			} else {
				nativeMediaAd = null;
				rewardVideoAd = new RewardVideoAD(activity, getAppId(activity,propId),
						propId, new RewardListener());
			}
			if(rewardVideoAd !=null){
				rewardVideoAd.loadAD();
			}else{
				nativeMediaAd.loadAD(3);
			}
		}

		/**
		 * 展示广告
		 */
		public boolean showAd() {
			// For a reward ad, at least 1 s must remain. For example, expiry 61000 with
			// elapsedRealtime 60500 refuses because 60500 is not below 60000. For native, the data
			// and listener are wrapped and cached under adKey, and AdVideoActivity is started with
			// that key as the "key" extra. Returns false when nothing is loaded or the start
			// throws.
			if(loaded){
				if(rewardVideoAd !=null){
					if (!rewardVideoAd.hasShown()) {
						long delta = 1000; // 过期时间留出缓冲，避免展示即将过期的视频
						if (SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - delta) {
							rewardVideoAd.showAD();
							return true;
						}
					}
					return false;
				}else{
					if(nativeAdData !=null)
					try {
						RewardNativeWrap adw=new RewardNativeWrap();
						adw.adData = nativeAdData;
						adw.listener = listener;
						objectCache.put(adKey, adw);
						Intent i=new Intent(activity,AdVideoActivity.class);
						i.putExtra("key", adKey);
						activity.startActivity(i);
						return true;
					} catch (Exception ex) {
						ex.printStackTrace();
						return false;
					}
				}
			}
			return false;
		}
		
		/**
		 * Reward callbacks are forwarded only while rewardVideoAd is set, so they stop once the
		 * object has switched to native video.
		 */
		class RewardListener implements RewardVideoADListener{
			@Override
			public void onADClose() {
				if (rewardVideoAd != null && listener != null) {
					listener.onClose();
				}
			}

			@Override
			public void onADExpose() {
				NSLog.d(TAG, "激励广告曝光");
			}

			@Override
			public void onADLoad() {
				// Clears any native data left from an earlier fallback and cancels a pending
				// retry.
				loaded=true;
				nativeAdData=null;
				handler.removeCallbacks(retryTask);
				if(listener !=null){
					listener.onSuccess();
				}
			}

			@Override
			public void onADShow() {
				NSLog.d(TAG, "激励广告显示");
			}

			@Override
			public void onError(AdError error) {
				// After a successful load, errors are forwarded. Before one, the attempt count
				// decides: attempts 1 and 2 schedule another try in 20 s, and attempt 3 switches
				// to native video if that slot is set, or reports the error otherwise. The
				// switched native loads start from the nativeLoadCount that loadAd reset.
				if(loaded){
					if (error == null) {
						NSLog.e(TAG, "adrewardnative.onADError", new Exception("曝光错误"));
					} else {
						NSLog.e(TAG, "adrewardnative.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
					}
					if (listener != null){
						listener.onError(error);
					}
				}else{
					if(rewardLoadCount<3){
						//延迟加载
						handler.removeCallbacks(retryTask);
						handler.postDelayed(retryTask, retryDelay);
					}else{
						NSLog.e(TAG, "adrewardnative.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()+" ->"));
						// 激励视频多次失败后改用原生视频广告
						handler.removeCallbacks(retryTask);
						String propId = getNativeVideoPosId(activity);
						if(propId !=null && propId.length()>0){
							rewardVideoAd=null;
							nativeMediaAd = new NativeMediaAD(activity, getAppId(activity,propId), propId, new NativeMediaListener());
							nativeMediaAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
							nativeMediaAd.loadAD(3);
						}else{
							if (listener != null){
								listener.onError(error);
							}
						}
					}
				}
			}

			@Override
			public void onReward() {
				NSLog.i(TAG, "激励广告激励发放");
				if (rewardVideoAd != null && listener !=null) {
					listener.onReward();
				}
			}

			@Override
			public void onVideoCached() {
			}

			@Override
			public void onADClick() {
			}

			@Override
			public void onVideoComplete() {
				NSLog.d(TAG, "激励广告播放完成");
			}
		}
		/**
		 * Native-video path. A loaded batch makes the object showable, and a loaded video is
		 * announced by broadcast.
		 */
		class NativeMediaListener implements NativeMediaAD.NativeMediaADListener{
			
			@Override
			public void onADError(NativeMediaADData adData, AdError error) {
				// Cancels retries and forwards the error while the native path is active.
				handler.removeCallbacks(retryTask);
				if (listener != null && nativeMediaAd != null) {
					listener.onError(error);
				}
				if (error == null) {
					NSLog.e(TAG, "adrewardnative.onADError", new Exception("曝光错误"));
				} else {
					NSLog.e(TAG, "adrewardnative.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
				}
			}

			@Override
			public void onADExposure(NativeMediaADData adData) {
				NSLog.i(TAG, "广告曝光");
				
			}

			@Override
			public void onADLoaded(List<NativeMediaADData> adList) {
				// Marks the object loaded, creates a new adKey and prefers the first video item,
				// otherwise the first item. A video item is preloaded, and onADVideoLoaded later
				// broadcasts adKey.
				nativeAdData=null;
				loaded=true;
				handler.removeCallbacks(retryTask);
				adKey="k_"+System.currentTimeMillis();
				loadTime=System.currentTimeMillis();
				//优先使用视频素材
				for (int i = 0; i < adList.size(); i++) {
					if (adList.get(i).getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
						nativeAdData = adList.get(i);
						break;
					}
				}
				if (nativeAdData == null) {
					nativeAdData = adList.get(0);
				}
				if (nativeAdData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
					nativeAdData.preLoadVideo(); // 预加载视频
				}
				if (listener != null && nativeMediaAd != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onADStatusChanged(NativeMediaADData ad) {
				if(!ad.isAPP() || ad.getAPPStatus()!=4){
					NSLog.d(TAG, TsUtil.getNativeADSts(ad));
				}
			}

			@Override
			public void onNoAD(AdError error) {
				// Retries like the reward path: attempts 1 and 2 schedule another try in 20 s, and
				// attempt 3 reports the error.
				if(nativeLoadCount<3){
					//延迟加载
					handler.removeCallbacks(retryTask);
					handler.postDelayed(retryTask, retryDelay);
				}else{
					NSLog.e(TAG, "adrewardnative.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
					if (listener != null){
						listener.onError(error);
					}
				}
			}

			@Override
			public void onADVideoLoaded(NativeMediaADData adData) {
				// Sends an Intent whose action is adKey, so a receiver registered for that key
				// learns this item's video is ready.
				NSLog.i(TAG, "视频素材加载完成");
				Intent i=new Intent();
				i.setAction(adKey);
				if(activity !=null)
					activity.sendBroadcast(i);
			}

			@Override
			public void onADClicked(NativeMediaADData adData) {
				NSLog.i(TAG, "广告点击");
			}
		}
		
	} 
	
	/**
	 * The returned object has its RewardVideoAD but has not loaded yet.
	 */
	public ADReward addRewardVideo(Activity activity, ADRewardListener listener) {
		return new ADReward().init(activity, listener);
	}
	/**
	 * Plain reward video on the reward slot, with autoShow on by default. init creates the
	 * RewardVideoAD but does not load it. loadAd either shows a still-valid ad or loads a new one,
	 * and onADLoad shows the ad at once while autoShow is true.
	 */
	public class ADReward{
		private Activity activity;
		private RewardVideoAD rewardVideoAd;
		private ADRewardListener listener;
		private boolean loaded;
		private boolean videoCached;
		private boolean autoShow = true;
		private ADReward(){
		}
		/**
		 * An empty reward slot is only reported; the RewardVideoAD is still built with that code.
		 */
		private ADReward init(Activity activity, ADRewardListener listener){
			this.activity = activity;
			this.listener = listener;
			checkPrecondition();
			String propId = getRewardPosId(activity);
			rewardVideoAd = new RewardVideoAD(activity, getAppId(activity,propId), propId, new RewardListener());
			loaded = false;
			videoCached = false;
			return this;
		}

		private void checkPrecondition() {
			if (activity == null) {
				if (listener != null) {
					listener.onError(new AdError(-1, "Activity不能为null"));
				}
				Exception ex = new Exception("Activity不能为null");
				NSLog.e(TAG, "adreward.precondition", ex);
				throw sneakyThrow(ex);
			}
			String propId = getRewardPosId(activity);
			if (propId == null || propId.length() == 0) {
				NSLog.i(TAG, "不支持的广告类型");
				if (listener != null) {
					listener.onError(new AdError(-1, "不支持的广告类型"));
				}
			}
		}

		public Date getExpireTimestamp() {
			// Same elapsedRealtime-to-wall-clock conversion as ADRewardNative; returns null before
			// the first load.
			if (rewardVideoAd != null && loaded) {
				return new Date(System.currentTimeMillis() + rewardVideoAd.getExpireTimestamp() - SystemClock.elapsedRealtime());
			}
			return null;
		}

		/**
		 * 已加载且未过期时按自动展示设置展示，否则重新加载
		 */
		public void loadAd() {
			// An ad counts as still valid when it is loaded, not yet shown, and more than 1 s from
			// expiry. Anything else requests a new ad.
			if (rewardVideoAd != null) {
				if (loaded && !rewardVideoAd.hasShown() && SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000) {
					if (autoShow) {
						rewardVideoAd.showAD();
					}
				} else {
					rewardVideoAd.loadAD();
				}
			}
		}

		public void loadAd(boolean autoShow) {
			// Stores autoShow for this call and later loads; with false, the loaded ad waits for
			// showAd.
			this.autoShow = autoShow;
			if (rewardVideoAd != null) {
				if (loaded && !rewardVideoAd.hasShown() && SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000) {
					if (autoShow) {
						rewardVideoAd.showAD();
					}
				} else {
					rewardVideoAd.loadAD();
				}
			}
		}

		public boolean showAd() {
			// Returns false, without loading, when there is no valid unshown ad.
			if (rewardVideoAd != null && loaded && !rewardVideoAd.hasShown() && SystemClock.elapsedRealtime() < rewardVideoAd.getExpireTimestamp() - 1000) {
				rewardVideoAd.showAD();
				return true;
			}
			return false;
		}

		class RewardListener implements RewardVideoADListener{
			@Override
			public void onADClick() {
			}

			@Override
			public void onADClose() {
				if (rewardVideoAd != null && activity != null && listener != null) {
					listener.onClose();
				}
			}

			@Override
			public void onADExpose() {
				NSLog.d(TAG, "激励广告曝光");
			}

			@Override
			public void onADLoad() {
				// With autoShow the ad opens immediately; onSuccess is reported either way.
				loaded = true;
				if (autoShow && rewardVideoAd != null && activity != null) {
					rewardVideoAd.showAD();
				}
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onADShow() {
				NSLog.d(TAG, "激励广告显示");
			}

			@Override
			public void onError(AdError error) {
				if (error == null) {
					NSLog.e(TAG, "adreward.onADError", new Exception("曝光错误"));
				} else {
					NSLog.e(TAG, "adreward.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
				}
				if (rewardVideoAd != null && activity != null && listener != null) {
					listener.onError(error);
				}
			}

			@Override
			public void onReward() {
				NSLog.i(TAG, "激励广告激励发放");
				if (rewardVideoAd != null && activity != null && listener != null) {
					listener.onReward();
				}
			}

			@Override
			public void onVideoCached() {
				videoCached = true;
			}

			@Override
			public void onVideoComplete() {
				NSLog.d(TAG, "激励广告播放完成");
			}
		}
	}
	
	/**
	 * Backend client used by fetchAdConfig. Each request runs on a new thread while the caller
	 * waits up to 5 s for the Response, and a timeout or failure returns null. savePositionIds
	 * turns the position list into static codes, preference entries and positionIdCache entries.
	 */
	private static class MService {
		private final String TAG = "MService";
		private final String baseUrl;

		private MService() {
			baseUrl = ApiService.getInstance().getBaseUrl();
		}

		/**
		 * Expects a JSON array of position objects. A non-empty array first wipes every static
		 * code and preference key, then each object with PositionType fills one slot: its
		 * PositionCode when IsLoad is 1, otherwise an empty string. For example, {PositionType:0,
		 * IsLoad:1, PositionCode:"P", Id:"I"} sets bannerPosId and BannerPosID to P, caches P → I,
		 * and stores key P = I. An empty array changes nothing.
		 */
		private void savePositionIds(String body, Context context) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPreferences.edit();

			try {
				NSLog.d(TAG, "load pos id:"+body);
				JSONArray posIds = new JSONArray(body);
				if (null != posIds && posIds.length() > 0) {
					bannerPosId = "";
					interPosId = "";
					splashPosId = "";
					splashNativePosId = "";
					nativeExpressPosId = "";
					nativeExpressSupportVideoPosId = "";
					nativePosId = "";
					nativeVideoPosId = "";
					rewardPosId = "";
					bannerNativePosId= "";
					interNativePosId= "";
					interNativeExpressPosId="";
					interPortraitPosId = "";
					// The wipe goes through a separate editor and is committed at once. The writes
					// below use editor, which is committed at the end even after a parse error, so
					// entries parsed before the error are kept.
					sharedPreferences.edit().remove("BannerPosID").remove("InterteristalPosID").remove("SplashPosID").remove("SplashNativePosID").remove("NativeExpressPosID").remove("NativeExpressSupportVideoPosID").remove("NativePosID").remove("NativeVideoPosID").remove("RewardPosID").remove("BannerNativePosID").remove("InterteristalNativePosID").remove("InterteristalNativeExpressPosID").remove("InterPortraitPosID").commit();
					int count = posIds.length();
					for (int i = 0; i < count; i++) {
						JSONObject jo = posIds.optJSONObject(i);
						if (jo.has("PositionType")) {
							int posType = jo.getInt("PositionType");
							// IsLoad is read with getInt, so an object without it throws
							// JSONException and ends the loop.
							int isLoad = jo.getInt("IsLoad");
							if (posType == 0) {
								bannerPosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("BannerPosID", bannerPosId);
								if (jo.has("Id") && jo.get("Id") !=null) {
									cachePositionId(bannerPosId,jo.getString("Id"));
									editor.putString(bannerPosId, (String)jo.get("Id"));
								}
							} else if (posType == 1) {
								interPosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("InterteristalPosID", interPosId);
								if (jo.has("Id") && jo.get("Id") !=null) {
									cachePositionId(interPosId,jo.getString("Id"));
									editor.putString(interPosId, (String)jo.get("Id"));
								}
							} else if (posType == 2) {
								splashPosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("SplashPosID", splashPosId);
								if (jo.has("Id")) {
									cachePositionId(splashPosId,jo.getString("Id"));
									editor.putString(splashPosId, (String)jo.get("Id"));
								}
							} else if (posType == 3) {
								nativeExpressPosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("NativeExpressPosID", nativeExpressPosId);
								if (jo.has("Id") && jo.get("Id") !=null) {
									cachePositionId(nativeExpressPosId,jo.getString("Id"));
									editor.putString(nativeExpressPosId, (String)jo.get("Id"));
								}
							} else if (posType == 4) {
								// Types 4 and 6 record no Id, so getAppId returns the global appId
								// for their codes unless the same code was cached by another type.
								nativeVideoPosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("NativeVideoPosID", nativeVideoPosId);
							} else if (posType == 5) {
								nativePosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("NativePosID", nativePosId);
								if (jo.has("Id") && jo.get("Id") !=null) {
									cachePositionId(nativePosId,jo.getString("Id"));
									editor.putString(nativePosId, (String)jo.get("Id"));
								}
							} else if (posType == 6) {
								nativeExpressSupportVideoPosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("NativeExpressSupportVideoPosID", nativeExpressSupportVideoPosId);
							} else if (posType == 7) {
								interPortraitPosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("InterPortraitPosID", interPortraitPosId);
								if (jo.has("Id") && jo.get("Id") !=null) {
									cachePositionId(interPortraitPosId,jo.getString("Id"));
									editor.putString(interPortraitPosId, (String)jo.get("Id"));
								}
							} else if (posType == 8) {
								rewardPosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("RewardPosID", rewardPosId);
								if (jo.has("Id") && jo.get("Id") !=null) {
									cachePositionId(rewardPosId,jo.getString("Id"));
									editor.putString(rewardPosId, (String)jo.get("Id"));
								}
							} else if (posType == 9) {
								splashNativePosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("SplashNativePosID", splashNativePosId);
								if (jo.has("Id") && jo.get("Id") !=null) {
									cachePositionId(splashNativePosId,jo.getString("Id"));
									editor.putString(splashNativePosId, (String)jo.get("Id"));
								}
							} else if (posType == 10) {
								bannerNativePosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("BannerNativePosID", bannerNativePosId);
								if (jo.has("Id") && jo.get("Id") !=null) {
									cachePositionId(bannerNativePosId,jo.getString("Id"));
									editor.putString(bannerNativePosId, (String)jo.get("Id"));
								}
							} else if (posType == 11) {
								interNativeExpressPosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("InterteristalNativeExpressPosID", interNativeExpressPosId);
								if (jo.has("Id") && jo.get("Id") !=null) {
									cachePositionId(interNativeExpressPosId,jo.getString("Id"));
									editor.putString(interNativeExpressPosId, (String)jo.get("Id"));
								}
							} else if (posType == 12) {
								interNativePosId = isLoad==1?jo.getString("PositionCode"):"";
								editor.putString("InterteristalNativePosID", interNativePosId);
								if (jo.has("Id") && jo.get("Id") !=null) {
									cachePositionId(interNativePosId,jo.getString("Id"));
									editor.putString(interNativePosId, (String)jo.get("Id"));
								}
							}
						}
					}
				}
			} catch (JSONException e) {
				NSLog.e(TAG, "loadPositionID,解析body["+body+"]失败", e);
			}

			editor.commit();
		}
		/**
		 * Empty codes and Ids are skipped, so a position with IsLoad other than 1 (code "") never
		 * gets an Id mapping. The map is created on first use and not cleared here, so mappings
		 * from earlier lists remain.
		 */
		private void cachePositionId(String positionCode,String id) {
			if (positionIdCache == null) {
				positionIdCache = new HashMap<String, String>();
			}
			if (positionCode != null && positionCode.length() > 0) {
				if (id != null && id.length() > 0) {
					positionIdCache.put(positionCode, id);
				}
			}
		}
		/**
		 * GET baseUrl + "Medium" with MediumCode as a parameter. future.get waits 5 s, and a
		 * timeout, interrupt or IO failure all return null after logging.
		 */
		public Response checkADEnabled(final String code) {
			try {
				FutureTask<Response> future = new FutureTask<Response>(
						new Callable<Response>() {
							@Override
							public Response call() throws IOException {

								Response response = Request.newRequest(
										new Request.Builder()
												.url(baseUrl + "Medium")
												.method(HttpMethod.GET)
												.headers("Content-Type",
														"text/plain; charset=UTF-8")
												.params("MediumCode", code))
										.execute();
								return response;
							}
						});
				(new Thread(future)).start();
				return future.get(5, TimeUnit.SECONDS);
			} catch (Exception e) {
				e.printStackTrace();
				NSLog.e(TAG, "checkADEnabled error:", e); 
				return null;
			}
		}
		
		/**
		 * Same endpoint, with PositionType "-1" and an Accept header for JSON. The body is the
		 * array that savePositionIds parses.
		 */
		public Response loadPositionID(final String code) {
			try {
				FutureTask<Response> future = new FutureTask<Response>(
						new Callable<Response>() {
							@Override
							public Response call() throws IOException {

								Response response = Request.newRequest(
										new Request.Builder()
												.url(baseUrl + "Medium")
												.method(HttpMethod.GET)
												.headers("Content-Type",
														"text/plain; charset=UTF-8")
												.headers("Accept",
														"application/json")
												.params("PositionType", "-1")
												.params("MediumCode", code))
										.execute();
								return response;
							}
						});
				(new Thread(future)).start();
				return future.get(5, TimeUnit.SECONDS);
			} catch (Exception e) {
				e.printStackTrace();
				NSLog.e(TAG, "loadPositionID error:", e); 
				return null;
			}
		}

	}



}
