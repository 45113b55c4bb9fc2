package dalbeto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;

import com.qyg.fangxuebiezou.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UnitedPay_liteTest {
	// UnitedPay_lite's tables, versions and caches are static: every test serves versions newer than any before
	// (an older one would answer off) and starts past every cache (Robolectric's clock restarts with each test).
	private static final String GAME = Constant.BiaoQian[1];
	private static int version = 100;
	private static long clock;
	private StubServer server;
	private Context context;

	/** Moves the clock past the tag cache (1 min) and the address cache (10 min) of every earlier call, in any test. */
	public static void expireCaches() {
		// 11 minutes is past both caches. Taking the max keeps the clock from falling below the
		// current uptime.
		clock = Math.max(clock, SystemClock.uptimeMillis()) + Duration.ofMinutes(11).toMillis();
		SystemClock.setCurrentTimeMillis(clock);
	}

	/** Serves these tag / excluded rows (under their header rows) for the game with versions newer than any served before. */
	public static void publish(String tags, String excluded) throws IOException {
		StubServer server = StubServer.get();
		version++;
		// Both fields get the same new number, e.g. "101,101" on the first publish.
		server.put("script/" + GAME + "/version_tag", version + "," + version);
		server.put("script/" + GAME + "/tag.tab", "key\tvalue\n" + tags);
		server.put("script/" + GAME + "/excluded.tab", "region\tflag\n" + excluded);
	}

	private boolean on(String key) {
		return UnitedPay_lite.serviceTagEnabled(context, GAME, key);
	}

	@Before
	public void setUp() throws IOException {
		server = StubServer.get();
		context = RuntimeEnvironment.getApplication();
		expireCaches();
	}

	/** B2: a key set to Y is on, set to any other value on too, absent off. */
	@Test
	public void tagValues() throws IOException {
		publish("gg10k\tY\ngg2k\tN\n", "");
		assertTrue(on("gg10k"));
		assertTrue(on("gg2k"));
		assertFalse(on("gg9k"));
	}

	/** A Y key is off where the caller's address (127.0.0.1: 广东省深圳市 电信) holds a region flagged I, or is unknown. */
	@Test
	public void excludedRegions() throws IOException {
		// 深圳 matches the caller's address but is flagged X, not I, so the key stays on.
		publish("gg10k\tY\n", "北京\tI\n深圳\tX\n");
		assertTrue(on("gg10k"));
		expireCaches();
		publish("gg10k\tY\ngg2k\tN\n", "北京\tI\n广东\tI\n");
		assertFalse(on("gg10k"));
		assertTrue(on("gg2k"));
		expireCaches();
		publish("gg10k\tY\n", "北京\tI\n");
		// An empty address table leaves the caller's region unknown. The entry is restored in
		// finally because the server outlives the test.
		server.put("helper/addresses.tab", "");
		try {
			assertFalse(on("gg10k"));
		} finally {
			server.put("helper/addresses.tab", null);
		}
	}

	/** Answers are kept for a minute; then a newer version reloads the tables, the same version keeps them. */
	@Test
	public void newerVersionsReloaded() throws IOException {
		publish("gg10k\tY\n", "");
		assertTrue(on("gg10k"));
		// A newer version with no keys, which goes unseen until the minute passes.
		publish("", "");
		assertTrue(on("gg10k")); // within the minute
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		assertFalse(on("gg10k"));
		// The table changes under the same version, so it is not reloaded.
		server.put("script/" + GAME + "/tag.tab", "key\tvalue\ngg10k\tY\n"); // same version
		ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
		assertFalse(on("gg10k"));
	}

	/** No version_tag, or a newer version whose tables can't be had: off, even for a key the last tables had on. */
	@Test
	public void failedDownloadIsOff() throws IOException {
		publish("gg10k\tY\n", "");
		assertTrue(on("gg10k"));
		expireCaches();
		// nosuchgame has no version_tag.
		assertFalse(UnitedPay_lite.serviceTagEnabled(context, "nosuchgame", "gg10k"));
		version++;
		// A newer version_tag with no tables behind it.
		server.put("script/nosuchgame/version_tag", version + "," + version);
		try {
			assertFalse(UnitedPay_lite.serviceTagEnabled(context, "nosuchgame", "gg10k"));
		} finally {
			server.put("script/nosuchgame/version_tag", null);
		}
	}
}
