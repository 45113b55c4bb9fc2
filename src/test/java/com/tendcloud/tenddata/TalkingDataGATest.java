/*
 * Exercises TalkingDataGA through init, activity lifecycles, events, device ids and its two
 * switches. The SDK keeps its state in statics, so the @Before method resets them and each test
 * can call it again to act as a new process. records() drains the SDK's controller thread and
 * copies what EventDispatcher recorded, advance() moves the main looper's clock so session timing
 * can be checked, and logged() searches the "TDGA" log tag. Assets are supplied through a
 * temporary zip read by an AssetManager.
 */
package com.tendcloud.tenddata;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Looper;
import android.util.Log;

import com.tendcloud.tenddata.game.EventDispatcher;
import com.tendcloud.tenddata.game.SdkLog;
import com.tendcloud.tenddata.game.SessionController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataGATest {

    private static final String INTERNET = "android.permission.INTERNET";
    /**
     * Static because AssetActivity is created by Robolectric, not by the test, so the test sets
     * this field before building it.
     */
    private static AssetManager assets;
    private Application app;

    /** Calls TalkingDataGA from its lifecycle as the game's AppActivity does. */
    public static class GameActivity extends Activity {
        @Override
        protected void onResume() {
            super.onResume();
            TalkingDataGA.onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            TalkingDataGA.onPause(this);
        }
    }

    /**
     * Returns the test's AssetManager, so any asset the SDK reads through this activity comes from
     * the zip built by assets(...).
     */
    public static class AssetActivity extends GameActivity {
        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    // TalkingDataGA keeps its state in statics, which outlive a test: start each test as a new process would.
    @Before
    public void newProcess() throws Exception {
        TalkingDataGA.sSDKInitialized.set(false);
        TalkingDataGA.initializing = false;
        TalkingDataGA.appContext = null;
        TalkingDataGA.appId = TalkingDataGA.gameAppId = TalkingDataGA.partnerId = null;
        TalkingDataGA.pushDisabled = TalkingDataGA.lifecycleResumeFlag = false;
        TalkingDataGA.globalKV.clear();
        // This field is private, so unlike the fields above it is reset by reflection.
        Field registered = TalkingDataGA.class.getDeclaredField("lifecycleCallbacksRegistered");
        registered.setAccessible(true);
        registered.setBoolean(null, false);
        SdkLog.verboseDisabled = false;
        SessionController.currentSession = null;
        app = RuntimeEnvironment.getApplication();
        // Android grants the manifest's INTERNET at install; Robolectric grants nothing by itself
        shadowOf(app).grantPermissions(INTERNET);
    }

    private static List<String> records() {
        // Runs everything queued on the controller thread first, so every record that earlier
        // calls caused is present; the copy stays fixed as more records arrive.
        shadowOf(TalkingDataGA.controllerThread.getLooper()).idle();
        return new ArrayList<>(EventDispatcher.records);
    }

    private static void advance(Duration d) {
        // Moves the main looper's clock by d and runs the tasks that fall due, which is how the
        // session tests let time pass.
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /**
     * True when any message logged under the "TDGA" tag contains text as a substring.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TDGA")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    // an AssetManager whose assets are one file
    private static AssetManager assets(String name, String text) throws Exception {
        // The single entry is stored under "assets/" in a zip, which addAssetPath reads as it
        // would an APK, so the file appears as an asset named name.
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/" + name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager am = new AssetManager();
        am.addAssetPath(zip.getPath());
        return am;
    }

    @Test
    public void initKeepsIdsAndRegistersCallbacks() {
        TalkingDataGA.init(app, "ABC123", "store");
        assertTrue(logged("PushManager.startPushService"));

        // With the fields nulled, the getters below still return the ids, so they must get them
        // from somewhere other than these fields.
        TalkingDataGA.appId = TalkingDataGA.gameAppId = TalkingDataGA.partnerId = null;
        assertEquals("ABC123", TalkingDataGA.getAppId(app));
        assertEquals("game-ABC123", TalkingDataGA.getGameAppId(app));
        assertEquals("store", TalkingDataGA.getPartnerId(app));

        // the registered callbacks report an activity that never calls TalkingDataGA
        Robolectric.buildActivity(Activity.class).setup();
        List<String> records = records();
        assertEquals(asList("session start " + SessionController.currentSession), records);
    }

    @Test
    public void firstResumeInitsFromManifest() {
        // No init call here: the first onResume does it, and the ids checked are ones the test
        // never passes; the game id is "game-" plus the app id, as in the test above.
        Robolectric.buildActivity(GameActivity.class).setup();
        assertTrue(TalkingDataGA.isSdkInitialized());
        assertEquals("C0FFEE0123456789", TalkingDataGA.getAppId(app));
        assertEquals("game-C0FFEE0123456789", TalkingDataGA.getGameAppId(app));
        assertEquals("official", TalkingDataGA.getPartnerId(app));
        List<String> records = records();
        assertEquals(asList("session start " + SessionController.currentSession), records);
    }

    @Test
    public void assetsOverrideChannelAndPartner() throws Exception {
        assets = assets("tdconfig.json", "market");
        Robolectric.buildActivity(AssetActivity.class).setup();
        assertEquals("market", TalkingDataGA.getPartnerId(app));

        // Called directly so the second half starts from reset statics, as in a fresh process.
        newProcess();
        // The trailing newline is dropped: "partner7\n" gives the partner id "partner7".
        assets = assets("ChannelConfig.json", "partner7\n");
        // getApplicationContext returns the wrapper itself, so its assets stay in use even where
        // the SDK asks for the application context.
        Context withAssets = new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        TalkingDataGA.init(withAssets, "ABC123", "store");
        assertEquals("partner7", TalkingDataGA.getPartnerId(app));
    }

    @Test
    public void noInternetPermissionKeepsNothing() {
        // With INTERNET denied, init logs the refusal and every id getter returns an empty string,
        // not null.
        shadowOf(app).denyPermissions(INTERNET);
        TalkingDataGA.init(app, "fxbz-ABC123", "store");
        assertTrue(logged("do not have permission"));
        assertEquals("", TalkingDataGA.getAppId(app));
        assertEquals("", TalkingDataGA.getGameAppId(app));
        assertEquals("", TalkingDataGA.getPartnerId(app));
    }

    @Test
    public void sessionsFollowResumePauseAndKill() {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Draining after each step makes the controller thread handle each lifecycle call before
        // the clock moves on.
        records();
        Object first = SessionController.currentSession;
        advance(Duration.ofMinutes(1));
        game.pause();
        records();
        // A 4-minute pause keeps the session, while the 6-minute pause below starts a new one; the
        // first lasts 1 + 4 + 2 = 7 minutes, recorded as 420s.
        advance(Duration.ofMinutes(4));
        game.resume();
        records();
        assertEquals(first, SessionController.currentSession);

        advance(Duration.ofMinutes(2));
        game.pause();
        records();
        advance(Duration.ofMinutes(6));
        game.resume();
        records();
        Object second = SessionController.currentSession;
        advance(Duration.ofSeconds(30));
        // onKill ends the second session 30 s after its start, giving "30s".
        TalkingDataGA.onKill();

        assertEquals(asList("session start " + first, "session end " + first + " 420s",
                "session start " + second, "session end " + second + " 30s"), records());
    }

    @Test
    public void customEventsCarryTheGlobalKV() {
        Robolectric.buildActivity(GameActivity.class).setup();
        records();
        Object session = SessionController.currentSession;
        String tail = " session=" + session + " account=" + TalkingDataGA.getDeviceId();
        TalkingDataGA.setGlobalKV("level", 3);
        // A TreeMap keeps keys sorted, so the record reads {gold=5, level=4}; the event's level 4
        // wins over the global level 3.
        Map<String, Object> kv = new TreeMap<>();
        kv.put("level", 4);
        kv.put("gold", 5);
        TalkingDataGA.onEvent("win", kv);
        TalkingDataGA.removeGlobalKV("level");
        // After removeGlobalKV, an event without a map is recorded with "null"; the empty-id event
        // below is only logged, never recorded.
        TalkingDataGA.onEvent("lose");
        TalkingDataGA.onEvent("", kv);

        assertEquals(asList("session start " + session, "event win {gold=5, level=4}" + tail,
                "event lose null" + tail), records());
        assertTrue(logged("TalkingDataGA.onEvent()# eventid:win map size:2"));
        assertTrue(logged("TalkingDataGA.onEvent()# event id is empty."));
    }

    @Test
    public void callsBeforeInitAreRefused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TalkingDataGA.onEvent("early");
        TalkingDataGA.onPause(activity);
        assertTrue(logged("TalkingDataGA.onEvent()#SDK not initialized."));
        assertTrue(logged("TalkingDataGA.onPause()#SDK not initialized"));

        TalkingDataGA.init(app, "ABC123", "store");
        // Calls refused before init are not queued: init afterwards records nothing.
        assertEquals(Collections.emptyList(), records());
    }

    @Test
    public void deviceIdIsKeptForTheInstall() throws Exception {
        // With no context yet given, both getters return null; only getDeviceId(app) produces an
        // id.
        assertNull(TalkingDataGA.getDeviceId());
        assertNull(TalkingDataGA.getDeviceId(null));
        String id = TalkingDataGA.getDeviceId(app);
        assertNotNull(id);
        TalkingDataGA.init(app, "ABC123", "store");
        assertEquals(id, TalkingDataGA.getDeviceId());
        newProcess();
        // The id survives the reset of every static, so it is kept outside the SDK's fields.
        assertEquals(id, TalkingDataGA.getDeviceId(app));
    }

    @Test
    public void switchesStopPushAndInfoLog() {
        TalkingDataGA.setPushDisabled();
        TalkingDataGA.init(app, "ABC123", "store");
        // setPushDisabled before init suppresses the push start that init logs otherwise.
        assertFalse(logged("PushManager.startPushService"));
        assertTrue(logged("TDGA Initialized Completed."));

        TalkingDataGA.setVerboseLogDisabled();
        // Clearing the log first means the loop below only checks messages logged after verbose
        // logging was turned off, all of which must be errors.
        ShadowLog.clear();
        TalkingDataGA.onEvent("quiet");
        TalkingDataGA.onEvent("");
        assertTrue(records().get(0).startsWith("event quiet null "));
        assertTrue(logged("event id is empty."));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TDGA")) {
            assertEquals(item.msg, Log.ERROR, item.type);
        }
    }
}
