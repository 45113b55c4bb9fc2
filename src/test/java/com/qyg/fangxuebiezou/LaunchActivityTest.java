/*
 * Runs the app's launcher under Robolectric with one ad stocked and permissions granted, pumps the
 * main looper until the launcher starts another activity, then builds that activity from the same
 * intent and checks a value it leaves in the default shared preferences.
 */
package com.qyg.fangxuebiezou;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.qq.e.stub.AdInventory;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

	/** B1: the launcher's splash leads into AppActivity, with the medium's position ids fetched and stored. */
	@Test
	public void launcherShowsSplashThenOpensTheGame() throws Exception {
		StubServer.get();
		// The inventory is static, so it is emptied before the single ad is added; otherwise ads
		// from earlier tests would remain.
		AdInventory.clear();
		AdInventory.add(1, "title", "desc", "", "", null, 0);
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

		LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 100 && next == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(20);
			next = shadowOf(launcher).getNextStartedActivity();
		}
		assertEquals(AppActivity.class.getName(), next.getComponent().getClassName());

		Robolectric.buildActivity(AppActivity.class, next).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("pos-banner", PreferenceManager.getDefaultSharedPreferences(app).getString("BannerPosID", ""));
	}
}
