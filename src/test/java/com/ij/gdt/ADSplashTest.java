package com.ij.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ij.gdt.view.AdNativeSplash;
import com.qq.e.stub.AdInventory;
import com.qyg.fangxuebiezou.LaunchActivity;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;

/** A4: splash through ADShow.addSplash (native, then the SDK's SplashAD) and the game's launcher. */
public class ADSplashTest extends AdJobBase {

	/** With SplashNativePosID: an AdNativeSplash; the skip view counts down from 5, then onDismissed. */
	@Test
	public void nativeSplashCountsDownThenDismisses() {
		AdInventory.Ad ad = AdInventory.add(1, "t", "d", "", "", null, 0);
		FrameLayout container = content();
		TextView skip = new TextView(activity);
		skip.setText("跳过");
		// The skip view gets the countdown appended to its own text.
		ADShow.getInstance().addSplash(activity, container, skip, 0, rec);
		idle();
		assertTrue(container.getChildAt(0) instanceof AdNativeSplash);
		assertEquals("跳过 5", skip.getText().toString());
		assertEquals(1, ad.exposures);
		// 2 s into the countdown it shows 4.
		idle(2000);
		assertEquals("跳过 4", skip.getText().toString());
		idle(3000);
		// By 5 s only onSuccess has been reported.
		assertEquals("[success]", rec.toString());
		idle(1000);
		// onDismissed comes by 6 s, once the countdown has run out.
		assertEquals("[success, dismissed]", rec.toString());
	}

	/** A skip within the countdown dismisses once: the countdown does not dismiss again when it runs out. */
	@Test
	public void skipBeforeTheCountdownEndsDismissesOnce() {
		AdInventory.add(1, "t", "d", "", "", null, 0);
		TextView skip = new TextView(activity);
		ADShow.getInstance().addSplash(activity, content(), skip, 0, rec);
		idle(500);
		skip.performClick();
		// This waits past the countdown's end to show that no second dismissal follows.
		idle(6000);
		assertEquals("[success, dismissed]", rec.toString());
	}

	/** No non-video ad among the 3 native ads → SplashAD (the 4th ad): ticks each second, then onDismissed. */
	@Test
	public void fallsBackToSplashAD() {
		// Three video ads take all three native slots, leaving no non-video ad for the native
		// splash.
		for (int i = 0; i < 3; i++) {
			AdInventory.add(2, "video", "d", "", "", null, 1000);
		}
		// The fourth ad goes to SplashAD.
		AdInventory.add(4, "sdk", "d", "", "", null, 0);
		FrameLayout container = content();
		ADShow.getInstance().addSplash(activity, container, new TextView(activity), 0, rec);
		idle();
		// SplashAD's view shows the ad's title.
		assertEquals("sdk", ((TextView) container.getChildAt(0)).getText().toString());
		idle(5000);
		// One tick per second from 5000 down to 1000 ms, then onDismissed.
		assertEquals("[success, tick 5000, tick 4000, tick 3000, tick 2000, tick 1000, dismissed]", rec.toString());
	}

	/** Nothing at all: onError (no ad 5004; no splash position 4001). */
	@Test
	public void splashErrors() throws Exception {
		// FXBZ2019's positions with an empty inventory give 5004. A null skip view is accepted.
		ADShow.getInstance().addSplash(activity, content(), null, 0, rec);
		idle();
		// With no splash position, 4001 comes even though an ad exists.
		medium(0);
		AdInventory.add(4, "sdk", "d", "", "", null, 0);
		ADShow.getInstance().addSplash(activity, content(), null, 0, rec);
		idle();
		assertEquals("[error 5004, error 4001]", rec.toString());
	}

	/** The game's launcher shows 点击跳过 N on its skip view; a click skips into the game (an error goes there too). */
	@Test
	public void launcherSkipTextAndSkip() {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		AdInventory.add(1, "t", "d", "", "", null, 0);
		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		idle(500);
		// Matched by the start of its text, since the countdown follows.
		TextView skip = find(launcher.getWindow().getDecorView(), TextView.class, "点击跳过");
		assertEquals(View.VISIBLE, skip.getVisibility());
		assertEquals("点击跳过 5", skip.getText().toString());
		skip.performClick();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());

		// With no ads the splash errors, and the launcher still goes on to the game.
		AdInventory.clear();
		launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		idle(500);
		assertEquals(AppActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
	}
}
