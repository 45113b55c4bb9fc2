package org.cocos2dx.javascript;

import static dalbeto.UnitedPay_liteTest.expireCaches;
import static dalbeto.UnitedPay_liteTest.publish;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ij.gdt.view.AdNativeBanner;
import com.qq.e.stub.AdInventory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KongZhiFangAnTest {
	private final KongZhiFangAn plan = new KongZhiFangAn();
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ViewGroup content;

	@Before
	public void setUp() throws Exception {
		StubServer.get();
		AdInventory.clear();
		AdInventory.add(1, "放学别走", "一起闯关", "", "", null, 0);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		content = activity.findViewById(android.R.id.content);
		plan.init(activity);
		// Runs what init posted before the test starts.
		shadowOf(Looper.getMainLooper()).idle();
		// Keeps answers cached in earlier tests from being used here.
		expireCaches();
	}

	/** Lets the main looper and the plan's thread run until done (at most 200 rounds). */
	private static void runUntil(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 100 ms looper time (20 s in all), with a 10 ms real sleep so the
		// plan's thread can run.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	private static boolean succeeded(int adId) {
		// Indexed by id - 1. A value of 1 means the ad was shown.
		return KongZhiFangAn.Ad_show_result[adId - 1] == 1;
	}

	/** The ids of the SDKs the plan's thread has tried so far, from what it prints. */
	private List<String> tried() {
		List<String> ids = new ArrayList<>();
		Matcher m = Pattern.compile("sdk_ID------(\\d+)").matcher(out.toString());
		while (m.find()) {
			ids.add(m.group(1));
		}
		return ids;
	}

	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private boolean shows(String text) {
		ArrayList<View> views = new ArrayList<>();
		content.findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		return !views.isEmpty();
	}

	/** B3: gg10k on shows the banner at the bottom; gg{2-6}k on shows the ad point; on for other ids shows nothing. */
	@Test
	public void remoteOnShowsBannerOrAdPoint() throws Exception {
		publish("gg10k\tY\ngg3k\tY\ngg7k\tY\n", "");
		// Key gg7k is on, so the call returns true, but id 7 shows nothing. The child count below
		// stays 1.
		assertTrue(plan.getAdFlagByUnitedPay(7));
		assertTrue(plan.getAdFlagByUnitedPay(10));
		runUntil(() -> find(content, AdNativeBanner.class) != null);
		View banner = find(content, AdNativeBanner.class);
		// The banner's container sits at the bottom centre of the content.
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams()).gravity);
		assertEquals(1, content.getChildCount());
		assertTrue(plan.getAdFlagByUnitedPay(3));
		runUntil(() -> succeeded(3));
		assertTrue(succeeded(3));
		// The ad point adds a second child beside the banner.
		assertEquals(2, content.getChildCount());
	}

	/** gg{id}g on: false, nothing shown; neither key: the default flag, showing the ad point when on. */
	@Test
	public void remoteOffAndDefaults() throws Exception {
		publish("gg4g\tY\n", "");
		assertFalse(plan.getAdFlagByUnitedPay(4));
		// Index 4 is id 5, which has neither key. It is restored in finally because the array is
		// static.
		KongZhiFangAn.ad_flag_default[4] = false;
		try {
			assertFalse(plan.getAdFlagByUnitedPay(5));
		} finally {
			KongZhiFangAn.ad_flag_default[4] = true;
		}
		// A second of looper time, so anything the calls above posted would have been added by
		// now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, content.getChildCount());
		// Id 3 has neither key here, so the default flag (on) shows the ad point with the
		// inventory title.
		assertTrue(plan.getAdFlagByUnitedPay(3));
		runUntil(() -> succeeded(3));
		assertTrue(shows("放学别走"));
	}

	/** B4: the plan's SDK order starts with 6 (GDT); no answer within 1.5 s moves on to 1, whose success stops the order. */
	@Test
	public void unansweredMovesOnAndSuccessStops() throws Exception {
		PrintStream stdout = System.out;
		// The tried ids are read from stdout. The old stream is restored in finally.
		System.setOut(new PrintStream(out, true));
		try {
			plan.ShowAdvertisement(1);
			// Waits up to 60 × 50 ms = 3 s of real time for the second try, since 6 is given 1.5
			// s.
			for (int i = 0; i < 60 && tried().size() < 2; i++) {
				Thread.sleep(50);
			}
			runUntil(() -> succeeded(1));
			// An extra 300 ms so that a third try, if any, would be printed before the check.
			Thread.sleep(300);
		} finally {
			System.setOut(stdout);
		}
		assertTrue(succeeded(1));
		assertEquals(Arrays.asList("6", "1"), tried());
	}

	/** Failures move on at once (not after the two 1.5 s waits of 6 and 1) through the whole order: 6 and 1 (GDT without ads), then 0 and 0. */
	@Test
	public void failuresMoveOnThroughTheOrder() throws Exception {
		// An empty inventory makes GDT fail at once.
		AdInventory.clear();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		Instant start = Instant.now();
		try {
			plan.ShowAdvertisement(2);
			runUntil(() -> tried().size() == 4);
		} finally {
			System.setOut(stdout);
		}
		// Two 1.5 s waits alone would take the run to 3 s.
		assertTrue(Duration.between(start, Instant.now()).toMillis() < 3000);
		assertEquals(Arrays.asList("6", "1", "0", "0"), tried());
		// Index 1 is id 2. A value of 0 means it was not shown.
		assertEquals(0, KongZhiFangAn.Ad_show_result[1]);
	}
}
