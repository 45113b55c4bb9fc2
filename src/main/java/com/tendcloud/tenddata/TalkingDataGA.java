/*
 * Static entry point for game analytics: it initializes from explicit values or from manifest
 * meta-data, keeps the app id, game id and channel in static fields mirrored to a preference
 * store, and forwards activity resume/pause and custom events as Messages to the handler returned
 * by MessageController.getHandler(). Activity tracking comes either from a LifecycleCallbacks
 * instance registered on the Application (API 14+) or from a proxy placed on the system activity
 * manager. The flags sSDKInitialized, initializing and lifecycleCallbacksRegistered are shared by
 * all entry points and decide whether a call proceeds, initializes first, or returns early.
 * onResume and resumeActivity can trigger initialization themselves, while onEvent(String, ...)
 * and onPause need init to have started.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tendcloud.tenddata.game.ActivityManagerProxy;
import com.tendcloud.tenddata.game.AppInfoCollector;
import com.tendcloud.tenddata.game.ContextHolder;
import com.tendcloud.tenddata.game.DeviceIdProvider;
import com.tendcloud.tenddata.game.EventDispatcher;
import com.tendcloud.tenddata.game.GameMessages;
import com.tendcloud.tenddata.game.LifecycleCallbacks;
import com.tendcloud.tenddata.game.MessageController;
import com.tendcloud.tenddata.game.PreferenceStore;
import com.tendcloud.tenddata.game.PushManager;
import com.tendcloud.tenddata.game.PushScheduler;
import com.tendcloud.tenddata.game.SdkConfig;
import com.tendcloud.tenddata.game.SdkLog;
import com.tendcloud.tenddata.game.SdkUtils;
import com.tendcloud.tenddata.game.SessionController;
import com.tendcloud.tenddata.game.TestDeviceListener;
import com.tendcloud.tenddata.game.TestDeviceRegistry;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * All members are static, so the whole class acts as one process-wide singleton whose state lives
 * in the fields below.
 */
public final class TalkingDataGA {

    public final static int PLATFORM_TYPE_NATIVE = 0;
    public final static int PLATFORM_TYPE_COCOS2DX = 1;
    public final static int PLATFORM_TYPE_UNITY = 2;
    public final static int PLATFORM_TYPE_AIR = 3;
    public final static int PLATFORM_TYPE_PHONEGAP = 4;

    static final String logTag = "TDGA";
    public static final boolean DEBUG = false;
    /**
     * Set only at the very end of init(), after every setup step has run, so a true value means
     * the full sequence completed at least once.
     */
    public static AtomicBoolean sSDKInitialized = new AtomicBoolean(false);
    static String partnerId;
    static String gameAppId;
    static Handler messageHandler;
    /**
     * 5 * 60 * 1000 gives 300000 milliseconds, i.e. five minutes.
     */
    static final long sessionTimeoutMillis = 5 * 60 * 1000L;
    /**
     * Both threads are started in the static block below, when the class is first loaded, before
     * any init call.
     */
    public static HandlerThread controllerThread = new HandlerThread("Controller Message Processing Thread");
    public static HandlerThread sPushMessage = new HandlerThread("Controller sPushMessage Processing Thread");
    static {
        controllerThread.start();
        sPushMessage.start();
    }

    private static final String appIdMetaKey = "TDGA_APP_ID";
    private static final String channelIdMetaKey = "TDGA_CHANNEL_ID";
    public static String appId;
    /**
     * Read by init(); it must be set through setPushDisabled() before init runs to keep the push
     * service and scheduler from starting.
     */
    static boolean pushDisabled;
    /**
     * Once true, the manual resumeActivity/onPause paths return early and registration is not
     * attempted again.
     */
    private static boolean lifecycleCallbacksRegistered;
    /**
     * onResume skips its manual path only when this and lifecycleCallbacksRegistered are both
     * true; the flag is not set anywhere in this class.
     */
    public static boolean lifecycleResumeFlag;
    public static Context appContext;
    public static int sPlatformType;
    /**
     * True only while init() is running; the public entry points check it alongside
     * isSdkInitialized() so calls made during initialization are not rejected.
     */
    public static boolean initializing;

    /**
     * A TreeMap, so the extra keys attached to every custom event are kept in sorted key order.
     */
    protected final static Map globalKV = new TreeMap();
    /**
     * Cached result of isMainProcess(context) taken during init; lifecycle registration, push and
     * the startup message depend on it.
     */
    static boolean isMainProcess;

    /**
     * Keys are matched case-insensitively, so "tdga_app_id" in the manifest still matches
     * "TDGA_APP_ID"; a missing bundle or key yields "" rather than null, and the value is
     * converted with String.valueOf whatever its stored type.
     */
    private static String getMetaDataValue(Bundle bundle, String itemName) {
        if (bundle == null) {
            return "";
        }
        for (String key : bundle.keySet()) {
            if (key.equalsIgnoreCase(itemName)) {
                return String.valueOf(bundle.get(key));
            }
        }
        return "";
    }

    /**
     * Unlike onResume, this path takes the app id and channel from the caller instead of the
     * manifest, and an empty app id stops it before anything else runs.
     */
    protected final static void resumeActivity(Activity activity, String appId, String channel) {
        if (TextUtils.isEmpty(appId)) {
            SdkLog.error("APP ID not allow empty. Please check it.");
            return;
        }

        try {
            if (lifecycleCallbacksRegistered) {
                return;
            }

            // The initializing check keeps a call made during init() from re-entering init on the
            // same thread.
            if (!isSdkInitialized() && !initializing) {
                init(activity, appId, channel);
            }

            SdkLog.info("TalkingDataGA.onResume# " + activity.getLocalClassName());
            sendResumeMessage(activity.getApplicationContext(), activity.getLocalClassName());
            if (!lifecycleCallbacksRegistered) {
                registerActivityLifecycleListener(activity);
            }
        } catch (Throwable tr) {
            SdkLog.errorWithCause("TalkingDataGA.onResume#", tr.getMessage());
        }
    }

    /**
     * Channel precedence: a non-empty value from the tdconfig.json asset wins, otherwise the
     * TDGA_CHANNEL_ID meta-data, otherwise "TalkingData"; init() may still replace the result with
     * ChannelConfig.json. Any failure, including a missing package, is caught and logged without
     * initializing.
     */
    protected static void initFromManifest(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Bundle metaData = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            String appId = getMetaDataValue(metaData, appIdMetaKey);
            String channel = "";
            String id = SdkUtils.readAssetValue(context, "tdconfig.json");
            SdkLog.infoWithTag(logTag, "Channel id from assets json is: " + id);
            if (id != null && !id.equals("")) {
                channel = id;
            } else {
                channel = getMetaDataValue(metaData, channelIdMetaKey);
            }
            // The app id check happens only after the channel lookup, so a missing app id still
            // reads the asset file before giving up.
            if (TextUtils.isEmpty(appId)) {
                SdkLog.error("TalkingDataGA.initSDK()#" + "TDGA_APP_ID not found in AndroidManifest.xml!");
                return;
            }
            if (TextUtils.isEmpty(channel)) {
                channel = "TalkingData";
            }
            init(context, appId, channel);
        } catch (Throwable tr) {
            SdkLog.error("TalkingDataGA.initSDK()#" + "Failed to load meta-data");
        }
    }

    /**
     * Message what-code 1 marks a resume; sendPauseMessage uses 2 on the same handler.
     */
    public static final void sendResumeMessage(Context context, String activityName) {
        sendMessage(context, activityName, 1);
    }

    public static void sendActivityMessage(Context context, String activityName, int actionType) {
        sendMessage(context, activityName, actionType);
    }

    public static boolean isSdkInitialized() {
        return sSDKInitialized.get();
    }

    /**
     * On API 14+ the context must be an Activity or Application; any other context leaves the flag
     * false, so a later onResume or onPause retries the registration.
     */
    private static void registerActivityLifecycleListener(Context context) {
        if (!SdkUtils.isApiLevelAtLeast(14)) {
            if (lifecycleCallbacksRegistered) {
                return;
            }

            // Before API 14 activity events are caught by proxying the system activity manager
            ActivityManagerProxy proxy = new ActivityManagerProxy();
            try {
                // Replaces the static "gDefault" field of ActivityManagerNative with the proxy,
                // typed as IActivityManager; the flag is set only if this does not throw.
                SdkUtils.hookStaticField(Class.forName("android.app.ActivityManagerNative"), proxy, "gDefault", "android.app.IActivityManager");
                lifecycleCallbacksRegistered = true;
            } catch (Throwable tr) {
                Log.e(logTag, "registerActivityLifecycleListener " + tr.getMessage());
            }
            return;
        }
        try {
            Application app = null;
            if (context instanceof Activity) {
                app = ((Activity) context).getApplication();
            } else if (context instanceof Application) {
                app = (Application) context;
            }
            if (app != null && !lifecycleCallbacksRegistered) {
                // The callback class and the ActivityLifecycleCallbacks interface are loaded by
                // name and the register method is found and invoked reflectively, with a fresh
                // LifecycleCallbacks instance.
                Class clazz = Class.forName(LifecycleCallbacks.class.getCanonicalName());
                Class clazz2 = Class.forName("android.app.Application$ActivityLifecycleCallbacks");
                Method method = app.getClass().getMethod("registerActivityLifecycleCallbacks", clazz2);
                method.invoke(app, clazz.newInstance());
                lifecycleCallbacksRegistered = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static final void sendPauseMessage(Context context, String activityName) {
        sendMessage(context, activityName, 2);
    }

    /**
     * Refreshes appContext from every activity call, then posts activityName as the Message obj
     * with actionType as its what-code.
     */
    private static final void sendMessage(Context context, String activityName, int actionType) {
        appContext = context.getApplicationContext();

        Handler messageHandler = MessageController.getHandler();
        messageHandler.sendMessage(Message.obtain(messageHandler, actionType, activityName));
    }

    /**
     * Despite its name, packageName holds the application's process name from ApplicationInfo; the
     * current pid must appear in the running list under exactly that name. For example a ":push"
     * process of the same app has a different process name and returns false. A null process list
     * or any exception also gives false.
     */
    private static boolean isMainProcess(Context context) {
        try {
            ActivityManager mActivityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = context.getPackageManager();
            String packageName = pm.getApplicationInfo(context.getPackageName(), 0).processName;
            List<ActivityManager.RunningAppProcessInfo> processInfos = mActivityManager.getRunningAppProcesses();

            if (processInfos != null) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : processInfos) {
                    // the current process is the application's main process
                    if (android.os.Process.myPid() == runningAppProcessInfo.pid
                            && runningAppProcessInfo.processName.equals(packageName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public static String callNullMethod() {
        Log.d(logTag, "null method called");

        return null;
    }

    /**
     * Any failure while starting push is swallowed and only printed in debug mode, so init
     * continues.
     */
    private static void startPushService(Context context) {
        try {
            PushManager.startPushService(context);
        }catch (Throwable e){
            if(SdkLog.debugMode)e.printStackTrace();
        }
    }

    /**
     * Falls back to the value init() stored under "appkey" in the "td_pefercen_profile" store when
     * the static field is empty; the result is cached in the field.
     */
    public static final String getAppId(Context context) {
        if (SdkUtils.isEmpty(appId)) {
            appId = PreferenceStore.getString(context, "td_pefercen_profile", "appkey", "");
        }
        return appId;
    }

    public static final Context getContext() {
        return appContext;
    }

    /**
     * Returns null until appContext has been set by init or an activity or event call.
     */
    public static String getDeviceId() {
        if (appContext != null) {
            return DeviceIdProvider.getDeviceId(appContext);
        }
        return null;
    }

    public static String getDeviceId(Context context) {
        SdkLog.debug("TalkingDataGA.getDeviceId#Called.");
        if (context == null) {
            return null;
        }
        return DeviceIdProvider.getDeviceId(context);
    }

    /**
     * Same lazy pattern as getAppId, reading "gameappkey"; init builds that value as "game-" plus
     * the app id.
     */
    public static final String getGameAppId(Context context) {
        if (SdkUtils.isEmpty(gameAppId)) {
            gameAppId = PreferenceStore.getString(context, "td_pefercen_profile", "gameappkey", "");
        }
        return gameAppId;
    }

    public static final String getPartnerId(Context context) {
        if (SdkUtils.isEmpty(partnerId)) {
            partnerId = PreferenceStore.getString(context, "td_pefercen_profile", "partnerId", "");
        }
        return partnerId;
    }

    /**
     * Synchronized and guarded by sSDKInitialized, so a second call returns immediately; values
     * passed later are ignored.
     */
    public synchronized static void init(Context context, String appId, String channel) {
        if (sSDKInitialized.get()) return;
        initializing = true;
        appContext = context.getApplicationContext();
        SdkConfig.context = context.getApplicationContext();
        // Without INTERNET the ids are not set or saved, but the remaining setup below still runs
        // and the SDK is still marked initialized.
        if (!SdkUtils.hasPermission(context, "android.permission.INTERNET")) {
            SdkLog.error("stop working...application do not have permission to send data, you must add <uses-permission android:name=\"android.permission.INTERNET\"/> to your AndroidManifest.xml.");
        } else {
            // an app id of the form "prefix-id" keeps only the part after the dash
            if (!SdkUtils.isEmpty(appId) && appId.contains("-")) {
                String id = null;
                try {
                    // For "abc-123" this keeps "123"; for "abc-" the split has a single element,
                    // index 1 throws, the catch swallows it, and the app id becomes null.
                    id = appId.split("-")[1];
                }catch (Throwable e) {
                    if(SdkLog.debugMode)e.printStackTrace();
                }
                TalkingDataGA.appId = id;
            } else {
                TalkingDataGA.appId = appId;
            }

            TalkingDataGA.gameAppId = "game-" + TalkingDataGA.appId;

            // A non-empty ChannelConfig.json asset overrides the channel argument, including the
            // one chosen by initFromManifest.
            String id = SdkUtils.readAssetValue(appContext, "ChannelConfig.json");
            SdkLog.infoWithTag(logTag, "Channel id from assets json is: " + id);
            if (id == null || id.equals("")) {
                id = channel;
            }

            TalkingDataGA.partnerId = id;

            SdkLog.info("TalkingData Game Analytics Android_Native_SDK SDK Init:\n" + "SDK version is" + "3.2.18" + "\n" + "App ID is :" + appId + "\n" + "Channel is :" + TalkingDataGA.partnerId);
            // The three ids are saved so the lazy getters can recover them when the static fields
            // are empty.
            PreferenceStore.putString(context, "td_pefercen_profile", "appkey", TalkingDataGA.appId);
            PreferenceStore.putString(context, "td_pefercen_profile", "gameappkey", TalkingDataGA.gameAppId);
            PreferenceStore.putString(context, "td_pefercen_profile", "partnerId", TalkingDataGA.partnerId);

            SdkConfig.setGameAnalyticsAppId(TalkingDataGA.appId);
            SdkConfig.setChannelId(TalkingDataGA.partnerId);
        }
        // These steps run whether or not the permission check passed.
        ContextHolder.init(appContext);
        EventDispatcher.start();
        PushManager.sdkType = "game";
        AppInfoCollector.collect(context);

        // Created before the main-process check, so every process of the app gets an account
        // instance.
        TDGAAccount.account = TDGAAccount.initInstance(appContext);
        isMainProcess = isMainProcess(context);
        // Lifecycle tracking, push and the what-code 100 message are done only in the main
        // process; other processes get the shared setup above and nothing more.
        if (isMainProcess) {
            registerActivityLifecycleListener(context);
            if (!pushDisabled) {
                startPushService(appContext);
                PushScheduler.start();
            }
            Handler messageHandler = MessageController.getHandler();
            messageHandler.sendMessage(Message.obtain(messageHandler, 100));
            TestDeviceRegistry.getInstance(appContext).registerTestDeviceListener(new TestDeviceListener());
        }
        // initializing is cleared before sSDKInitialized is set, so another thread checking both
        // between these two lines sees neither flag true.
        initializing = false;
        sSDKInitialized.set(true);
        SdkLog.info("TalkingDataGA.init()# TDGA Initialized Completed.");
    }

    /**
     * Merges globalKV with args into a new TreeMap, args put last so they win on a shared key:
     * global {lvl:1} with args {lvl:2} sends lvl:2. When globalKV is empty, args is passed on as
     * given, possibly null.
     */
    public static void onEvent(Context context, String eventId, Map args) {
        try {
            if (TextUtils.isEmpty(eventId)) {
                SdkLog.error("TalkingDataGA.onEvent()# event id is empty.");
                return;
            }
            appContext = context.getApplicationContext();
            Map copedKV;
            if (globalKV.size() > 0) {
                copedKV = new TreeMap();
                copedKV.putAll(globalKV);
                if (args != null && args.size() > 0) {
                    copedKV.putAll(args);
                }
            } else {
                copedKV = args;
            }

            if (!SdkLog.verboseDisabled) {
                // Event ids starting with "__" are sent but never logged.
                if (eventId != null && !eventId.startsWith("__")) {
                    StringBuilder buf = new StringBuilder();
                    buf.append("TalkingDataGA.onEvent()# eventid:" + eventId);
                    if (copedKV != null && copedKV.size() > 0) {
                        buf.append(" map size:" + copedKV.size());
                    }
                    SdkLog.info(buf.toString());
                }
            }
            // The event captures the session and account current at call time and is posted with
            // what-code 5.
            GameMessages.CustomEvent event = new GameMessages.CustomEvent(SessionController.currentSession, TDGAAccount.account, eventId, copedKV);
            Handler messageHandler = MessageController.getHandler();
            messageHandler.sendMessage(Message.obtain(messageHandler, 5, event));
        } catch (Throwable tr) {
            SdkLog.errorWithCause("TalkingDataGA.onEvent#", tr.getMessage());
        }
    }

    /**
     * Passes null arguments, so only globalKV entries, if any, are attached.
     */
    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    /**
     * Uses the stored appContext, so it needs init to have run or be running; otherwise the event
     * is dropped with an error log.
     */
    public static void onEvent(String eventId, Map kV) {
        try {
            if (!isSdkInitialized() && !initializing) {
                SdkLog.error("TalkingDataGA.onEvent()#SDK not initialized. ");
                return;
            }
            onEvent(appContext, eventId, kV);
        } catch (Throwable tr) {
            SdkLog.errorWithCause("TalkingDataGA.onEvent#", tr.getMessage());
        }
    }
    /**
     * Ends the current session and stops the event dispatcher; sSDKInitialized stays true, so a
     * later init() call returns early.
     */
    public static final void onKill() {

        try {
            if (!isSdkInitialized() && !initializing)
            {

                SdkLog.error("TalkingDataGA.onKill()#SDK not initialized.");
                return;
            }

            SessionController.endSession();
            EventDispatcher.stop();
        } catch (Throwable t) {
            SdkLog.error("TalkingDataGA.onKill() #" + t.getMessage());
            t.printStackTrace();
        }
    }

    /**
     * When lifecycle callbacks are registered, pauses are assumed to be reported by them and this
     * call does nothing.
     */
    public static final void onPause(Activity activity) {
        try {
            if (lifecycleCallbacksRegistered) {
                SdkLog.info("TalkingDataGA.onPause# From LifecycleCallbacks.");
                return;
            }
            if (!isSdkInitialized() && !initializing) {
                SdkLog.error("TalkingDataGA.onPause()#SDK not initialized");
                return;
            }
            SdkLog.info("TalkingDataGA.onPause# " + activity.getLocalClassName());
            sendPauseMessage(activity.getApplicationContext(), activity.getLocalClassName());
            if (!lifecycleCallbacksRegistered) {
                registerActivityLifecycleListener(activity);
            }
        } catch (Throwable tr) {
            SdkLog.errorWithCause("TalkingDataGA.onPause#", tr.getMessage());
        }
    }

    /**
     * Unlike onPause, an uninitialized SDK is not an error here: it initializes from manifest
     * meta-data first, then sends the resume.
     */
    public static final void onResume(Activity activity) {
        try {
            if (lifecycleCallbacksRegistered && lifecycleResumeFlag) {
                SdkLog.info("TalkingDataGA.onResume# From LifecycleCallbacks.");
                return;
            }
            if (!isSdkInitialized() && !initializing) {
                initFromManifest(activity);
            }
            SdkLog.info("TalkingDataGA.onResume# " + activity.getLocalClassName());
            sendResumeMessage(activity.getApplicationContext(), activity.getLocalClassName());
            if (!lifecycleCallbacksRegistered) {
                registerActivityLifecycleListener(activity);
            }
        } catch (Throwable tr) {
            SdkLog.info("TalkingDataGA.onResume# "+tr.getMessage());
        }
    }

    /**
     * Logs only for a non-null key, but the remove is attempted for any key.
     */
    public static void removeGlobalKV(String key) {
        if (key != null) {
            SdkLog.info("TalkingDataGA.removeGlobalKV# key:" + key);
        }
        globalKV.remove(key);
    }

    /**
     * The log needs both key and value non-null, but the put runs regardless, so a null value is
     * stored and merged into later events.
     */
    public static void setGlobalKV(String key, Object value) {
        if ((key != null) && (value != null)) {
            SdkLog.info("TalkingDataGA.setGlobalKV# key:" + key + " value:" + value.toString());
        }
        globalKV.put(key, value);
    }

    /**
     * Only takes effect if called before init(), which is the only place the flag is read.
     */
    public static void setPushDisabled() {
        pushDisabled = true;
    }

    /**
     * Only suppresses the onEvent log line shown in this class, which checks this flag.
     */
    public static void setVerboseLogDisabled() {
        SdkLog.verboseDisabled = true;
    }
}
