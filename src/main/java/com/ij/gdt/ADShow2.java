/*
 * Wraps the ad SDK's reward video, splash, banner, interstitial, native express, native
 * self-rendered and native media formats behind one eagerly created singleton, with one inner
 * class per format. Each public add or load method creates an inner instance whose load step
 * stores the activity, container and listener, runs that class's precondition check, builds the
 * SDK ad object and, for most formats, schedules the SDK load 100 ms later through the container's
 * message queue. Precondition failures on a null activity or container notify the listener and
 * then throw the checked exception through sneakyThrow, while an empty position ID is only
 * reported to the listener. Position IDs and the app ID live in static fields that every instance
 * shares; getters fill them lazily from default SharedPreferences, and refreshEnabledState
 * overwrites or clears them from the remote service. init schedules that refresh, and getAppId may
 * run it again synchronously when the app ID is still empty.
 */
package com.ij.gdt;

import android.app.Activity;
import android.content.Context;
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

import com.ij.gdt.net.ApiService;
import com.ij.gdt.net.HttpCallback;
import com.ij.gdt.net.HttpMethod;
import com.ij.gdt.net.Request;
import com.ij.gdt.net.Response;
import com.ij.gdt.util.DeUtil;
import com.ij.gdt.util.NSLog;
import com.ij.gdt.util.TsUtil;
import com.ij.gdt.view.AdNative1Image2Text;
import com.ij.gdt.view.AdNative2I2T;
import com.ij.gdt.view.AdNative2Image2Text;
import com.ij.gdt.view.AdNative3I;
import com.ij.gdt.view.AdNative3Image;
import com.ij.gdt.view.AdNativeBanner;
import com.ij.gdt.view.AdNativePasterView;
import com.ij.gdt.view.AdNativeSplash;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告调用类
 */
public class ADShow2 {
    public static final String VERSION = "1.0.6";
    private static final String logTag = "ad";
    /**
     * Starts true so the first getAppId call with an empty appId triggers a refresh;
     * refreshEnabledState sets it false before parsing a 200 response and back to true only when
     * the body has Enabled true and an AppID key.
     */
    private static boolean enabled = true;
    /**
     * Empty until refreshEnabledState stores the server's AppID; getAppId returns it whenever
     * positionIdMap holds no entry for the requested position code.
     */
    private static String appId = "";
    /**
     * Each position-ID field below uses the empty string to mean "not known yet": its getter
     * rereads the matching preference on every call while it stays empty, and savePositionIds or
     * refreshEnabledState overwrite it directly.
     */
    private static String bannerPosId = "";
    private static String interPosId = "";
    private static String interPortraitPosId = "";
    private static String splashPosId = "";
    private static String splashNativePosId = "";
    private static String nativeExpressPosId = "";
    private static String nativeExpressVideoPosId = "";
    private static String nativePosId = "";
    private static String nativeVideoPosId = "";
    private static String rewardPosId = "";
    /**
     * Maps a position code to the per-position ID sent by the server; null until cachePositionId
     * first runs, and consulted by getAppId before falling back to appId.
     */
    private static Map<String, String> positionIdMap;
    /**
     * Sent with the device info and used as the query value for both service requests;
     * refreshEnabledState returns at once while it is null or empty.
     */
    public static String MediumCode = "";

    /**
     * Created eagerly because the per-format classes are inner (non-static) classes, so every
     * instance built by the add methods is bound to this single outer object.
     */
    private static ADShow2 instance = new ADShow2();

    private ADShow2() {
    }

    public static ADShow2 getInstance() {
        return instance;
    }

    /**
     * 设置是否支持多进程活动
     *
     * @param isMultiProcess 是否支持多进程活动
     */
    public static void setMultiProcess(boolean isMultiProcess) {
        MultiProcessFlag.setMultiProcess(isMultiProcess);
    }

    /**
     * 返回是否支持多进程活动
     */
    public static boolean isMultiProcess() {
        return MultiProcessFlag.isMultiProcess();
    }

    /**
     * 初始化服务，使用广告前必须调用该方法该更新从服务端获取最新广告配置
     *
     * @param context activity 上下文
     */
    public static void init(final Context context) {
        // readMediaCode returns an empty string on any read or parse failure, and the posted
        // refresh then does nothing.
        MediumCode = readMediaCode(context);
        ApiService apiService = ApiService.getInstance();
        // A no-argument Handler attaches to the calling thread's Looper, so init must run on a
        // thread that has one; posting only defers refreshEnabledState until init returns, and the
        // refresh then blocks that same thread for up to 5 seconds per service request.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshEnabledState(context);
            }
        });
        // MediumCode is added to the device description before posting; if put throws, the
        // exception is only printed and the JSON is still posted without it.
        JSONObject deviceInfo = DeUtil.description(context);
        try {
            deviceInfo.put("MediumCode", MediumCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The post's outcome is only logged; neither callback changes any state of this class.
        apiService.postDeviceInfo(deviceInfo.toString(), new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                NSLog.i(logTag, "onComplete/response:" + response.getBody());
            }

            @Override
            public void onError(Throwable throwable) {
                NSLog.e(logTag, "postDeviceInfo", throwable);
            }
        });

    }

    /**
     * Behaves like init(Context) except that the medium code comes from the argument instead of
     * the asset file; a null or empty code makes the posted refresh return without doing anything.
     */
    public static void init(String code, final Context context) {
        MediumCode = code;
        ApiService apiService = ApiService.getInstance();
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                refreshEnabledState(context);
            }
        });
        JSONObject deviceInfo = DeUtil.description(context);
        try {
            deviceInfo.put("MediumCode", MediumCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        apiService.postDeviceInfo(deviceInfo.toString(), new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                NSLog.i(logTag, "onComplete/response:" + response.getBody());
            }

            @Override
            public void onError(Throwable throwable) {
                NSLog.e(logTag, "postDeviceInfo", throwable);
            }
        });
    }

    /**
     * 不声明地抛出受检异常
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original checked exception is rethrown unchanged without
        // a throws clause; the RuntimeException return type only lets callers write throw
        // sneakyThrow(e), and no value is ever returned.
        throw (T) thrown;
    }

    /**
     * Holds one reward video ad. load only constructs the SDK object; the first request happens
     * when the caller invokes loadAd, and onADLoad then shows the ad immediately because autoShow
     * is true and nothing here changes it.
     */
    public class ADReward {
        /**
         * Forwards SDK events to the caller's listener; close, error and reward are forwarded only
         * while rewardAd, activity and listener are all set, which load guarantees for the first
         * two before the SDK can call back.
         */
        private class RewardListener implements RewardVideoADListener
        {
            @Override
            public void onADClick() {
            }

            @Override
            public void onADClose() {
                if(rewardAd != null && activity != null && listener != null)
                {
                    listener.onClose();
                }
            }

            @Override
            public void onADExpose() {
                NSLog.d(logTag, "激励广告曝光");
            }

            @Override
            public void onADLoad() {
                // adLoaded is the flag loadAd reads to choose between requesting again and showing
                // the already loaded ad.
                adLoaded = true;
                // showAD is called before onSuccess, so the listener learns of the load after the
                // ad has been asked to show.
                if(autoShow && rewardAd != null && activity != null) {
                    rewardAd.showAD();
                }
                if(listener != null)
                {
                    listener.onSuccess();
                }
            }

            @Override
            public void onADShow() {
                NSLog.d(logTag, "激励广告显示");
            }

            @Override
            public void onError(AdError error) {
                // The SDK may pass a null error; it is logged with generic text and the listener
                // still receives the null.
                if(error == null)
                {
                    NSLog.e(logTag, "adreward.onADError", new Exception("曝光错误"));
                }
                else
                {
                    NSLog.e(logTag, "adreward.onADError", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
                }
                if(rewardAd != null && activity != null && listener != null)
                {
                    listener.onError(error);
                }
            }

            @Override
            public void onReward() {
                NSLog.i(logTag, "激励广告激励发放");
                if(rewardAd != null && activity != null && listener != null)
                {
                    listener.onReward();
                }
            }

            @Override
            public void onVideoCached() {
                // Records that the video file is cached; load resets it to false for each new ad
                // object.
                videoCached = true;
            }

            @Override
            public void onVideoComplete() {
                NSLog.d(logTag, "激励广告播放完成");
            }
        }

        private Activity activity;
        private RewardVideoAD rewardAd;
        private ADRewardListener listener;
        /**
         * True by default, so a finished load always leads to showAD in onADLoad and an already
         * loaded ad is shown again by loadAd.
         */
        private boolean autoShow = true;
        /**
         * False from load until the SDK's onADLoad; it is never cleared after showing, so loadAd
         * relies on hasShown to detect a used ad.
         */
        private boolean adLoaded;
        private boolean videoCached;

        private ADReward() {
        }

        /**
         * The listener is stored before validateActivity so a null activity can be reported to it
         * before the exception escapes; an empty reward position ID is reported but still produces
         * a RewardVideoAD built with that empty ID.
         */
        private ADReward load(Activity act, ADRewardListener lsn) {
            activity = act;
            listener = lsn;
            validateActivity();
            String positionId = getRewardPosId(act);
            // getAppId may run refreshEnabledState synchronously here when ads are enabled and no
            // app ID is known yet, blocking for up to two 5-second service requests.
            rewardAd = new RewardVideoAD(act, getAppId(act, positionId), positionId, new RewardListener());
            adLoaded = false;
            videoCached = false;
            return this;
        }

        /**
         * A null activity is fatal: the listener gets error code -1 and the checked exception is
         * thrown through sneakyThrow. A missing reward position ID only sends the same -1 error
         * and lets loading continue.
         */
        private void validateActivity() {
            if (activity == null) {
                Exception exception = new Exception("Activity不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adreward.precondition", exception);
                throw sneakyThrow(exception);
            }

            String positionId = getRewardPosId(activity);
            if (positionId == null || positionId.length() == 0) {
                Exception exception = new Exception("不支持的广告类型");
                NSLog.i(logTag, exception.getMessage());
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
            }
        }

        /**
         * Requests a new ad when none has loaded, the current one was already shown, or the
         * current time is within 1000 ms of its expiry; otherwise it shows the loaded ad again.
         * With an expiry of 60000 and elapsedRealtime 59500, 59500 >= 59000, so it reloads.
         */
        public void loadAd() {
            if (rewardAd != null) {
                if (!adLoaded || rewardAd.hasShown() || SystemClock.elapsedRealtime() >= rewardAd.getExpireTimestamp() - 1000) {
                    rewardAd.loadAD();
                }
                else
                {
                    if (autoShow) {
                        rewardAd.showAD();
                    }
                }
            }
        }
    }

    /**
     * The returned object has built its SDK ad but has not requested anything; the caller must
     * call loadAd to start loading and showing.
     */
    public ADReward addRewardVideo(Activity activity, ADRewardListener listener) {
        return new ADReward().load(activity, listener);
    }

    /**
     * Shows a splash screen inside the caller's container. When a native splash position ID is
     * configured it first tries a self-rendered native ad and falls back to the SDK's SplashAD
     * whenever that yields no usable item; otherwise it goes straight to SplashAD.
     */
    public class ADSplash {
        private class SplashListener implements SplashADListener
        {
            /**
             * These callbacks come only from SplashAD, and each is forwarded only once splashAd is
             * set, which showSplashAd does when it builds the SDK splash.
             */
            @Override
            public void onADClicked() {
                if(listener != null && splashAd != null)
                {
                    listener.onClicked();
                }
            }

            @Override
            public void onADDismissed() {
                if(listener != null && splashAd != null)
                {
                    listener.onDismissed();
                }
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADPresent() {
                if(listener != null && splashAd != null)
                {
                    listener.onSuccess();
                }
            }

            @Override
            public void onADTick(long ms) {
                if(listener != null && splashAd != null)
                {
                    listener.onTick(ms);
                }
            }

            @Override
            public void onNoAD(AdError error) {
                //拉取广告失败
                if(listener != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adsplash.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            }
        }

        private Activity activity;
        private ViewGroup container;
        private View skipView;
        private SplashAD splashAd;
        private NativeAD nativeAd;
        private NativeADDataRef adData = null;
        private ADSplashListener listener;
        /**
         * Passed unchanged to the SplashAD constructor; the native path does not use it.
         */
        private int fetchTimeout = 0;

        private ADSplash() {
        }

        /**
         * checkPreconditions throws after notifying the listener if the activity or container is
         * null, so requestAd only runs with both present.
         */
        private ADSplash load(Activity ac, ViewGroup ct, View skip, int timeOut, ADSplashListener listen) {
            activity = ac;
            container = ct;
            skipView = skip;
            fetchTimeout = timeOut;
            listener = listen;
            checkPreconditions();
            requestAd();
            return this;
        }

        /**
         * An empty or missing native splash position ID sends the request straight to the SDK
         * splash.
         */
        private void requestAd() {
            String positionId = getSplashNativePosId(activity);
            if (positionId != null && positionId.length() > 0) {
                loadNativeSplash(positionId);
            } else {
                showSplashAd();
            }
        }

        /**
         * Requests three native items; the listener either renders the first non-video item into
         * the container or falls back to showSplashAd, so the container ends up holding one splash
         * either way.
         */
        private void loadNativeSplash(String positionId) {
            checkPreconditions();
            nativeAd = new NativeAD(activity, getAppId(activity, positionId), positionId,
                    new NativeAD.NativeAdListener() {
                        @Override
                        public void onADLoaded(List<NativeADDataRef> list) {
                            // For a list of [video, image, video] the scan stops at index 1; if
                            // every item is video, adData stays as it was and the else branch
                            // falls back to the SDK splash.
                            if (list != null && list.size() != 0) {
                                // 取第一条非视频广告
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
                                        adData = list.get(i);
                                        break;
                                    }
                                }
                                // The container is emptied and filled with a full-size
                                // AdNativeSplash; exposure is reported against the container and
                                // onSuccess follows, while the skip view and listener are handed
                                // to the splash view.
                                if (adData != null) {
                                    if (container != null) {
                                        container.removeAllViews();
                                    }
                                    AdNativeSplash splash = new AdNativeSplash(activity);
                                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT);
                                    container.addView(splash, layoutParams);
                                    splash.setSkipView(skipView);
                                    splash.setListener(listener);
                                    splash.setImage(adData.getImgUrl());
                                    adData.onExposured(container);
                                    if (listener != null && activity != null) {
                                        listener.onSuccess();
                                    }
                                } else {
                                    // Each fallback is wrapped so an exception from building the
                                    // SDK splash inside this callback is only printed, not
                                    // propagated into the SDK.
                                    try {
                                        showSplashAd();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    showSplashAd();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onNoAD(AdError error) {
                            // 原生自渲染广告加载失败后切回sdk默认开屏
                            NSLog.i(logTag, "没有原生自渲染，取splash");
                            try {
                                showSplashAd();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {

                        }
                        @Override
                        public void onADError(NativeADDataRef nativeADDataRef, AdError error) {
                            // 原生自渲染广告加载失败后切回sdk默认开屏
                            NSLog.i(logTag, "没有原生自渲染，取splash");
                            try {
                                showSplashAd();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // After construction the native request asks for three items; onADLoaded uses at most
            // one of them.
            if (nativeAd == null) {
                showSplashAd();
            } else {
                // 拉取3条广告
                nativeAd.loadAD(3);
            }

        }

        /**
         * The container is cleared so no native splash view remains beside the SDK one; no
         * separate load call follows, because the SplashAD constructor receives the container,
         * skip view, listener and timeout.
         */
        private void showSplashAd() {
            if (container != null) {
                container.removeAllViews();
            }
            String splashId = getSplashPosId(activity);
            splashAd = new SplashAD(activity, container, skipView, getAppId(activity, splashId), splashId,
                    new SplashListener(), fetchTimeout);
        }

        /**
         * Both checks notify the listener with code -1 before throwing the checked exception; the
         * native and SDK paths rely on a non-null activity and container afterwards.
         */
        private void checkPreconditions() {
            if (activity == null) {
                Exception exception = new Exception("Activity不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adsplash.precondition", exception);
                throw sneakyThrow(exception);
            }
            if (container == null) {
                Exception exception = new Exception("广告容器不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adsplash.precondition", exception);
                throw sneakyThrow(exception);
            }
        }
    }

    /**
     * Loading begins inside the constructor chain, so the listener may be called, and the method
     * may throw, before this returns.
     */
    public ADSplash addSplash(Activity activity, ViewGroup container, View skipView, int fetchTimeout,
                              ADSplashListener listener) {
        return new ADSplash().load(activity, container, skipView, fetchTimeout, listener);
    }

    /**
     * Shows one banner in one of three kinds of container: found by view ID, supplied by the
     * caller, or a FrameLayout this class adds at the top or bottom of the activity. A configured
     * native position ID selects a self-rendered AdNativeBanner refreshed through handler and
     * refreshTask; otherwise an SDK BannerView that refreshes itself is used.
     */
    public class ADBanner {
        /**
         * Most overrides only call the superclass; close, receive and no-ad events reach the
         * caller's listener.
         */
        private class BannerListener extends AbstractBannerADListener
        {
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
                if(listener != null)
                {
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

            /**
             * The container is made visible again only when the banner was created visible, so a
             * banner loaded with visible false stays hidden after it arrives.
             */
            @Override
            public void onADReceiv() {
                if(listener != null && bannerView != null)
                {
                    listener.onSuccess();
                    if(visible)
                    {
                        setVisible(true);
                    }
                }
            }

            /**
             * The error's code and message are read for logging, so the SDK must pass a non-null
             * error here.
             */
            @Override
            public void onNoAD(AdError error) {
                //拉取广告失败
                if(listener != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adbanner.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            }
        }

        /**
         * Close button handler for the native banner: it tells the listener first and then removes
         * the banner; if either step throws, releaseBanner is tried once more and any second
         * failure is only printed.
         */
        private class ClosedClick implements View.OnClickListener{
            private NativeADDataRef ad;
            private ViewGroup container;

            private ClosedClick(ViewGroup ct, NativeADDataRef ad)
            {
                this.container = ct;
                this.ad = ad;
            }

            @Override
            public void onClick(View view) {
                try {
                    if(listener != null)
                    {
                        listener.onClose();
                    }
                    releaseBanner();
                } catch (Exception e) {
                    NSLog.e(logTag, "adnativecustombanner.closedClick", e);
                    try {
                        releaseBanner();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            }
        }

        /**
         * Forwards a tap on the native banner to its data reference so the SDK handles the click.
         */
        private class AdClick implements View.OnClickListener{
            private NativeADDataRef ad;

            private AdClick(NativeADDataRef ad)
            {
                this.ad = ad;
            }

            @Override
            public void onClick(View view) {
                if(ad != null)
                {
                    ad.onClicked(view);
                }
            }
        }

        private Activity activity;
        private ViewGroup container;
        /**
         * True only when loadAtPosition created the container, which tells releaseBanner to detach
         * it from its parent; containers from the caller are emptied but left in place.
         */
        private boolean selfAddedContainer;
        private boolean visible;
        /**
         * False unless setShowClose is called; it decides whether the native close button is shown
         * and wired, and is passed to BannerView.
         */
        private boolean showClose;
        private View bannerView;
        private NativeAD nativeAd;
        /**
         * Created with the ADBanner on the constructing thread's Looper; it runs refreshTask for
         * the native path only.
         */
        private Handler handler = new Handler();
        /**
         * Seconds between refreshes. The SDK banner gets it as-is; the native path schedules
         * refreshTask after refreshSeconds*1000 ms, so 30 becomes 30000 ms, and 0 or less stops
         * native refresh.
         */
        private int refreshSeconds = 30;
        private ADListener listener;
        private NativeADDataRef adData = null;

        private ADBanner() {
        }

        /**
         * releaseBanner runs first so reusing an instance drops its previous view; the cast throws
         * if the ID names a non-ViewGroup and is turned into a plain initialisation exception,
         * while a null result is caught later by checkPreconditions.
         */
        private ADBanner load(Activity ac, int contentId, boolean vb, ADListener listen) throws Exception {
            try
            {
                releaseBanner();
            }
            catch (Exception e)
            {
                NSLog.e(logTag, "initBanner.destory", e);
            }
            activity = ac;
            visible = vb;
            listener = listen;
            // With a null activity the container is not looked up, and the precondition check
            // inside requestAd throws after notifying the listener.
            if (activity != null) {
                try {
                    container = (ViewGroup) activity.findViewById(contentId);
                } catch (Exception e) {
                    NSLog.e(logTag, "initBanner", e);
                    container = null;
                    throw new Exception("初始化失败,广告容器未找到");
                }
            }
            requestAd(container);
            return this;
        }

        /**
         * Same as load except the caller supplies the container, so it is never detached by
         * releaseBanner.
         */
        private ADBanner loadInto(Activity ac, ViewGroup con, boolean vb, ADListener listen) throws Exception {
            try
            {
                releaseBanner();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            activity = ac;
            visible = vb;
            container = con;
            listener = listen;
            requestAd(container);
            return this;
        }

        /**
         * TOP places the banner at the top with a top margin; every other value, null included,
         * uses the bottom. The margin is applied in pixels as given, unlike the dp margins of the
         * native classes.
         */
        private ADBanner loadAtPosition(Activity ac, BannerPosition position, int margin, boolean vb, ADListener listen) throws Exception {
            try
            {
                releaseBanner();
            }
            catch (Exception e)
            {
                NSLog.e(logTag, "initBanner.destory", e);
            }
            activity = ac;
            visible = vb;
            listener = listen;
            if (activity != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (position == BannerPosition.TOP) {
                    params.topMargin = margin;
                    params.gravity = Gravity.TOP|Gravity.CENTER_HORIZONTAL;
                } else {
                    params.bottomMargin = margin;
                    params.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
                }

                // addContentView places the new FrameLayout on top of the activity's existing
                // content, and selfAddedContainer marks it for removal in releaseBanner.
                container = new FrameLayout(activity);
                activity.addContentView(container, params);
                selfAddedContainer = true;
            }
            requestAd(container);
            return this;
        }

        /**
         * Builds the SDK BannerView path. checkPreconditions runs outside the try, so its
         * exceptions propagate unchanged; failures inside the try release any created view and are
         * replaced by a generic exception whose cause is only logged.
         */
        private void loadBannerView() throws Exception {
            checkPreconditions();
            try {
                // Stops any pending native refresh, since this path hands refreshing to the SDK
                // view.
                if (handler != null) {
                    handler.removeCallbacks(refreshTask);
                }
                String positionId = getBannerPosId(activity);
                BannerView ad = new BannerView(activity,
                        com.qq.e.ads.banner.ADSize.BANNER, getAppId(activity, positionId), positionId);
                ad.setRefresh(refreshSeconds);
                ad.setShowClose(showClose);
                ad.setADListener(new BannerListener());
                if (container != null) {
                    container.removeAllViews();
                }
                bannerView = ad;
                container.addView(bannerView);
                // A half-transparent black background is set on the banner view itself.
                bannerView.setBackgroundColor(Color.parseColor("#80000000"));
                // Hiding happens before loading so the container stays hidden until onADReceiv
                // shows it, and only when visible was requested.
                if(!visible)
                {
                    setVisible(false);
                }
                // Deferring loadAd by 100 ms through the container's queue means loadAD runs after
                // this method and the public add call have returned.
                container.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAd();
                    }
                }, 100);
            } catch (Exception e) {
                NSLog.e(logTag, "init", e);
                if (bannerView != null) {
                    releaseBanner();
                }
                throw new Exception("初始化失败");
            }
        }

        /**
         * Reloads three native items while the native ad and activity still exist; the native
         * listener then reschedules it, giving a periodic refresh.
         */
        private Runnable refreshTask = new Runnable() {
            @Override
            public void run() {
                if(nativeAd != null && activity != null)
                {
                    nativeAd.loadAD(3);
                }
            }
        };

        /**
         * The parameter is not read; the field decides the container. A non-empty native position
         * ID selects the native banner, anything else the SDK banner.
         */
        private void requestAd(ViewGroup container) throws Exception {
            String positionId = getNativePosId(activity);
            if (positionId != null && positionId.length() > 0) {
                loadNativeBanner(positionId);
            }else {
                loadBannerView();
            }
        }

        /**
         * Renders the first non-video item as an AdNativeBanner 50 dp high and reschedules
         * refreshTask; when nothing usable arrives it retries, either immediately or after 3
         * seconds, without switching to the SDK banner.
         */
        private void loadNativeBanner(String positionId) throws Exception {
            checkPreconditions();
            nativeAd = new NativeAD(activity, getAppId(activity, positionId), positionId,
                    new NativeAD.NativeAdListener() {
                        @Override
                        public void onADLoaded(List<NativeADDataRef> list) {
                            if (list != null && list.size() != 0) {
                                // 取第一条非视频广告
                                adData = null;
                                // adData is cleared before scanning so a stale item is not reused
                                // when every new item is video.
                                for (int i = 0; i < list.size(); i++) {
                                    if (list.get(i).getAdPatternType() != AdPatternType.NATIVE_VIDEO) {
                                        adData = list.get(i);
                                        break;
                                    }
                                }
                                // The close button appears and gets a handler only when showClose
                                // is true; exposure is reported on the new banner view before it
                                // is added to the container.
                                if (adData != null) {
                                    if (container != null) {
                                        container.removeAllViews();
                                    }
                                    AdNativeBanner banner = new AdNativeBanner(activity);
                                    banner.setLogoImage(adData.getIconUrl());
                                    banner.setTitle(adData.getTitle());
                                    banner.setText(adData.getDesc());
                                    banner.buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                                    banner.buttonView.setOnClickListener(showClose ? new ClosedClick(banner, adData) : null);
                                    adData.onExposured(banner);
                                    banner.setOnClickListener(new AdClick(adData));
                                    bannerView = banner;
                                    bannerView.setBackgroundColor(Color.parseColor("#80000000"));
                                    // The height is 50 dp converted with dpToPx, e.g. 150 px at
                                    // density 3.0; the width fills the container.
                                    container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(activity, 50)));
                                    // Any pending refresh is removed before posting a new one so
                                    // at most one refreshTask is queued.
                                    handler.removeCallbacks(refreshTask);
                                    if(refreshSeconds>0){
                                        handler.postDelayed(refreshTask,refreshSeconds*1000);
                                    }
                                } else {
                                    try {
                                        handler.removeCallbacks(refreshTask);
                                        nativeAd.loadAD(3);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                try {
                                    handler.removeCallbacks(refreshTask);
                                    handler.postDelayed(refreshTask,3000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onNoAD(AdError error) {
                            handler.removeCallbacks(refreshTask);
                            NSLog.i(logTag, "没有原生自渲染，取原生banner");
                            try {
                                handler.postDelayed(refreshTask,3000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                        }
                        @Override
                        public void onADError(NativeADDataRef nativeADDataRef, AdError error) {
                            handler.removeCallbacks(refreshTask);
                            NSLog.i(logTag, "没有原生自渲染，取原生banner");
                            try {
                                handler.postDelayed(refreshTask,3000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // The native request asks for three items; only the first non-video one is shown.
            if (nativeAd == null) {
                loadBannerView();
            } else {
                nativeAd.loadAD(3);
            }

        }

        /**
         * Cancels the native refresh, then empties the container. When no banner view exists it
         * returns right after emptying, so a self-added container stays attached in that case;
         * otherwise the self-added container is detached and a BannerView is destroyed.
         */
        private void releaseBanner() {
            if (handler != null) {
                handler.removeCallbacks(refreshTask);
            }
            if (container != null) {
                container.removeAllViews();
                if (bannerView == null)
                    return;
                if(selfAddedContainer)
                {
                    ViewGroup pg = (ViewGroup)container.getParent();
                    if(pg != null)
                    {
                        pg.removeView(container);
                    }
                }
                if(bannerView instanceof BannerView)
                {
                    BannerView br = (BannerView)bannerView;
                    br.destroy();
                }
            } else {
                if (bannerView == null)
                    return;
                if(bannerView instanceof BannerView)
                {
                    BannerView br = (BannerView)bannerView;
                    br.destroy();
                }
            }
            // Clearing the field turns loadAd, setRefresh and setShowClose into no-ops until a new
            // banner view exists.
            bannerView = null;
        }

        /**
         * The banner position ID is checked on both paths, so with a native ID configured but no
         * banner ID the listener still gets the -1 unsupported error while the native load
         * continues.
         */
        private void checkPreconditions() {
            if (activity == null) {
                Exception exception = new Exception("Activity不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adbanner.precondition", exception);
                throw sneakyThrow(exception);
            }
            if (container == null) {
                Exception exception = new Exception("广告位置容器不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adbanner.precondition", exception);
                throw sneakyThrow(exception);
            }
            String positionId = getBannerPosId(activity);
            if (positionId == null || positionId.length() == 0) {
                Exception exception = new Exception("不支持的广告类型");
                NSLog.i(logTag, exception.getMessage());
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
            }
        }

        /**
         * Does nothing before a banner view exists, so the first native request comes from
         * loadNativeBanner; afterwards an SDK banner reloads itself and a native banner requests
         * three new items.
         */
        public void loadAd() {
            if (bannerView != null) {
                if (bannerView instanceof BannerView) {
                    BannerView br = (BannerView) bannerView;
                    br.loadAD();
                }
                else
                {
                    if (nativeAd != null) {
                        nativeAd.loadAD(3);
                    }
                }
            }
        }

        public void removeBanner() {
            releaseBanner();
        }

        /**
         * The value is stored even when no view exists yet and used by the next view; for a native
         * banner the next refresh is rescheduled counting from now.
         */
        public void setRefresh(int second) {
            refreshSeconds = second;
            if (bannerView != null) {
                if (bannerView instanceof BannerView) {
                    BannerView br = (BannerView) bannerView;
                    br.setRefresh(refreshSeconds);
                }else{

                    handler.removeCallbacks(refreshTask);
                    if (refreshSeconds>0){
                        handler.postDelayed(refreshTask, refreshSeconds*1000);
                    }
                }
            }
        }

        /**
         * For a native banner the view is cast to AdNativeBanner and its close button is shown or
         * hidden and rewired; any exception is printed and logged, not thrown.
         */
        public void setShowClose(boolean show) {
            showClose = show;
            if (bannerView != null) {
                try {
                    if (bannerView instanceof BannerView) {
                        BannerView br = (BannerView) bannerView;
                        br.setShowClose(showClose);
                    }else{
                        AdNativeBanner banner = (AdNativeBanner) bannerView;
                        banner.buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                        banner.buttonView.setOnClickListener(showClose ? new ClosedClick(banner, adData) : null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    NSLog.e(logTag, "banner setShowClose:", e);
                }

            }
        }

        /**
         * Changes the container's visibility, not the banner view's, so a caller-supplied
         * container is hidden or shown as a whole.
         */
        public void setVisible(boolean v) {
            if (container != null) {
                container.setVisibility(v ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Looks up the container by view ID; throws when the lookup fails, and precondition failures
     * arrive as unchecked-looking checked exceptions.
     */
    public ADBanner addBanner(Activity activity, int contentId, boolean visible, ADListener listener)
            throws Exception {
        return new ADBanner().load(activity, contentId, visible, listener);
    }

    /**
     * Uses the given container as-is; it is emptied, never detached, when the banner is released.
     */
    public ADBanner addBanner(Activity activity, ViewGroup container, boolean visible, ADListener listener)
            throws Exception {
        return new ADBanner().loadInto(activity, container, visible, listener);
    }

    /**
     * Adds its own FrameLayout to the activity; the margin is in pixels.
     */
    public ADBanner addBanner(Activity activity, BannerPosition position, int space, boolean visible, ADListener listener)
            throws Exception {
        return new ADBanner().loadAtPosition(activity, position, space, visible, listener);
    }

    /**
     * Shows one interstitial, preferring a native express ad in a centered FrameLayout the class
     * adds to the activity, and falling back to the SDK InterstitialAD on no ad, an empty list or
     * a render failure. autoShow decides whether the ad appears as soon as it arrives; otherwise
     * show or showAsPopupWindow reveals it.
     */
    public class ADInterstitial {
        private class InterstitialListener extends AbstractInterstitialADListener
        {
            @Override
            public void onADClicked() {
                super.onADClicked();
            }

            /**
             * After closing, everything is released, so showing again needs a new loadAd call.
             */
            @Override
            public void onADClosed() {
                super.onADClosed();
                if(listener != null)
                {
                    listener.onClose();
                }
                try {
                    releaseAds();
                } catch (Exception e) {
                    e.printStackTrace();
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

            /**
             * The activity overload is used while the activity exists and is not finishing;
             * otherwise the no-argument popup is used.
             */
            @Override
            public void onADReceive() {
                if(autoShow && interstitialAd != null)
                {
                    if(activity != null && !activity.isFinishing())
                    {
                        interstitialAd.showAsPopupWindow(activity);
                    }
                    else
                    {
                        interstitialAd.showAsPopupWindow();
                    }
                }
                // onSuccess is sent after any automatic popup has been requested.
                if(listener != null && interstitialAd != null)
                {
                    listener.onSuccess();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                //拉取广告失败
                if(listener != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adinterstitial.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            }
        }

        private Activity activity;
        private InterstitialAD interstitialAd;
        private ADListener listener;
        private boolean autoShow;//完成数据加载自动显示
        /**
         * Created by loadNativeExpress and removed from its parent and nulled by releaseAds.
         */
        private ViewGroup container;
        private NativeExpressAD nativeExpressAd;
        private NativeExpressADView expressView;

        private ADInterstitial() {
        }

        /**
         * Old ads are released first; a non-empty native express position ID selects the express
         * path, anything else the SDK interstitial.
         */
        private ADInterstitial load(Activity ac, boolean show, ADListener listen) {
            try
            {
                releaseAds();
            }
            catch (Exception e)
            {
                NSLog.e(logTag, "initInterstitial.destory", e);
            }
            activity = ac;
            autoShow = show;
            listener = listen;
            String positionId = getNativeExpressPosId(activity);
            if (positionId != null && positionId.length() > 0) {
                loadNativeExpress();
            } else {
                loadInterstitial();
            }
            return this;
        }

        /**
         * releaseAds also removes any express container, so only the SDK interstitial remains; the
         * load is deferred 100 ms on a Handler bound to the current thread, and skipped if the ad
         * was released meanwhile.
         */
        private void loadInterstitial() {
            releaseAds();
            nativeExpressAd = null;
            // Throws after notifying the listener only for a null activity; an empty interstitial
            // position ID only sends the -1 error.
            checkPreconditions();
            String positionId = getInterPosId(activity);
            interstitialAd = new InterstitialAD(activity, getAppId(activity, positionId), positionId);
            interstitialAd.setADListener(new InterstitialListener());
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (interstitialAd != null) {
                        interstitialAd.loadAD();
                    }
                }
            }, 100);
        }

        /**
         * Builds a native express ad sized by getAdSize and requests one item 100 ms later; on
         * success the single view is rendered into a centered container, and every failure
         * callback switches to loadInterstitial.
         */
        private void loadNativeExpress() {
            releaseAds();
            interstitialAd = null;
            checkPreconditions();
            ADSize size = getAdSize();

            // releaseAds has just set container to null, so a new centered FrameLayout is added to
            // the activity each time this runs.
            if(container == null)
            {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                container = new FrameLayout(activity);
                activity.addContentView(container, params);
            }

            String positionId = getNativeExpressPosId(activity);
            nativeExpressAd = new NativeExpressAD(activity,size, getAppId(activity, positionId),positionId , new NativeExpressAD.NativeExpressADListener() {
                @Override
                public void onADLoaded(List<NativeExpressADView> ads) {
                    // An empty or null result falls back to the SDK interstitial, which removes
                    // this container.
                    if (ads == null || ads.size() == 0) {
                        try {
                            loadInterstitial();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only the first view is used; it is rendered, added, and the container is
                        // shown only when autoShow is set, so otherwise it stays gone until show
                        // is called.
                        expressView = ads.get(0);
                        expressView.render();
                        if(container != null)
                        {
                            container.addView(expressView);
                            container.setVisibility(autoShow ? View.VISIBLE : View.GONE);
                        }
                        if(listener != null)
                        {
                            listener.onSuccess();
                        }
                    }
                }

                @Override
                public void onRenderSuccess(NativeExpressADView adView) {

                }

                // A render failure abandons the express ad and falls back to the SDK interstitial.
                @Override
                public void onRenderFail(NativeExpressADView adView) {
                    NSLog.i(logTag, "原生模板渲染失败，取原生interstitial");
                    try {
                        loadInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onADExposure(NativeExpressADView adView) {

                }

                @Override
                public void onADClicked(NativeExpressADView adView) {

                }

                // The listener hears of the close only while the activity is set; the ads and
                // container are released either way.
                @Override
                public void onADClosed(NativeExpressADView adView) {
                    if(listener != null && activity != null)
                    {
                        listener.onClose();
                    }
                    try {
                        releaseAds();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onADLeftApplication(NativeExpressADView adView) {

                }

                @Override
                public void onADOpenOverlay(NativeExpressADView adView) {

                }

                @Override
                public void onADCloseOverlay(NativeExpressADView adView) {

                }

                @Override
                public void onNoAD(AdError error) {
                    // 原生模板加载失败后切回interstitial
                    NSLog.i(logTag, "没有原生模板，取原生interstitial");
                    try {
                        loadInterstitial();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Video options: auto-play policy value 0 with sound not muted, and the SDK's default
            // download-confirm policy.
            nativeExpressAd.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(false)
                    .build());
            nativeExpressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            // The runnable reads nativeExpressAd when it runs, 100 ms later, and requests exactly
            // one ad.
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 拉取1条广告
                    nativeExpressAd.loadAD(1);
                }
            }, 100);
        }

        /**
         * Returns the shorter screen side in dp, rounded, as the width: portrait uses widthPixels,
         * landscape heightPixels. A 1080 x 1920 px screen at density 3.0 gives 1080 / 3 + 0.5 =
         * 360.5, so 360 either way; other orientations or a null activity keep 340. The height is
         * passed as -2.
         */
        private ADSize getAdSize()
        {
            int screenWidth = 340;
            if(activity != null)
            {
                DisplayMetrics dm = new DisplayMetrics();
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                switch(activity.getResources().getConfiguration().orientation)
                {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        screenWidth = (int) (dm.heightPixels / dm.density + 0.5f );
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        screenWidth = (int) (dm.widthPixels / dm.density + 0.5f );
                        break;
                    default:
                        break;
                }
            }
            ADSize size = new ADSize(screenWidth, -2);
            return size;
        }

        /**
         * Closes and destroys the SDK interstitial, destroys the express view, detaches and
         * forgets the container and drops the express ad object; fields that are already null are
         * skipped.
         */
        private void releaseAds()
        {
            if (interstitialAd != null) {
                interstitialAd.closePopupWindow();
                interstitialAd.destroy();
                interstitialAd = null;
            }
            if(expressView != null)
            {
                expressView.destroy();
            }
            if(container != null)
            {
                container.removeAllViews();
                ViewGroup pg = (ViewGroup)container.getParent();
                if(pg != null)
                {
                    pg.removeView(container);
                }
                container = null;
            }
            nativeExpressAd = null;
        }

        /**
         * No container check here because the express path creates its own container and the SDK
         * interstitial needs none.
         */
        private void checkPreconditions() {
            if (activity == null) {
                Exception exception = new Exception("Activity不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adinterstitial.precondition", exception);
                throw sneakyThrow(exception);
            }
            String positionId = getInterPosId(activity);
            if (positionId == null || positionId.length() == 0) {
                Exception exception = new Exception("不支持的广告类型");
                NSLog.i(logTag, exception.getMessage());
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
            }
        }

        public void closeAd() {
            releaseAds();
        }

        /**
         * Reruns the same path choice as load, but any exception, including a thrown precondition
         * failure, is caught and logged instead of reaching the caller.
         */
        public void loadAd() {
            try {
                checkPreconditions();
                String positionId = getNativeExpressPosId(activity);
                if (positionId != null && positionId.length() > 0) {
                    loadNativeExpress();
                } else {
                    loadInterstitial();
                }
            } catch (Exception e) {
                NSLog.e(logTag, "ADInterstitial.loadAd", e);
            }
        }

        /**
         * For the SDK interstitial this calls show; for the express path it only makes the already
         * loaded container visible.
         */
        public void show() {
            if (interstitialAd != null) {
                if(activity != null && !activity.isFinishing())
                {
                    interstitialAd.show(activity);
                }
                else
                {
                    interstitialAd.show();
                }
            } else {
                if(container != null)
                {
                    container.setVisibility(View.VISIBLE);
                }
            }
        }

        public void showAsPopupWindow() {
            if (interstitialAd != null) {
                if(activity != null && !activity.isFinishing())
                {
                    interstitialAd.showAsPopupWindow(activity);
                }
                else
                {
                    interstitialAd.showAsPopupWindow();
                }
            }
            else
            {
                if(container != null)
                {
                    container.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The SDK request starts inside load, after a 100 ms delay, and autoShow decides whether it
     * appears without a later show call.
     */
    public ADInterstitial addInterstitial(Activity activity, boolean autoShow, ADListener listener) {
        return new ADInterstitial().load(activity, autoShow, listener);
    }

    /**
     * Loads native express views for the caller to place itself; load only builds the SDK object,
     * and each loadAd result is handed to the listener as a list of views.
     */
    public class ADNativeExpressList {
        private class NativeExpressListener implements NativeExpressAD.NativeExpressADListener
        {
            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                // The latest list replaces the previous one without destroying it; destory only
                // destroys views from the most recent load.
                views = ads;
                if(listener != null)
                {
                    List<View> adViews = new ArrayList<>();
                    // Video items get the shared media listener before the list is passed on;
                    // views are not added to any parent here.
                    for (NativeExpressADView ad : ads)
                    {
                        if(ad.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO)
                        {
                            ad.setMediaListener(mediaListener);
                        }
                        adViews.add(ad);
                    }
                    listener.onLoaded(adViews);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {

            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                NSLog.e(logTag, "adnativeexpresslist.onRenderFail", new Exception("渲染广告失败"));
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {

            }

            @Override
            public void onADClicked(NativeExpressADView adView) {

            }

            /**
             * The closed view is only reported; removing it from its parent is left to the caller.
             */
            @Override
            public void onADClosed(NativeExpressADView adView) {
                if(listener != null && context != null)
                {
                    listener.onClosed(adView);
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {

            }

            @Override
            public void onNoAD(AdError error) {
                //拉取广告失败
                if(listener != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativeexpresslist.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            }
        }

        private Context context;
        private boolean video;
        private NativeExpressAD nativeExpressAd;
        private ADNativeExpressListListener listener;
        /**
         * Only video errors are acted on, by logging; the other callbacks are empty.
         */
        private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
            @Override
            public void onVideoInit(NativeExpressADView adView) {
            }

            @Override
            public void onVideoLoading(NativeExpressADView adView) {
            }

            @Override
            public void onVideoReady(NativeExpressADView adView, long l) {
            }

            @Override
            public void onVideoStart(NativeExpressADView adView) {
            }

            @Override
            public void onVideoPause(NativeExpressADView adView) {
            }

            @Override
            public void onVideoComplete(NativeExpressADView adView) {
            }

            @Override
            public void onVideoError(NativeExpressADView adView, AdError error) {
                NSLog.e(logTag, "adnativeexpresslist.onVideoError", new Exception(error == null ? "视频播放失败" : error.getErrorCode() + "," + error.getErrorMsg()));
            }

            @Override
            public void onVideoPageOpen(NativeExpressADView adView) {
            }

            @Override
            public void onVideoPageClose(NativeExpressADView adView) {
            }
        };
        private List<NativeExpressADView> views;

        private ADNativeExpressList() {
        }

        /**
         * The video flag picks the video or plain express position ID; the checks run before the
         * SDK object is built, so a null context throws there.
         */
        private ADNativeExpressList load(Context ac, boolean video, ADNativeExpressListListener listen) {
            context = ac;
            listener = listen;
            this.video = video;
            checkPreconditions();
            String positionId = video ? getNativeExpressVideoPosId(context) : getNativeExpressPosId(context);
            nativeExpressAd = new NativeExpressAD(context, getAdSize(), getAppId(context, positionId), positionId, new NativeExpressListener());
            nativeExpressAd.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(false)
                    .build());
            nativeExpressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            return this;
        }

        /**
         * Width -1 and height -2 are handed to ADSize unchanged.
         */
        private ADSize getAdSize() {
            ADSize adSize = new ADSize(-1, -2);
            return adSize;
        }

        private void checkPreconditions() {
            if (context == null) {
                Exception exception = new Exception("Context不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adnativeexpresslist.precondition", exception);
                throw sneakyThrow(exception);
            }
            String positionId = video ? getNativeExpressVideoPosId(context) : getNativeExpressPosId(context);
            if (positionId == null || positionId.length() == 0) {
                Exception exception = new Exception("不支持的广告类型");
                NSLog.i(logTag, exception.getMessage());
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
            }
        }

        /**
         * Destroys every view from the last load and clears that list in place; a destroy failure
         * stops the loop and is only logged.
         */
        public synchronized void destory() {
            if (views != null) {
                try {
                    for (NativeExpressADView view : views) {
                        if (view != null) {
                            view.destroy();
                        }
                    }
                    views.clear();
                } catch (Exception e) {
                    NSLog.e(logTag, "destroy", e);
                }
            }
        }

        /**
         * Zero or negative counts become 1, so loadAd(-3) requests one ad; nothing happens before
         * load has built the SDK object.
         */
        public void loadAd(int count) {
            if (nativeExpressAd != null) {
                if (count <= 0) {
                    count = 1;
                }
                nativeExpressAd.loadAD(count);
            }
        }
    }

    public ADNativeExpressList loadNativeExpress(Context context, boolean video, ADNativeExpressListListener listener) {
        return new ADNativeExpressList().load(context, video, listener);
    }

    /**
     * Renders native express views into a container: one view directly, several stacked in a
     * vertical LinearLayout, which is wrapped in a ScrollView when the class added the container
     * itself. With destroyOnClose set, closing a view removes it, and removing the last one
     * destroys everything.
     */
    public class ADNativeExpress {
        private class NativeExpressListener implements NativeExpressAD.NativeExpressADListener
        {
            /**
             * Each new result replaces the views shown before, through showViews.
             */
            @Override
            public void onADLoaded(List<NativeExpressADView> ads) {
                showViews(ads);
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {

            }

            /**
             * The listener gets a -1 error only while the SDK object exists; the view that failed
             * stays in place.
             */
            @Override
            public void onRenderFail(NativeExpressADView adView) {
                if(listener != null && nativeExpressAd != null)
                {
                    listener.onError(new AdError(-1, "渲染广告失败"));
                }
                NSLog.e(logTag, "adnativeexpress.onRenderFail", new Exception("渲染广告失败"));
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {

            }

            @Override
            public void onADClicked(NativeExpressADView adView) {

            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                if(listener != null && activity != null)
                {
                    listener.onClose(adView);
                }
                // The closed view is removed from views; if none remain, or its parent is empty or
                // it was not in views, everything is destroyed, otherwise just that view is
                // removed from its parent. With three views, closing one leaves two and removes
                // one child. A null parent throws, and the catch destroys everything instead.
                if(destroyOnClose || activity == null)
                {
                    try {
                        boolean destroy = false;
                        if(views != null && views.remove(adView))
                        {
                            if(views.size() == 0)
                            {
                                destroy = true;
                            }
                            else
                            {
                                ViewGroup vg = (ViewGroup)adView.getParent();
                                if(vg.getChildCount() > 0)
                                {
                                    vg.removeView(adView);
                                }
                                else
                                {
                                    destroy = true;
                                }
                            }
                        }
                        else
                        {
                            destroy = true;
                        }
                        if(destroy)
                        {
                            destroy();
                        }
                    } catch (Exception e) {
                        try {
                            destroy();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                else
                {
                    if(selfAddedContainer)
                    {
                        try {
                            loadAtMargin(activity, adWidth, adHeight, leftMargin, topMargin, visibleOnLoad, video, loadCount, listener);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        if(container != null)
                        {
                            loadInto(activity, adWidth, adHeight, container, visibleOnLoad, video, loadCount, listener);
                        }
                        else
                        {
                            destroy();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {

            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {

            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {

            }

            @Override
            public void onNoAD(AdError error) {
                //拉取广告失败
                if(listener != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativeexpress.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            }
        }

        private Activity activity;
        private ViewGroup container;
        private boolean selfAddedContainer;
        /**
         * Only controls whether the container is hidden while the request is pending; showViews
         * makes the container visible whenever ads arrive.
         */
        private boolean visibleOnLoad;
        private boolean video;
        private NativeExpressAD nativeExpressAd;
        private ADNativeExpressListener listener;
        private int adWidth;
        private int adHeight;
        /**
         * At least 1, since both load methods clamp zero and negative counts to 1.
         */
        private int loadCount = 1;
        private int leftMargin;
        private int topMargin;
        /**
         * True and not changed here, so closing views follows the removal branch of onADClosed.
         */
        private boolean destroyOnClose = true;
        private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
            @Override
            public void onVideoInit(NativeExpressADView adView) {
            }

            @Override
            public void onVideoLoading(NativeExpressADView adView) {
            }

            @Override
            public void onVideoReady(NativeExpressADView adView, long l) {
            }

            @Override
            public void onVideoStart(NativeExpressADView adView) {
            }

            @Override
            public void onVideoPause(NativeExpressADView adView) {
            }

            @Override
            public void onVideoComplete(NativeExpressADView adView) {
            }

            @Override
            public void onVideoError(NativeExpressADView adView, AdError error) {
                NSLog.e(logTag, "adnativeexpress.onVideoError", new Exception(error == null ? "视频播放失败" : error.getErrorCode() + "," + error.getErrorMsg()));
            }

            @Override
            public void onVideoPageOpen(NativeExpressADView adView) {
            }

            @Override
            public void onVideoPageClose(NativeExpressADView adView) {
            }
        };

        /**
         * Starts as an empty list owned by this instance; showViews copies each SDK result into it
         * so releaseViews can destroy the views later.
         */
        private List<NativeExpressADView> views = new ArrayList<>();

        private ADNativeExpress() {
        }

        /**
         * The new size is stored for later requests and applied to every current view; the numbers
         * go to ADSize unchanged, without dpToPx.
         */
        public synchronized void setAdSize(int w, int h)
        {
            adWidth = w;
            adHeight = h;
            if(views != null)
            {
                try {
                    for (NativeExpressADView view : views) {
                        if (view != null) {
                            view.setAdSize(getAdSize());
                        }
                    }
                } catch (Exception e) {
                    NSLog.e(logTag, "setAdSize", e);
                }
            }
        }

        /**
         * Adds a centered FrameLayout offset by dp margins, e.g. top 20 at density 2.75 gives 20 *
         * 2.75 + 0.5 = 55.5, so 55 px; selfAddedContainer makes destroy detach it and makes
         * several ads scroll.
         */
        @Deprecated
        private ADNativeExpress loadAtMargin(Activity ac, int width, int height, int left, int top,
                                             boolean vb, boolean vi, int count, ADNativeExpressListener lsn) {
            try {
                destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adWidth = width;
            adHeight = height;
            leftMargin = left;
            topMargin = top;
            video = vi;
            activity = ac;
            visibleOnLoad = vb;
            // Counts of zero or below become 1 so the deferred load always asks for at least one
            // ad.
            loadCount = count <= 0 ? 1 : count;
            listener = lsn;
            if (activity != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = dpToPx(activity, top);
                params.leftMargin = dpToPx(activity, left);
                params.gravity = Gravity.CENTER;

                container = new FrameLayout(activity);
                activity.addContentView(container, params);
                selfAddedContainer = true;
            }
            requestAd(container);
            return this;
        }

        /**
         * Uses the caller's container, which destroy empties but never detaches.
         */
        private ADNativeExpress loadInto(Activity ac, int width, int height,
                                         ViewGroup ct, boolean vb, boolean vi, int count, ADNativeExpressListener lsn) {
            try {
                destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adWidth = width;
            adHeight = height;
            video = vi;
            activity = ac;
            visibleOnLoad = vb;
            container = ct;
            loadCount = count <= 0 ? 1 : count;
            listener = lsn;
            requestAd(container);
            return this;
        }

        /**
         * Built from the stored width and height on each call, so setAdSize also affects later
         * requests.
         */
        private ADSize getAdSize() {
            ADSize adSize = new ADSize(adWidth, adHeight);
            return adSize;
        }

        /**
         * Throws from checkPreconditions if the activity or container is null; the first load is
         * posted 100 ms later on the container, and the container is hidden meanwhile when
         * visibleOnLoad is false.
         */
        private void requestAd(ViewGroup container) {
            checkPreconditions();
            String positionId = video ? getNativeExpressVideoPosId(activity) : getNativeExpressPosId(activity);
            nativeExpressAd = new NativeExpressAD(activity, getAdSize(), getAppId(activity, positionId), positionId, new NativeExpressListener());
            nativeExpressAd.setVideoOption(new VideoOption.Builder()
                    .setAutoPlayPolicy(0)
                    .setAutoPlayMuted(false)
                    .build());
            nativeExpressAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            if(!visibleOnLoad)
            {
                setVisible(false);
            }
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(loadCount);
                }
            }, 100);
        }

        /**
         * Destroys the previous views, shows and empties the container, copies the new list into
         * views and adds each view before rendering it; onSuccess is sent once all views are
         * added, and any exception is only logged without telling the listener.
         */
        private synchronized void showViews(List<NativeExpressADView> ads) {
            releaseViews();
            try {
                checkPreconditions();
                if (container != null) {
                    // The container is forced visible on every successful load, whatever
                    // visibleOnLoad was.
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
                if (container != null && container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                if(views == null)
                {
                    views = ads;
                }
                else
                {
                    views.clear();
                    views.addAll(ads);
                }
                if(container != null)
                {
                    LinearLayout lg = null;
                    // Several views go into a vertical LinearLayout; a self-added container also
                    // wraps it in a ScrollView so the stack can scroll.
                    if(views.size() > 1)
                    {
                        lg = new LinearLayout(activity);
                        lg.setOrientation(LinearLayout.VERTICAL);
                        ViewGroup.LayoutParams groupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if(selfAddedContainer)
                        {
                            ScrollView sr = new ScrollView(activity);
                            container.addView(sr);
                            sr.addView(lg, groupParams);
                        }
                        else
                        {
                            container.addView(lg, groupParams);
                        }
                    }
                    // Video views get the media listener; each view is added to its parent first
                    // and rendered afterwards.
                    for (NativeExpressADView ad : views) {
                        if(ad.getBoundData().getAdPatternType() == AdPatternType.NATIVE_VIDEO)
                        {
                            ad.setMediaListener(mediaListener);
                        }
                        if(lg == null)
                        {
                            container.addView(ad);
                        }
                        else
                        {
                            lg.addView(ad);
                        }
                        ad.render();
                    }
                    if (listener != null && nativeExpressAd != null) {
                        listener.onSuccess();
                    }
                }
                else
                {
                    Exception ex = new Exception("广告容器为null");
                    if (listener != null && nativeExpressAd != null) {
                        listener.onError(new AdError(-1, ex.getMessage()));
                    }
                    try {
                        destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                NSLog.e(logTag, "addAd", ex);
            }
        }

        /**
         * Destroys each current view and empties the list; an exception stops the loop and is only
         * logged.
         */
        private synchronized void releaseViews() {
            if (views != null) {
                try {
                    for (NativeExpressADView view : views) {
                        if(view != null)
                        {
                            view.destroy();
                        }
                    }
                    views.clear();
                }
                catch (Exception ex) {
                    NSLog.e(logTag, "destroy", ex);
                }
            }
        }

        /**
         * Null activity or container notify the listener and throw; an empty position ID for the
         * selected kind only sends the -1 error.
         */
        private void checkPreconditions() {
            if (activity == null) {
                Exception exception = new Exception("Activity不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adnativeexpress.precondition", exception);
                throw sneakyThrow(exception);
            }
            if (container == null) {
                Exception exception = new Exception("广告容器不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, "广告位置容器不能为null"));
                }
                NSLog.e(logTag, "adnativeexpress.precondition", exception);
                throw sneakyThrow(exception);
            }
            String positionId = video ? getNativeExpressVideoPosId(activity) : getNativeExpressPosId(activity);
            if (positionId == null || positionId.length() == 0) {
                Exception exception = new Exception("不支持的广告类型");
                NSLog.i(logTag, exception.getMessage());
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
            }
        }

        /**
         * Destroys the views and empties the container, detaching it only when this class added
         * it; nativeExpressAd and the container field are kept, so a later loadAd still requests
         * ads.
         */
        public void destroy() {
            releaseViews();
            if (container != null) {
                container.removeAllViews();
                if(selfAddedContainer)
                {
                    ViewGroup pg = (ViewGroup)container.getParent();
                    if(pg != null)
                    {
                        pg.removeView(container);
                    }
                }
            }
        }

        /**
         * Zero or negative counts become 1; before requestAd has built the SDK object this does
         * nothing.
         */
        public void loadAd(int count) {
            if (nativeExpressAd != null) {
                if (count <= 0) {
                    count = 1;
                }
                nativeExpressAd.loadAD(count);
            }
        }

        public void setVisible(boolean v) {
            if (container != null) {
                container.setVisibility(v ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Width and height go to ADSize as given; the container is used as-is and never detached.
     */
    public ADNativeExpress addNativeExpress(Activity activity, int width, int height, ViewGroup container,
                                            boolean visibleOnLoad, boolean supportVideo, int countPerLoad,
                                            ADNativeExpressListener listener) {
        return new ADNativeExpress().loadInto(activity, width, height, container, visibleOnLoad, supportVideo, countPerLoad, listener);
    }

    /**
     * 使用ad的setAdSize方法调整广告的大小。
     *
     * @param width            dp像素
     * @param height           dp像素
     * @param left             左侧间隔（dp）
     * @param top              顶部间隔（dp）
     * @param visibleOnLoad    加载后显示
     * @param supportVideo     支持视频
     * @param countPerLoad     每次加载广告数量。
     * @param listener
     * @return
     */
    public ADNativeExpress addNativeExpress(Activity activity, int width, int height,
                                            int left, int top, boolean visibleOnLoad, boolean supportVideo,
                                            int countPerLoad, ADNativeExpressListener listener) {
        // Always builds its own container on the activity, offset by the dp margins.
        return new ADNativeExpress().loadAtMargin(activity, width, height, left, top, visibleOnLoad,
                supportVideo, countPerLoad, listener);
    }

    /**
     * Renders native media ads, which may be video, into a container, choosing a custom view by
     * each ad's pattern type. viewsByIndex maps an ad's list index to its view so the video-loaded
     * callback can bind media into the right view, and a scroll listener passes scroll changes to
     * the video items.
     */
    public class ADNativeMedia {
        /**
         * Calls onScroll with each video item's list index and the ScrollView; exceptions are
         * printed so scrolling is never interrupted.
         */
        class ScrollChangedListener implements ViewTreeObserver.OnScrollChangedListener{
            private ScrollView scrollView;
            private ScrollChangedListener(ScrollView scr)
            {
                scrollView = scr;
            }
            @Override
            public void onScrollChanged() {
                try {
                    if (ads != null) {
                        for (int i = 0; i < ads.size(); i++) {
                            NativeMediaADData data = ads.get(i);
                            if (data != null && data.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                                data.onScroll(i, scrollView);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        private class NativeMediaListener implements NativeMediaAD.NativeMediaADListener
        {
            @Override
            public void onADVideoLoaded(final NativeMediaADData adData) {
                NSLog.i(logTag, "视频素材加载完成");
                // A video finished loading: bindView finds the view built for this ad and binds
                // the media into it.
                bindView(adData);
            }

            @Override
            public void onNoAD(AdError error) {
                if(listener != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativemedia.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            }

            @Override
            public void onADLoaded(List<NativeMediaADData> datas) {
                showAds(datas);
            }

            @Override
            public void onADError(NativeMediaADData adData, AdError error) {
                if (listener != null && nativeMediaAd != null) {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativemedia.onADError", new Exception(error == null ? "曝光错误" : error.getErrorCode() + "," + error.getErrorMsg()));
            }

            @Override
            public void onADExposure(NativeMediaADData adData) {

            }

            /**
             * Status text is logged for every change except when the ad is an app whose status
             * equals 4.
             */
            @Override
            public void onADStatusChanged(NativeMediaADData adData) {
                if (!adData.isAPP() || adData.getAPPStatus() != 4) {
                    NSLog.d(logTag, TsUtil.getNativeADSts(adData));
                }
            }

            @Override
            public void onADClicked(NativeMediaADData adData) {
                NSLog.i(logTag, "广告点击");
            }
        }

        /**
         * Forwards a tap on the ad view to its data item so the SDK handles the click.
         */
        private class AdClick implements View.OnClickListener{
            private NativeMediaADData ad;

            private AdClick(NativeMediaADData ad)
            {
                this.ad = ad;
            }

            @Override
            public void onClick(View view) {
                if(ad != null)
                {
                    ad.onClicked(view);
                }
            }
        }

        /**
         * Reports the ad's current index to the listener, then removes it from ads. If that
         * empties ads, everything is destroyed; otherwise the view is removed from its parent, or
         * everything is destroyed when the parent has no children. Any exception also ends in
         * destroy.
         */
        private class ClosedClick implements View.OnClickListener{
            private NativeMediaADData ad;
            private ViewGroup container;

            private ClosedClick(ViewGroup ct, NativeMediaADData ad)
            {
                this.container = ct;
                this.ad = ad;
            }

            @Override
            public void onClick(View view) {
                try {
                    if (container != null && ads != null) {
                        if (ad != null) {
                            if(listener != null)
                            {
                                listener.onClose(ads.indexOf(ad), container);
                            }
                            if (ads.remove(ad)) {
                                boolean destroy = false;
                                if (ads.size() == 0) {
                                    destroy = true;
                                } else {
                                    ViewGroup vg = (ViewGroup) container.getParent();
                                    if (vg.getChildCount() > 0) {
                                        vg.removeView(container);
                                    } else {
                                        destroy = true;
                                    }
                                }
                                if (destroy) {
                                    destroy();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    NSLog.e(logTag, "adnativecustom.closedClick", e);
                    try {
                        destroy();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }

        private Activity activity;
        private ViewGroup container;
        private boolean visibleOnLoad;
        private boolean scrollable;
        private boolean autoPlay;
        private boolean showClose = true;
        private boolean volumeOn = true;
        private NativeMediaAD nativeMediaAd;
        private ADNativeMediaListener listener;
        /**
         * Keys are indexes into ads as they were when showAds built the views; ads whose type has
         * no view get no entry.
         */
        private Map<Integer, IAdNativeCustom> viewsByIndex = new HashMap<>();
        private int loadCount = 1;

        private List<NativeMediaADData> ads = new ArrayList<>();

        private ADNativeMedia() {
        }

        /**
         * Adds a centered FrameLayout with dp margins; scrollable is then true, which both wraps
         * several ads in a ScrollView and makes destroy detach the container.
         */
        @Deprecated
        private ADNativeMedia loadAtMargin(Activity ac, int left, int top, boolean visibleOnLoad, boolean showClose, boolean autoPlay, int count, ADNativeMediaListener lsn) {
            try {
                destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.showClose = showClose;
            activity = ac;
            this.visibleOnLoad = visibleOnLoad;
            this.autoPlay = autoPlay;
            // Zero or negative counts become 1.
            loadCount = count <= 0 ? 1 : count;
            listener = lsn;
            if (activity != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = dpToPx(activity, top);
                params.leftMargin = dpToPx(activity, left);
                params.gravity = Gravity.CENTER;

                container = new FrameLayout(activity);
                activity.addContentView(container, params);
                scrollable = true;
            }
            requestAd(container);
            return this;
        }

        /**
         * The caller's container is used, so scrollable stays false: several ads are stacked
         * without a ScrollView and destroy leaves the container attached.
         */
        private ADNativeMedia loadInto(Activity ac, ViewGroup ct, boolean visibleOnLoad, boolean showClose, boolean autoPlay, int count, ADNativeMediaListener lsn) {
            try {
                destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.showClose = showClose;
            activity = ac;
            this.visibleOnLoad = visibleOnLoad;
            this.autoPlay = autoPlay;
            container = ct;
            loadCount = count <= 0 ? 1 : count;
            listener = lsn;
            requestAd(container);
            return this;
        }

        /**
         * Destroys each data item and clears both the list and the index map; an exception stops
         * the loop and is only logged.
         */
        private synchronized void releaseAds() {
            if (ads != null) {
                try {
                    for (NativeMediaADData ad : ads) {
                        if (ad != null) {
                            ad.destroy();
                        }
                    }
                    ads.clear();
                    viewsByIndex.clear();
                } catch (Exception e) {
                    NSLog.e(logTag, "destroy", e);
                }
            }
        }

        /**
         * Throws through checkPreconditions for a null activity or container; the first request is
         * posted 100 ms later, and the container is hidden meanwhile when visibleOnLoad is false.
         */
        private void requestAd(ViewGroup container) {
            checkPreconditions();
            String positionId = getNativeVideoPosId(activity);
            nativeMediaAd = new NativeMediaAD(activity, getAppId(activity, positionId), positionId, new NativeMediaListener());
            nativeMediaAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            if (!visibleOnLoad) {
                setVisible(false);
            }
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(loadCount);
                }
            }, 100);
        }

        /**
         * The ad's index in ads locates its view; if the ad is no longer listed or has no view,
         * nothing is bound.
         */
        private void bindView(NativeMediaADData ad) {
            if (ads != null && viewsByIndex != null) {
                int index = ads.indexOf(ad);
                if (index != -1) {
                    if (viewsByIndex.get(index) != null) {
                        viewsByIndex.get(index).bindMediaView(ad, true, volumeOn, autoPlay);
                    }
                }
            }
        }

        /**
         * Destroys the previous ads, makes the container visible, empties it and copies the new
         * list into ads; each supported ad gets a view, exposure and a click handler, video ads
         * start preloading, and onSuccess follows. Exceptions are only logged.
         */
        private synchronized void showAds(List<NativeMediaADData> nativeMediaADDataList) {
            releaseAds();
            try {
                checkPreconditions();
                if (container != null) {
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
                if (container != null && container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                viewsByIndex.clear();
                if (ads == null) {
                    ads = nativeMediaADDataList;
                } else {
                    ads.clear();
                    ads.addAll(nativeMediaADDataList);
                }
                if (container != null) {
                    LinearLayout lg = null;
                    // Several ads share a vertical LinearLayout; attachScrollListener searches
                    // upward from the container, not from the ScrollView created here, for a
                    // ScrollView to observe.
                    if (ads.size() > 1) {
                        lg = new LinearLayout(activity);
                        lg.setOrientation(LinearLayout.VERTICAL);
                        ViewGroup.LayoutParams groupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (scrollable) {
                            ScrollView sr = new ScrollView(activity);
                            container.addView(sr);
                            attachScrollListener(container);
                            sr.addView(lg, groupParams);
                        } else {
                            attachScrollListener(container);
                            container.addView(lg, groupParams);
                        }
                    }
                    for (int i = 0; i < ads.size(); i++) {
                        NativeMediaADData ad = ads.get(i);
                        ViewGroup pv = null;
                        // Three-image ads use AdNative3Image, two-image-two-text and video ads use
                        // AdNative2Image2Text with the still image shown and the media view hidden
                        // until bindView, and one-image-two-text ads use AdNative1Image2Text; any
                        // other type gets no view.
                        if (ad.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
                            AdNative3Image adNative3Image = new AdNative3Image(activity);
                            pv = adNative3Image;
                            adNative3Image.setText(ad.getDesc());
                            adNative3Image.setTitle(ad.getTitle());
                            adNative3Image.setImages(ad.getImgList());
                            adNative3Image.buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                            adNative3Image.buttonView.setOnClickListener(showClose ? new ClosedClick(pv, ad) : null);
                        } else if (ad.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT ||
                                ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                            AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(activity);
                            pv = adNative2Image2Text;
                            adNative2Image2Text.setTitle(ad.getTitle());
                            adNative2Image2Text.setText(ad.getDesc());
                            adNative2Image2Text.setMediaImage(ad.getImgUrl());
                            adNative2Image2Text.setLogoImage(ad.getIconUrl());
                            adNative2Image2Text.mediaView.setVisibility(View.GONE);
                            adNative2Image2Text.imageView.setVisibility(View.VISIBLE);
                            adNative2Image2Text.buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                            adNative2Image2Text.buttonView.setOnClickListener(showClose ? new ClosedClick(pv, ad) : null);
                        } else if (ad.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT) {
                            AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(activity);
                            pv = adNative1Image2Text;
                            adNative1Image2Text.setLogoImage(ad.getIconUrl());
                            adNative1Image2Text.setTitle(ad.getTitle());
                            adNative1Image2Text.setText(ad.getDesc());
                            adNative1Image2Text.buttonView.setVisibility(showClose ? View.VISIBLE : View.GONE);
                            adNative1Image2Text.buttonView.setOnClickListener(showClose ? new ClosedClick(pv, ad) : null);
                        }
                        if (pv != null) {
                            // The cast to IAdNativeCustom is what later lets bindView, onResume
                            // and onStop drive the view.
                            viewsByIndex.put(i, (IAdNativeCustom) pv);
                            ViewGroup.LayoutParams groupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            if (lg == null) {
                                container.addView(pv, groupParams);
                            } else {
                                lg.addView(pv, groupParams);
                            }
                            ad.onExposured(pv);
                            pv.setOnClickListener(new AdClick(ad));
                        }
                        // Preloading leads to onADVideoLoaded, which binds the media into the view
                        // registered above.
                        if (ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                            ad.preLoadVideo();
                        }
                    }
                    if (listener != null && nativeMediaAd != null) {
                        listener.onSuccess();
                    }
                } else {
                    Exception ex = new Exception("广告容器为null");
                    if (listener != null && nativeMediaAd != null) {
                        listener.onError(new AdError(-1, ex.getMessage()));
                    }
                    try {
                        destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                NSLog.e(logTag, "addAd", ex);
            }
        }

        /**
         * Null activity or container notify the listener and throw; an empty native video position
         * ID only sends the -1 error.
         */
        private void checkPreconditions() {
            if (activity == null) {
                Exception exception = new Exception("Activity不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adnativeexpress.precondition", exception);
                throw sneakyThrow(exception);
            }
            if (container == null) {
                Exception exception = new Exception("广告容器不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, "广告位置容器不能为null"));
                }
                NSLog.e(logTag, "adnativeexpress.precondition", exception);
                throw sneakyThrow(exception);
            }
            String positionId = getNativeVideoPosId(activity);
            if (positionId == null || positionId.length() == 0) {
                Exception exception = new Exception("不支持的广告类型");
                NSLog.i(logTag, exception.getMessage());
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
            }
        }

        /**
         * Walks up the parents until it finds a ScrollView and registers a new scroll listener on
         * its tree observer; reaching a view with no parent ends the search. Each call registers
         * another listener.
         */
        private void attachScrollListener(ViewGroup vg)
        {
            if(vg != null)
            {
                if(vg.getParent() == null)
                    return;
                if(vg.getParent() instanceof ScrollView)
                {
                    ScrollView sr = (ScrollView)vg.getParent();
                    sr.getViewTreeObserver().addOnScrollChangedListener(new ScrollChangedListener(sr));
                }
                else
                {
                    attachScrollListener((ViewGroup)vg.getParent());
                }
            }
        }

        /**
         * Releases the ads, empties the container and detaches it only when it is the self-added,
         * scrollable one; nativeMediaAd is kept so loadAd still works.
         */
        public void destroy() {
            releaseAds();
            if (container != null) {
                container.removeAllViews();
                if(scrollable)
                {
                    ViewGroup pg = (ViewGroup)container.getParent();
                    if(pg != null)
                    {
                        pg.removeView(container);
                    }
                }
            }
        }

        /**
         * Zero or negative counts become 1; before requestAd has built the SDK object this does
         * nothing.
         */
        public void loadAd(int count) {
            if (nativeMediaAd != null) {
                if (count <= 0) {
                    count = 1;
                }
                nativeMediaAd.loadAD(count);
            }
        }

        /**
         * Resumes playback in every view that has an index entry; the caller is expected to call
         * it from the activity's resume.
         */
        public void onResume() {
            if (!viewsByIndex.isEmpty()) {
                for (IAdNativeCustom view : viewsByIndex.values()) {
                    view.playResume();
                }
            }
        }

        public void onStop() {
            if (!viewsByIndex.isEmpty()) {
                for (IAdNativeCustom view : viewsByIndex.values()) {
                    view.playStop();
                }
            }
        }

        public void setVisible(boolean v) {
            if (container != null) {
                container.setVisibility(v ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * The stored value is used by later bindView calls and applied now only to video ads that
         * are currently playing.
         */
        public void setVolumeOn(boolean vo) {
            volumeOn = vo;
            if (ads != null) {
                for (NativeMediaADData data : ads) {
                    if (data != null && data.getAdPatternType() == AdPatternType.NATIVE_VIDEO && data.isPlaying()) {
                        data.setVolumeOn(volumeOn);
                    }
                }
            }
        }
    }

    /**
     * 默认ADNativeMedia实例会在广告关闭时把被关闭的广告移除。完全移除所有广告会销毁自身。
     *
     * @param left           左侧间隔（dp）
     * @param top            顶部间隔（dp）
     * @param visibleOnLoad  加载后显示
     * @param showClose      显示关闭按钮
     * @param countPerLoad   每次加载广告数量。
     * @param listener
     * @return
     */
    public ADNativeMedia addNativeMedia(Activity activity, int left, int top,
                                        boolean visibleOnLoad, boolean showClose, boolean autoPlay, int countPerLoad, ADNativeMediaListener listener) {
        // The returned instance has already posted its first request to the container it created.
        return new ADNativeMedia().loadAtMargin(activity, left, top, visibleOnLoad, showClose, autoPlay, countPerLoad, listener);
    }

    /**
     * Uses the caller's container, so several ads are stacked without a ScrollView and destroy
     * leaves the container attached.
     */
    public ADNativeMedia addNativeMedia(Activity activity, ViewGroup container,
                                        boolean visibleOnLoad, boolean showClose, boolean autoPlay, int countPerLoad, ADNativeMediaListener listener) {
        return new ADNativeMedia().loadInto(activity, container, visibleOnLoad, showClose, autoPlay, countPerLoad, listener);
    }

    /**
     * Renders self-rendered native ads into a container with one custom view per supported pattern
     * type, sized through buildLayoutParams; unlike ADNativeMedia it binds no video and keeps no
     * index map.
     */
    public class ADNativeCustom {
        /**
         * Forwards a tap on the ad view to its data item.
         */
        class AdClick implements View.OnClickListener{
            private NativeADDataRef ad;

            private AdClick(NativeADDataRef ad)
            {
                this.ad = ad;
            }

            @Override
            public void onClick(View view) {
                if(ad != null)
                {
                    ad.onClicked(view);
                }
            }
        }

        /**
         * Same removal rules as the media close handler: report the index, drop the item, then
         * remove its view or destroy everything when the list or parent is empty.
         */
        class ClosedClick implements View.OnClickListener{
            private NativeADDataRef ad;
            private ViewGroup container;

            private ClosedClick(ViewGroup ct, NativeADDataRef ad)
            {
                this.container = ct;
                this.ad = ad;
            }

            @Override
            public void onClick(View view) {
                try {
                    if (container != null && ads != null) {
                        if (ad != null) {
                            if(listener != null)
                            {
                                listener.onClose(ads.indexOf(ad), container);
                            }
                            if (ads.remove(ad)) {
                                boolean destroy = false;
                                if (ads.size() == 0) {
                                    destroy = true;
                                } else {
                                    ViewGroup vg = (ViewGroup) container.getParent();
                                    if (vg.getChildCount() > 0) {
                                        vg.removeView(container);
                                    } else {
                                        destroy = true;
                                    }
                                }
                                if (destroy) {
                                    destroy();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    NSLog.e(logTag, "adnativecustom.closedClick", e);
                    try {
                        destroy();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }

        private class NativeCustomListener implements NativeAD.NativeAdListener
        {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                showAds(list);
            }

            @Override
            public void onNoAD(AdError error) {
                //拉取广告失败
                if(listener != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativecustom.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                // Status text is logged for every change except when the ad is an app whose status
                // equals 4.
                if (!nativeADDataRef.isAPP() || nativeADDataRef.getAPPStatus() != 4) {
                    NSLog.d(logTag, TsUtil.getNativeADSts(nativeADDataRef));
                }
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError error) {
                if(listener != null && nativeAd != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativecustom.onADError", new Exception(error == null ? "曝光错误" : error.getErrorCode() + "," + error.getErrorMsg()));
            }
        }

        private Activity activity;
        private NativeAD nativeAd;
        private ViewGroup container;
        private boolean selfAddedContainer;
        private boolean visibleOnLoad;
        /**
         * True by default; decides whether each ad view's close button is shown and wired.
         */
        private boolean closable = true;
        private int loadCount = 1;
        private int adWidth;
        private int adHeight;
        private int leftMargin;
        private int topMargin;
        private ADNativeCustomListener listener;

        private List<NativeADDataRef> ads = new ArrayList<>();

        private ADNativeCustom() {
        }

        /**
         * Adds a centered FrameLayout with dp margins; selfAddedContainer then puts several ads in
         * a ScrollView and lets destroy detach the container.
         */
        @Deprecated
        private ADNativeCustom loadAtMargin(Activity ac, int width, int height, int left, int top, boolean vb, boolean closable, int count, ADNativeCustomListener lsn) {
            try {
                destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adWidth = width;
            adHeight = height;
            leftMargin = left;
            topMargin = top;
            activity = ac;
            visibleOnLoad = vb;
            loadCount = count <= 0 ? 1 : count;
            this.closable = closable;
            listener = lsn;
            if (activity != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = dpToPx(activity, top);
                params.leftMargin = dpToPx(activity, left);
                params.gravity = Gravity.CENTER;

                container = new FrameLayout(activity);
                activity.addContentView(container, params);
                selfAddedContainer = true;
            }
            requestAd(container);
            return this;
        }

        /**
         * Uses the caller's container; width and height are later converted by buildLayoutParams.
         */
        private ADNativeCustom loadInto(Activity ac, int width, int height, ViewGroup ct, boolean vb, boolean closable, int count, ADNativeCustomListener lsn) {
            try {
                destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            adWidth = width;
            adHeight = height;
            activity = ac;
            visibleOnLoad = vb;
            container = ct;
            loadCount = count <= 0 ? 1 : count;
            this.closable = closable;
            listener = lsn;
            requestAd(container);
            return this;
        }

        /**
         * Only empties the list; the data items themselves are not destroyed here.
         */
        private synchronized void releaseAds() {
            if (ads != null) {
                try {
                    ads.clear();
                } catch (Exception e) {
                    NSLog.e(logTag, "destroy", e);
                }
            }
        }

        /**
         * Throws through checkPreconditions for a null activity or container; the first request is
         * posted 100 ms later, with the container hidden meanwhile when visibleOnLoad is false.
         */
        private void requestAd(ViewGroup container) {
            checkPreconditions();
            String positionId = getNativePosId(activity);
            nativeAd = new NativeAD(activity, getAppId(activity, positionId), positionId, new NativeCustomListener());
            if (!visibleOnLoad) {
                setVisible(false);
            }
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd(loadCount);
                }
            }, 100);
        }

        private void checkPreconditions() {
            if (activity == null) {
                Exception exception = new Exception("Activity不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adnativecustom.precondition", exception);
                throw sneakyThrow(exception);
            }
            if (container == null) {
                Exception exception = new Exception("广告容器不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, "广告位置容器不能为null"));
                }
                NSLog.e(logTag, "adnativecustom.precondition", exception);
                throw sneakyThrow(exception);
            }
            String positionId = getNativePosId(activity);
            if (positionId == null || positionId.length() == 0) {
                Exception exception = new Exception("不支持的广告类型");
                NSLog.i(logTag, exception.getMessage());
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
            }
        }

        /**
         * Unlike the media and express classes, the container is made visible only when
         * visibleOnLoad is true, so otherwise it stays hidden after loading until
         * setVisible(true).
         */
        private synchronized void showAds(List<NativeADDataRef> nativeADDataRefList) {
            releaseAds();
            try {
                checkPreconditions();
                if (container != null) {
                    if (visibleOnLoad) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
                if (container != null && container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                if (ads == null) {
                    ads = nativeADDataRefList;
                } else {
                    ads.clear();
                    ads.addAll(nativeADDataRefList);
                }
                if (container != null) {
                    LinearLayout lg = null;
                    if (ads.size() > 1) {
                        lg = new LinearLayout(activity);
                        lg.setOrientation(LinearLayout.VERTICAL);
                        // Stacked ad views are centered horizontally, which matters when
                        // buildLayoutParams gives them a fixed width.
                        lg.setGravity(Gravity.CENTER_HORIZONTAL);
                        ViewGroup.LayoutParams groupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (selfAddedContainer) {
                            ScrollView sr = new ScrollView(activity);
                            container.addView(sr);
                            sr.addView(lg, groupParams);
                        } else {
                            container.addView(lg, groupParams);
                        }
                    }
                    for (NativeADDataRef ad : ads) {
                        ViewGroup pv = null;
                        // The same type mapping as ADNativeMedia, except two-image-two-text and
                        // video ads show a big still image through setBigImage.
                        if (ad.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
                            AdNative3Image adNative3Image = new AdNative3Image(activity);
                            pv = adNative3Image;
                            adNative3Image.setText(ad.getDesc());
                            adNative3Image.setTitle(ad.getTitle());
                            adNative3Image.setImages(ad.getImgList());
                            adNative3Image.buttonView.setVisibility(closable ? View.VISIBLE : View.GONE);
                            adNative3Image.buttonView.setOnClickListener(closable ? new ClosedClick(pv, ad) : null);
                        } else if (ad.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT ||
                                ad.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                            AdNative2Image2Text adNative2Image2Text = new AdNative2Image2Text(activity);
                            pv = adNative2Image2Text;
                            adNative2Image2Text.setTitle(ad.getTitle());
                            adNative2Image2Text.setText(ad.getDesc());
                            adNative2Image2Text.setBigImage(ad.getImgUrl());
                            adNative2Image2Text.setLogoImage(ad.getIconUrl());
                            adNative2Image2Text.mediaView.setVisibility(View.GONE);
                            adNative2Image2Text.imageView.setVisibility(View.VISIBLE);

                            adNative2Image2Text.buttonView.setVisibility(closable ? View.VISIBLE : View.GONE);
                            adNative2Image2Text.buttonView.setOnClickListener(closable ? new ClosedClick(pv, ad) : null);
                        } else if (ad.getAdPatternType() == AdPatternType.NATIVE_1IMAGE_2TEXT) {
                            AdNative1Image2Text adNative1Image2Text = new AdNative1Image2Text(activity);
                            pv = adNative1Image2Text;
                            adNative1Image2Text.setLogoImage(ad.getIconUrl());
                            adNative1Image2Text.setTitle(ad.getTitle());
                            adNative1Image2Text.setText(ad.getDesc());

                            adNative1Image2Text.buttonView.setVisibility(closable ? View.VISIBLE : View.GONE);
                            adNative1Image2Text.buttonView.setOnClickListener(closable ? new ClosedClick(pv, ad) : null);
                        }
                        if (pv != null) {
                            // Each view is sized from adWidth and adHeight, which differ from the
                            // group's own MATCH_PARENT width.
                            ViewGroup.LayoutParams groupParams = buildLayoutParams();
                            if (lg == null) {
                                container.addView(pv, groupParams);
                            } else {
                                lg.addView(pv, groupParams);
                            }
                            ad.onExposured(pv);
                            pv.setOnClickListener(new AdClick(ad));
                        } else {
                            // Unsupported pattern types are logged and skipped; onSuccess is still
                            // sent after the loop.
                            NSLog.i(logTag, "不支持的原生广告模板类型：" + ad.getAdPatternType());
                        }
                    }
                    if (listener != null && nativeAd != null) {
                        listener.onSuccess();
                    }
                } else {
                    Exception ex = new Exception("广告容器为null");
                    if (listener != null && nativeAd != null) {
                        listener.onError(new AdError(-1, ex.getMessage()));
                    }
                    try {
                        destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                NSLog.e(logTag, "addAd", ex);
            }
        }

        /**
         * -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) pass through, positive values are dp converted
         * with dpToPx, and 0 or other negatives keep the defaults of full width and wrapped
         * height. With density 2.0, width 300 gives 600 px and width 0 gives full width.
         */
        private ViewGroup.LayoutParams buildLayoutParams() {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (adWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (adWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (adWidth > 0) {
                params.width = dpToPx(activity, adWidth);
            }
            if (adHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else if (adHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            } else if (adHeight > 0) {
                params.height = dpToPx(activity, adHeight);
            }
            return params;
        }

        /**
         * The finally block clears the ad list even when detaching the container throws, and the
         * exception is then rethrown.
         */
        public void destroy() {
            try {
                if (container != null) {
                    container.removeAllViews();
                    if(selfAddedContainer)
                    {
                        ViewGroup pg = (ViewGroup)container.getParent();
                        if(pg != null)
                        {
                            pg.removeView(container);
                        }
                    }
                }
            } catch (Exception e) {
                throw e;
            } finally {
                releaseAds();
            }
        }

        /**
         * Zero or negative counts become 1; before requestAd has built the SDK object this does
         * nothing.
         */
        public void loadAd(int count) {
            if (nativeAd != null) {
                if (count <= 0) {
                    count = 1;
                }
                nativeAd.loadAD(count);
            }
        }

        public void setVisible(boolean v) {
            if (container != null) {
                container.setVisibility(v ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Width and height follow buildLayoutParams' rules; the container is the caller's and is never
     * detached.
     */
    public ADNativeCustom addNativeCustom(Activity activity, int width, int height, ViewGroup container, boolean visibleOnLoad, boolean closable, int countPerLoad, ADNativeCustomListener listener) {
        return new ADNativeCustom().loadInto(activity, width, height, container, visibleOnLoad, closable, countPerLoad, listener);

    }

    /**
     * Builds its own centered container on the activity with dp margins.
     */
    public ADNativeCustom adNativeCustom(Activity activity, int width, int height, int left, int top, boolean visibleOnLoad, boolean closable, int countPerLoad, ADNativeCustomListener listener) {
        return new ADNativeCustom().loadAtMargin(activity, width, height, left, top, visibleOnLoad, closable, countPerLoad, listener);
    }

    public ADNativeCustomList loadNativeCustomList(Context context, ADNativeCustomListListener listener) {
        return new ADNativeCustomList().loadAdList(context, listener);
    }

    /**
     * Loads native data items and hands the raw list to the caller for rendering; nothing is
     * requested until loadAd is called.
     */
    public class ADNativeCustomList {
        private class NativeCustomListener implements NativeAD.NativeAdListener
        {
            @Override
            public void onADLoaded(List<NativeADDataRef> list) {
                if (listener != null) {
                    listener.onLoaded(list);
                }
            }

            @Override
            public void onNoAD(AdError error) {
                //拉取广告失败
                if(listener != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativecustomlist.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            }

            @Override
            public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                if (!nativeADDataRef.isAPP() || nativeADDataRef.getAPPStatus() != 4) {
                    NSLog.d(logTag, TsUtil.getNativeADSts(nativeADDataRef));
                }
            }

            @Override
            public void onADError(NativeADDataRef nativeADDataRef, AdError error) {
                if(listener != null && nativeAd != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativecustomlist.onADError", new Exception(error == null ? "曝光错误" : error.getErrorCode() + "," + error.getErrorMsg()));
            }
        }


        private Context context;
        private NativeAD nativeAd;
        private ADNativeCustomListListener listener;

        private ADNativeCustomList() {
        }

        /**
         * A null context throws after notifying the listener; an empty native position ID is only
         * reported, and the SDK object is still built.
         */
        public ADNativeCustomList loadAdList(Context ac, ADNativeCustomListListener lis) {
            context = ac;
            listener = lis;
            checkPreconditions();
            String positionId = getNativePosId(context);
            nativeAd = new NativeAD(context, getAppId(context, positionId), positionId, new NativeCustomListener());
            return this;
        }

        private void checkPreconditions() {
            if (context == null) {
                Exception exception = new Exception("Context不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adnativecustomlist.precondition", exception);
                throw sneakyThrow(exception);
            }
            String positionId = getNativePosId(context);
            if (positionId == null || positionId.length() == 0) {
                Exception exception = new Exception("不支持的广告类型");
                NSLog.i(logTag, exception.getMessage());
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
            }
        }

        /**
         * Zero or negative counts become 1.
         */
        public void loadAd(int count) {
            if (nativeAd != null) {
                if (count <= 0) {
                    count = 1;
                }
                nativeAd.loadAD(count);
            }
        }
    }

    /**
     * Loads native media data items and hands the raw list to the caller, who renders and binds
     * them; video-loaded events are only logged.
     */
    public class ADNativeMediaList {
        private class NativeMediaListener implements NativeMediaAD.NativeMediaADListener
        {
            @Override
            public void onADVideoLoaded(NativeMediaADData nativeMediaADData) {
                NSLog.i(logTag, "视频素材加载完成");
            }

            @Override
            public void onNoAD(AdError error) {
                //拉取广告失败
                if(listener != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativemedialist.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            }

            @Override
            public void onADLoaded(List<NativeMediaADData> list) {
                if (listener != null) {
                    listener.onLoaded(list);
                }
            }

            @Override
            public void onADError(NativeMediaADData nativeMediaADData, AdError error) {
                if(listener != null && nativeMediaAd != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativemedialist.onADError", new Exception(error == null ? "曝光错误" : error.getErrorCode() + "," + error.getErrorMsg()));
            }

            @Override
            public void onADExposure(NativeMediaADData nativeMediaADData) {

            }

            @Override
            public void onADStatusChanged(NativeMediaADData nativeMediaADData) {
                if (!nativeMediaADData.isAPP() || nativeMediaADData.getAPPStatus() != 4) {
                    NSLog.d(logTag, TsUtil.getNativeADSts(nativeMediaADData));
                }
            }

            @Override
            public void onADClicked(NativeMediaADData nativeMediaADData) {
                NSLog.i(logTag, "广告点击");
            }
        }

        private Activity activity;
        private NativeMediaAD nativeMediaAd;
        private ADNativeMediaListListener listener;

        private ADNativeMediaList() {
        }

        /**
         * A null activity throws after notifying the listener; nothing is requested until loadAd.
         */
        public ADNativeMediaList loadAdList(Activity ac, ADNativeMediaListListener lis) {
            activity = ac;
            listener = lis;
            checkPreconditions();
            String positionId = getNativeVideoPosId(activity);
            nativeMediaAd = new NativeMediaAD(activity, getAppId(activity, positionId), positionId, new NativeMediaListener());
            return this;
        }

        private void checkPreconditions() {
            if (activity == null) {
                Exception exception = new Exception("Activity不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adnativecustom.precondition", exception);
                throw sneakyThrow(exception);
            }
            String positionId = getNativeVideoPosId(activity);
            if (positionId == null || positionId.length() == 0) {
                Exception exception = new Exception("不支持的广告类型");
                NSLog.i(logTag, exception.getMessage());
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
            }
        }

        /**
         * Zero or negative counts become 1.
         */
        public void loadAd(int count) {
            if (nativeMediaAd != null) {
                if (count <= 0) {
                    count = 1;
                }
                nativeMediaAd.loadAD(count);
            }
        }
    }

    public ADNativeMediaList loadNativeMediaList(Activity activity, ADNativeMediaListListener listener) {
        return new ADNativeMediaList().loadAdList(activity, listener);
    }

    /**
     * Shows a single native media ad, preferring a video, in a paster view filling the container's
     * width; the close button destroys the ad and tells the listener.
     */
    public class ADNativeMediaPaster {
        class AdClick implements View.OnClickListener{
            private NativeMediaADData ad;

            private AdClick(NativeMediaADData ad)
            {
                this.ad = ad;
            }

            @Override
            public void onClick(View view) {
                if(ad != null)
                {
                    ad.onClicked(view);
                }
            }
        }

        class ClosedClick implements View.OnClickListener{
            private NativeMediaADData ad;
            private ViewGroup container;

            private ClosedClick(ViewGroup ct, NativeMediaADData ad)
            {
                this.container = ct;
                this.ad = ad;
            }

            /**
             * destroy runs only when the container and current ad data exist; a failing destroy is
             * tried once more, and onClose reaches the listener in every case.
             */
            @Override
            public void onClick(View view) {
                try {
                    if (container != null && adData != null) {
                        if (ad != null) {
                            destroy();
                        }
                    }
                } catch (Exception e) {
                    NSLog.e(logTag, "adnativecustom.closedClick", e);
                    try {
                        destroy();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if(listener != null)
                {
                    listener.onClose();
                }
            }
        }

        private class NativeMediaListener implements NativeMediaAD.NativeMediaADListener
        {
            @Override
            public void onADVideoLoaded(final NativeMediaADData adData) {
                NSLog.i(logTag, "视频素材加载完成");
                // bindVideo binds the loaded video into the paster view built by showAds.
                bindVideo(adData);
            }

            @Override
            public void onNoAD(AdError error) {
                //拉取广告失败
                if(listener != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativemediapaster.onNoAD", new Exception(error.getErrorCode() + "," + error.getErrorMsg()));
            }

            @Override
            public void onADLoaded(List<NativeMediaADData> datas) {
                showAds(datas);
            }

            @Override
            public void onADError(NativeMediaADData adData, AdError error) {
                if(listener != null && nativeMediaAd != null)
                {
                    listener.onError(error);
                }
                NSLog.e(logTag, "adnativemediapaster.onADError", new Exception(error == null ? "曝光错误" : error.getErrorCode() + "," + error.getErrorMsg()));
            }

            @Override
            public void onADExposure(NativeMediaADData adData) {
                NSLog.i(logTag, "广告曝光");
            }

            @Override
            public void onADStatusChanged(NativeMediaADData adData) {
                if (!adData.isAPP() || adData.getAPPStatus() != 4) {
                    NSLog.d(logTag, TsUtil.getNativeADSts(adData));
                }
            }

            @Override
            public void onADClicked(NativeMediaADData adData) {
                NSLog.i(logTag, "广告点击");
            }
        }

        private Activity activity;
        private ViewGroup container;
        private boolean visibleOnLoad;
        private boolean autoPlay;
        private boolean volumeOn = true;
        private NativeMediaAD nativeMediaAd;
        private ADNativeMediaPasterListener listener;
        private boolean addedToContent;

        /**
         * Each loadAd asks for ten items, of which showAds keeps one.
         */
        private int adCount = 10;
        /**
         * Passed to the paster view as its close-button delay; for non-video ads -1 is replaced by
         * 5.
         */
        private int closeDelay = 0;

        private AdNativePasterView pasterView;
        private NativeMediaADData adData;


        private ADNativeMediaPaster() {
        }

        /**
         * Adds a centered FrameLayout with dp margins and marks it for detaching in destroy;
         * addNativeMediaPaster passes zero margins.
         */
        @Deprecated
        private ADNativeMediaPaster loadAtMargin(Activity ac, int left, int top, boolean visibleOnLoad, boolean autoPlay, int closeDelay, ADNativeMediaPasterListener lsn) {
            try {
                destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.closeDelay = closeDelay;
            activity = ac;
            this.visibleOnLoad = visibleOnLoad;
            this.autoPlay = autoPlay;
            listener = lsn;
            if (activity != null) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.topMargin = dpToPx(activity, top);
                params.leftMargin = dpToPx(activity, left);
                params.gravity = Gravity.CENTER;

                container = new FrameLayout(activity);
                activity.addContentView(container, params);
                addedToContent = true;
            }
            requestAd(container);
            return this;
        }

        /**
         * Uses the caller's container, which destroy empties but never detaches.
         */
        private ADNativeMediaPaster load(Activity ac, ViewGroup ct, boolean visibleOnLoad, boolean autoPlay, int closeDelay, ADNativeMediaPasterListener lsn) {
            try {
                destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.closeDelay = closeDelay;
            activity = ac;
            this.visibleOnLoad = visibleOnLoad;
            this.autoPlay = autoPlay;
            container = ct;
            listener = lsn;
            requestAd(container);
            return this;
        }

        /**
         * Destroys the current data item but keeps the reference, so later checks of adData still
         * see it.
         */
        private synchronized void releaseAd() {
            if (adData != null) {
                try {
                    adData.destroy();
                } catch (Exception e) {
                    NSLog.e(logTag, "destroy", e);
                }
            }
        }

        /**
         * Throws through checkPreconditions for a null activity or container; loadAd runs 100 ms
         * later on the container, with the container hidden meanwhile when visibleOnLoad is false.
         */
        private void requestAd(ViewGroup container) {
            checkPreconditions();
            String positionId = getNativeVideoPosId(activity);
            nativeMediaAd = new NativeMediaAD(activity, getAppId(activity, positionId), positionId, new NativeMediaListener());
            nativeMediaAd.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.Default);
            if (!visibleOnLoad) {
                setVisible(false);
            }
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, 100);
        }

        /**
         * Sets the close delay before binding; nothing happens until showAds has created a paster
         * view for a current ad.
         */
        private void bindVideo(NativeMediaADData ad) {
            if (adData != null && pasterView != null) {
                pasterView.setDelayShowClosed(closeDelay);
                pasterView.bindMediaView(ad, true, volumeOn, autoPlay, listener);
            }
        }

        /**
         * Destroys the previous ad, shows and empties the container, picks one item, builds its
         * view and reports success or an unsupported-type error; exceptions are only logged.
         */
        private synchronized void showAds(List<NativeMediaADData> datas) {
            releaseAd();
            try {
                checkPreconditions();
                if (container != null) {
                    if (container.getVisibility() != View.VISIBLE) {
                        container.setVisibility(View.VISIBLE);
                    }
                }
                if (container != null && container.getChildCount() > 0) {
                    container.removeAllViews();
                }
                // The first video item wins; without one the first item is used. An empty list
                // makes get(0) throw, which the outer catch only logs.
                adData = null;
                // 优先取视频广告
                for (int i = 0; i < datas.size(); i++) {
                    if (datas.get(i).getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                        adData = datas.get(i);
                        break;
                    }
                }
                if (adData == null) {
                    adData = datas.get(0);
                }

                if (container != null) {
                    AdNativePasterView pasterView = null;
                    // Three-image ads use AdNative3I and two-image-two-text or video ads use
                    // AdNative2I2T, each showing still images with the media view hidden; other
                    // types end in an error and destroy.
                    if (adData.getAdPatternType() == AdPatternType.NATIVE_3IMAGE) {
                        AdNative3I adNative3I = new AdNative3I(activity);
                        pasterView = adNative3I;
                        adNative3I.setImages(adData.getImgList());
                        adNative3I.mediaView.setVisibility(View.GONE);
                        adNative3I.imgLayout.setVisibility(View.VISIBLE);

                        adNative3I.buttonView.setOnClickListener(new ClosedClick(pasterView, adData));
                    } else if (adData.getAdPatternType() == AdPatternType.NATIVE_2IMAGE_2TEXT ||
                            adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                        AdNative2I2T adNative2I2T = new AdNative2I2T(activity);
                        pasterView = adNative2I2T;
                        adNative2I2T.setMediaImage(adData.getImgUrl());
                        adNative2I2T.mediaView.setVisibility(View.GONE);
                        adNative2I2T.imageView.setVisibility(View.VISIBLE);

                        adNative2I2T.buttonView.setOnClickListener(new ClosedClick(pasterView, adData));
                    }
                    if (pasterView != null) {
                        this.pasterView = pasterView;
                        ViewGroup.LayoutParams groupParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        container.addView(pasterView, groupParams);
                        // The current orientation sizes the media area; onConfigurationChanged
                        // repeats this on rotation.
                        pasterView.setMediaViewLayoutParams(activity.getResources().getConfiguration().orientation);
                        adData.onExposured(pasterView);
                        pasterView.setOnClickListener(new AdClick(adData));
                        // Video ads preload and get their close delay in bindVideo; others get it
                        // now, with -1 becoming 5, so closeDelay 3 stays 3 and -1 becomes 5.
                        if (adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO) {
                            adData.preLoadVideo();
                        } else {
                            int dl = closeDelay;
                            if (dl == -1)
                                dl = 5;
                            pasterView.setDelayShowClosed(dl);
                        }
                        if (listener != null && nativeMediaAd != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null && nativeMediaAd != null) {
                            listener.onError(new AdError(-1, "不支持的广告展示类型"));
                        }
                        NSLog.e(logTag, "不支持的广告展示类型:" + adData.getAdPatternType(), new Exception("不支持的广告展示类型"));
                        try {
                            destroy();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Exception ex = new Exception("广告容器为null");
                    if (listener != null && nativeMediaAd != null) {
                        listener.onError(new AdError(-1, ex.getMessage()));
                    }
                    try {
                        destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception ex) {
                NSLog.e(logTag, "addAd", ex);
            }
        }

        /**
         * Null activity or container notify the listener and throw; an empty native video position
         * ID only sends the -1 error.
         */
        private void checkPreconditions() {
            if (activity == null) {
                Exception exception = new Exception("Activity不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
                NSLog.e(logTag, "adnativeexpress.precondition", exception);
                throw sneakyThrow(exception);
            }
            if (container == null) {
                Exception exception = new Exception("广告容器不能为null");
                if (listener != null) {
                    listener.onError(new AdError(-1, "广告位置容器不能为null"));
                }
                NSLog.e(logTag, "adnativeexpress.precondition", exception);
                throw sneakyThrow(exception);
            }
            String positionId = getNativeVideoPosId(activity);
            if (positionId == null || positionId.length() == 0) {
                Exception exception = new Exception("不支持的广告类型");
                NSLog.i(logTag, exception.getMessage());
                if (listener != null) {
                    listener.onError(new AdError(-1, exception.getMessage()));
                }
            }
        }

        /**
         * Destroys the ad data and empties the container, detaching it only when this class added
         * it.
         */
        public void destroy() {
            releaseAd();
            if (container != null) {
                container.removeAllViews();
                if(addedToContent)
                {
                    ViewGroup pg = (ViewGroup)container.getParent();
                    if(pg != null)
                    {
                        pg.removeView(container);
                    }
                }
            }
        }

        /**
         * Requests adCount items; does nothing before requestAd has built the SDK object.
         */
        public void loadAd() {
            if (nativeMediaAd != null) {
                nativeMediaAd.loadAD(adCount);
            }
        }

        /**
         * Meant to be forwarded from the activity's configuration change so the media area and the
         * SDK data both follow the new orientation.
         */
        public void onConfigurationChanged(Configuration newConfig) {
            if (pasterView != null) {
                pasterView.setMediaViewLayoutParams(newConfig.orientation);
            }
            if (adData != null) {
                adData.onConfigurationChanged(newConfig);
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

        public void setVisible(boolean v) {
            if (container != null) {
                container.setVisibility(v ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * Stored for later bindVideo calls and applied now only when the current ad is a video
         * that is playing.
         */
        public void setVolumeOn(boolean vo) {
            volumeOn = vo;
            if (adData != null && adData.getAdPatternType() == AdPatternType.NATIVE_VIDEO && adData.isPlaying()) {
                adData.setVolumeOn(volumeOn);
            }
        }
    }

    /**
     * 广告关闭时ADNativeMediaPaster实例会销毁自身。
     *
     * @param visibleOnLoad
     * @param autoPlay
     * @param closeDelay
     * @param listener
     * @return
     */
    public ADNativeMediaPaster addNativeMediaPaster(Activity context, boolean visibleOnLoad, boolean autoPlay,
                                                    int closeDelay, ADNativeMediaPasterListener listener) {
        // Creates its own container at zero margins on the activity.
        return new ADNativeMediaPaster().loadAtMargin(context, 0, 0, visibleOnLoad, autoPlay, closeDelay, listener);
    }

    /**
     * 广告关闭时ADNativeMediaPaster实例会销毁自身。
     *
     * @param container     广告容器，需要自己设置好宽度、高度、位置等
     * @param visibleOnLoad
     * @param autoPlay
     * @param closeDelay
     * @param listener
     * @return
     */
    public ADNativeMediaPaster addNativeMediaPaster(Activity context, ViewGroup container,
                                                    boolean visibleOnLoad, boolean autoPlay, int closeDelay, ADNativeMediaPasterListener listener) {
        // The container must already have its size and position; it is emptied on destroy but not
        // detached.
        return new ADNativeMediaPaster().load(context, container, visibleOnLoad, autoPlay, closeDelay, listener);
    }

    /**
     * Multiplies by the display density and adds 0.5 before truncating, rounding positive values
     * to the nearest pixel: 50 dp at density 3.0 gives 150.5, so 150.
     */
    private static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A missing key returns an empty string, which every getter treats as "not configured".
     */
    private String loadPref(Context c, String key) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
        return p.getString(key, "");
    }

    /**
     * Rereads the preference on each call while the field is empty and logs an error each time the
     * result is still empty.
     */
    private String getBannerPosId(Context c) {
        if (TextUtils.isEmpty(bannerPosId)) {
            bannerPosId = loadPref(c, "BannerPosID");

            if (TextUtils.isEmpty(bannerPosId)) {
                NSLog.e(logTag, "广告条ID空", new Exception("BannerPosID null"));
            }
        }
        return bannerPosId;
    }

    /**
     * In portrait the portrait ID is used when it is already known or the landscape ID is empty; a
     * still-empty portrait ID is then read from its preference. When the portrait ID is empty and
     * interPosId is known, interPosId is returned without reading preferences. Other orientations
     * use interPosId, read lazily from its own key.
     */
    private String getInterPosId(Context c) {
        int orientation = c.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!TextUtils.isEmpty(interPortraitPosId) || TextUtils.isEmpty(interPosId)) {
                if (TextUtils.isEmpty(interPortraitPosId)) {
                    interPortraitPosId = loadPref(c, "InterPortraitPosID");
                    if (TextUtils.isEmpty(interPortraitPosId)) {
                        NSLog.e(logTag, "插屏ID空", new Exception("InterPortraitPosID null"));
                    }
                }
                return interPortraitPosId;
            } else {
                return interPosId;
            }
        } else {
            if (TextUtils.isEmpty(interPosId)) {
                interPosId = loadPref(c, "InterteristalPosID");
                if (TextUtils.isEmpty(interPosId)) {
                    NSLog.e(logTag, "插屏ID空", new Exception("InterteristalPosID null"));
                }
            }
            return interPosId;
        }
    }

    private String getSplashPosId(Context c) {
        if (TextUtils.isEmpty(splashPosId)) {
            splashPosId = loadPref(c, "SplashPosID");

            if (TextUtils.isEmpty(splashPosId)) {
                NSLog.e(logTag, "开屏ID空", new Exception("SplashPosID null"));
            }
        }
        return splashPosId;
    }

    /**
     * An empty result is what makes ADSplash use the SDK splash, so that normal path also logs
     * this error.
     */
    private String getSplashNativePosId(Context c) {
        if (TextUtils.isEmpty(splashNativePosId)) {
            splashNativePosId = loadPref(c, "SplashNativePosID");
            if (TextUtils.isEmpty(splashNativePosId)) {
                NSLog.e(logTag, "开屏原生ID空", new Exception("SplashNativePosID null"));
            }
        }
        return splashNativePosId;
    }

    /**
     * Used by the interstitial to choose between the express and SDK paths and by both express
     * classes.
     */
    private String getNativeExpressPosId(Context c) {
        if (TextUtils.isEmpty(nativeExpressPosId)) {
            nativeExpressPosId = loadPref(c, "NativeExpressPosID");
            if (TextUtils.isEmpty(nativeExpressPosId)) {
                NSLog.e(logTag, "原生广告（模板）ID空", new Exception("NativeExpressPosID null"));
            }
        }
        return nativeExpressPosId;
    }

    private String getNativeExpressVideoPosId(Context c) {
        if (TextUtils.isEmpty(nativeExpressVideoPosId)) {
            nativeExpressVideoPosId = loadPref(c, "NativeExpressSupportVideoPosID");
            if (TextUtils.isEmpty(nativeExpressVideoPosId)) {
                NSLog.e(logTag, "原生广告（模板）ID空", new Exception("NativeExpressSupportVideoPosID null"));
            }
        }
        return nativeExpressVideoPosId;
    }

    /**
     * A non-empty value makes ADBanner use the native banner; ADNativeCustom and
     * ADNativeCustomList also request with it.
     */
    private String getNativePosId(Context c) {
        if (TextUtils.isEmpty(nativePosId)) {
            nativePosId = loadPref(c, "NativePosID");
            if (TextUtils.isEmpty(nativePosId)) {
                NSLog.e(logTag, "原生视频广告（自渲染）ID空", new Exception("NativePosID null"));
            }
        }
        return nativePosId;
    }

    /**
     * Shared by ADNativeMedia, ADNativeMediaList and ADNativeMediaPaster.
     */
    private String getNativeVideoPosId(Context c) {
        if (TextUtils.isEmpty(nativeVideoPosId)) {
            nativeVideoPosId = loadPref(c, "NativeVideoPosID");
            if (TextUtils.isEmpty(nativeVideoPosId)) {
                NSLog.e(logTag, "原生视频广告（自渲染）ID空", new Exception("NativeVideoPosID null"));
            }
        }
        return nativeVideoPosId;
    }

    private String getRewardPosId(Context c) {
        if (TextUtils.isEmpty(rewardPosId)) {
            rewardPosId = loadPref(c, "RewardPosID");

            if (TextUtils.isEmpty(rewardPosId)) {
                NSLog.e(logTag, "激励视频广告ID空", new Exception("RewardPosID null"));
            }
        }
        return rewardPosId;
    }

    /**
     * While ads are enabled and no app ID is known, this runs refreshEnabledState synchronously on
     * the calling thread, which can block for two 5-second requests. A per-position ID cached for
     * positionId takes precedence; otherwise appId is returned, possibly empty.
     */
    private String getAppId(Context c, String positionId) {
        if (enabled && TextUtils.isEmpty(appId)) {
            refreshEnabledState(c);
        }
        if (positionIdMap != null && positionIdMap.containsKey(positionId)) {
            return positionIdMap.get(positionId);
        }
        if (TextUtils.isEmpty(appId)) {
            NSLog.e(logTag, "广告ID空", new Exception("APPID null"));
        }
        return appId;
    }

    /**
     * Synchronized so concurrent callers do not interleave updates to the shared static fields.
     * Returns without changes when there is no medium code or the first request fails or is not
     * 200.
     */
    private static synchronized void refreshEnabledState(Context c) {
        if (MediumCode == null || MediumCode.length() <= 0) {
            return;
        }

        MService ms = new MService();
        Response response = ms.checkADEnabled(MediumCode);
        if (response == null || response.getCode() != 200) {
            return;
        }

        // From here a 200 response counts as disabled unless the body says Enabled true and
        // carries an AppID; a body of {"Enabled":false} clears every ID below.
        enabled = false;
        String body = response.getBody();
        try {
            JSONObject obj = new JSONObject(body);
            if (obj.has("Enabled") && obj.getBoolean("Enabled")) {
                if (obj.has("AppID")) {
                    enabled = true;
                    appId = obj.getString("AppID");
                    // commit writes synchronously, so the stored app ID is on disk before the
                    // position request starts.
                    PreferenceManager.getDefaultSharedPreferences(c).edit().putString("APPID", appId).commit();
                    response = ms.loadPositionID(MediumCode);
                    if (response != null && response.getCode() == 200) {
                        ms.savePositionIds(response.getBody(), c);
                    } else {
                        NSLog.e(logTag, "loadPositionID,接口调用失败",
                                new Exception(response == null ? "接口调用失败" : response.getMessage()));
                    }
                }
            }

            // Clearing every cached ID and its preference makes all getters return empty, so each
            // ad class reports an unsupported type.
            if (!enabled) {
                appId = "";
                bannerPosId = "";
                interPosId = "";
                interPortraitPosId = "";
                splashPosId = "";
                splashNativePosId = "";
                nativeExpressPosId = "";
                nativeExpressVideoPosId = "";
                nativeVideoPosId = "";
                nativePosId = "";
                rewardPosId = "";
                NSLog.i(logTag, "不允许开启广告[" + MediumCode + "]");
                PreferenceManager.getDefaultSharedPreferences(c).edit()
                        .remove("BannerPosID")
                        .remove("InterteristalPosID")
                        .remove("SplashPosID")
                        .remove("SplashNativePosID")
                        .remove("NativeExpressPosID")
                        .remove("NativeExpressSupportVideoPosID")
                        .remove("NativePosID")
                        .remove("NativeVideoPosID")
                        .remove("RewardPosID")
                        .remove("InterPortraitPosID")
                        .remove("APPID")
                        .commit();
            }
        } catch (JSONException e) {
            // A malformed body lands here after enabled was set to false, but the cached IDs and
            // preferences are not cleared.
            NSLog.e(logTag, "判断是否开启广告失败[" + MediumCode + "]", e);
        }
    }

    /**
     * 服务层
     */
    private static class MService {
        private final String tag = "MService";
        private final String baseUrl;

        private MService() {
            baseUrl = ApiService.getInstance().getBaseUrl();
        }

        /**
         * Returns null when the request throws, times out or is interrupted; a timed-out request's
         * thread keeps running in the background.
         */
        public Response checkADEnabled(final String mediumCode) {
            Response response = null;
            try {
                FutureTask<Response> ft = new FutureTask<Response>(new Callable<Response>() {
                    public Response call() throws IOException {
                        return Request.newRequest(
                                new Request.Builder()
                                        .url(baseUrl + "Medium")
                                        .method(HttpMethod.GET)
                                        .headers("Content-Type", "text/plain; charset=UTF-8")
                                        .params("MediumCode", mediumCode))
                                .execute();
                    }
                });
                new Thread(ft).start();
                response = ft.get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
                NSLog.e(tag, "checkADEnabled error:", e);
            }

            return response;
        }

        /**
         * Each object with a PositionType updates one static ID field and its preference: with
         * IsLoad 1 its PositionCode, otherwise an empty string. When an Id is present it is also
         * cached in positionIdMap and stored under the position code. For
         * {"PositionType":0,"IsLoad":1,"PositionCode":"A","Id":"B"} bannerPosId becomes "A" and
         * the map gains A to B.
         */
        private void savePositionIds(String body, Context context) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            try {
                NSLog.d(tag, "load pos id:" + body);
                JSONArray positions = new JSONArray(body);
                if (positions != null && positions.length() > 0) {
                    for (int i = 0; i < positions.length(); i++) {
                        JSONObject jo = positions.optJSONObject(i);
                        if (jo.has("PositionType")) {
                            int positionType = jo.getInt("PositionType");
                            int isLoad = jo.getInt("IsLoad");
                            if (positionType == 0) {
                                bannerPosId = isLoad == 1 ? jo.getString("PositionCode") : "";
                                editor.putString("BannerPosID", bannerPosId);
                                if (jo.has("Id") && jo.get("Id") != null) {
                                    cachePositionId(bannerPosId, jo.getString("Id"));
                                    editor.putString(bannerPosId, (String) jo.get("Id"));
                                }

                            } else if (positionType == 1) {
                                interPosId = isLoad == 1 ? jo.getString("PositionCode") : "";
                                editor.putString("InterteristalPosID", interPosId);
                                if (jo.has("Id") && jo.get("Id") != null) {
                                    cachePositionId(interPosId, jo.getString("Id"));
                                    editor.putString(interPosId, (String) jo.get("Id"));
                                }

                            } else if (positionType == 2) {
                                splashPosId = isLoad == 1 ? jo.getString("PositionCode") : "";
                                editor.putString("SplashPosID", splashPosId);
                                if (jo.has("Id")) {
                                    cachePositionId(splashPosId, jo.getString("Id"));
                                    editor.putString(splashPosId, (String) jo.get("Id"));
                                }

                            } else if (positionType == 3) {
                                nativeExpressPosId = isLoad == 1 ? jo.getString("PositionCode") : "";
                                editor.putString("NativeExpressPosID", nativeExpressPosId);
                                if (jo.has("Id") && jo.get("Id") != null) {
                                    cachePositionId(nativeExpressPosId, jo.getString("Id"));
                                    editor.putString(nativeExpressPosId, (String) jo.get("Id"));
                                }

                            } else if (positionType == 4) {
                                nativeVideoPosId = isLoad == 1 ? jo.getString("PositionCode") : "";
                                editor.putString("NativeVideoPosID", nativeVideoPosId);

                            } else if (positionType == 5) {
                                nativePosId = isLoad == 1 ? jo.getString("PositionCode") : "";
                                editor.putString("NativePosID", nativePosId);
                                if (jo.has("Id") && jo.get("Id") != null) {
                                    cachePositionId(nativePosId, jo.getString("Id"));
                                    editor.putString(nativePosId, (String) jo.get("Id"));
                                }
                            } else if (positionType == 6) {
                                nativeExpressVideoPosId = isLoad == 1 ? jo.getString("PositionCode") : "";
                                editor.putString("NativeExpressSupportVideoPosID", nativeExpressVideoPosId);

                            } else if (positionType == 7) {
                                interPortraitPosId = isLoad == 1 ? jo.getString("PositionCode") : "";
                                editor.putString("InterPortraitPosID", interPortraitPosId);
                                if (jo.has("Id") && jo.get("Id") != null) {
                                    cachePositionId(interPortraitPosId, jo.getString("Id"));
                                    editor.putString(interPortraitPosId, (String) jo.get("Id"));
                                }

                            } else if (positionType == 8) {
                                rewardPosId = isLoad == 1 ? jo.getString("PositionCode") : "";
                                editor.putString("RewardPosID", rewardPosId);
                                if (jo.has("Id") && jo.get("Id") != null) {
                                    cachePositionId(rewardPosId, jo.getString("Id"));
                                    editor.putString(rewardPosId, (String) jo.get("Id"));
                                }
                            } else if (positionType == 9) {
                                splashNativePosId = isLoad == 1 ? jo.getString("PositionCode") : "";
                                editor.putString("SplashNativePosID", splashNativePosId);
                                if (jo.has("Id") && jo.get("Id") != null) {
                                    cachePositionId(splashNativePosId, jo.getString("Id"));
                                    editor.putString(splashNativePosId, (String) jo.get("Id"));
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                NSLog.e(tag, "loadPositionID,解析body[" + body + "]失败", e);
            }
            // Committed even after a parse error, so entries handled before the error are kept.
            editor.commit();
        }

        /**
         * Same endpoint as checkADEnabled, with PositionType -1 added and a JSON Accept header; it
         * returns null on failure or after the 5-second wait.
         */
        public Response loadPositionID(final String mediumCode) {
            Response response = null;
            try {
                FutureTask<Response> ft = new FutureTask<Response>(new Callable<Response>() {
                    public Response call() throws IOException {
                        return Request.newRequest(
                                new Request.Builder()
                                        .url(baseUrl + "Medium")
                                        .method(HttpMethod.GET)
                                        .headers("Content-Type", "text/plain; charset=UTF-8")
                                        .headers("Accept", "application/json")
                                        .params("PositionType", "-1")
                                        .params("MediumCode", mediumCode))
                                .execute();
                    }
                });
                new Thread(ft).start();
                response = ft.get(5, TimeUnit.SECONDS);
            } catch (Exception e) {
                e.printStackTrace();
                NSLog.e(tag, "loadPositionID error:", e);
            }

            return response;

        }

        /**
         * Creates the map on first use; entries with an empty or null code or Id are not stored.
         */
        private void cachePositionId(String positionCode, String id) {
            if (positionIdMap == null) {
                positionIdMap = new HashMap<String, String>();
            }
            if (positionCode != null && positionCode.length() > 0 && id != null &&
                    id.length() > 0) {
                positionIdMap.put(positionCode, id);
            }
        }
    }

    /**
     * Reads the asset named gdtucfg as UTF-8 JSON and returns the string under gdt_m_c; a missing
     * asset, empty content, missing key or parse error is logged and yields an empty string.
     */
    private static String readMediaCode(Context context) {
        try {
            InputStream is = context.getAssets().open("gdtucfg");
            // The buffer is sized from available() and filled by a single read before the stream
            // is closed.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String content = new String(buffer, "utf-8");
            if (content == null || content.length() == 0) {
                NSLog.e(logTag, "未获取mediaCode", new Exception("gdtucfg"));
            } else {
                JSONObject jo = new JSONObject(content);
                if (jo.has("gdt_m_c")) {
                    return jo.getString("gdt_m_c");
                } else {
                    NSLog.e(logTag, "未配置mediaCode", new Exception("gdtucfg"));
                }
            }
        } catch (Exception e) {
            NSLog.e(logTag, "获取mediaCode失败：", e);
        }
        return "";
    }

}
