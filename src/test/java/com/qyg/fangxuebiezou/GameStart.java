/*
 * Runs the app's launcher under Robolectric as a manual walkthrough, asserting nothing. It seeds
 * the inventory with an image ad, a three-image ad and a 15 s video ad, then grants the
 * permissions the launcher asks for. It then steps time until the launcher starts its next
 * activity, printing the view tree each second. If it starts the game, that activity is built from
 * the intent and printed too.
 */
package com.qyg.fangxuebiezou;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.stub.AdInventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

import stubserver.StubServer;

/**
 * Starts the game as a user would (a run, not a test; see README):
 * mvn -q test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		System.out.println("stub server at " + StubServer.get().baseUrl());
		AdInventory.clear();
		AdInventory.add(1, "放学别走 新版本", "今晚放学别走，一起闯关", "", "", null, 0);
		AdInventory.add(3, "三图广告", "三张图的广告", "", "", Arrays.asList("", "", ""), 0);
		AdInventory.add(2, "视频广告", "十五秒的视频广告", "", "", null, 15000);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);

		Activity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		print("launched", launcher);
		Intent next = null;
		// At most 20 s: each second is five 200 ms looper steps, and the short real sleeps let
		// background network threads progress.
		for (int second = 1; second <= 20 && next == null; second++) {
			for (int i = 0; i < 5 && next == null; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				Thread.sleep(20);
				next = shadowOf(launcher).getNextStartedActivity();
			}
			if (next == null) {
				print("after " + second + " s", launcher);
			}
		}
		// next stays null if the launcher never started anything within the 20 s.
		System.out.println("launcher finishing: " + launcher.isFinishing() + ", next: " + (next == null ? null : next.getComponent().getClassName()));
		if (next != null) {
			Activity game = Robolectric.buildActivity(org.cocos2dx.javascript.AppActivity.class, next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			print("game", game);
		}
	}

	private static void print(String step, Activity activity) {
		System.out.println("== " + step + ": " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
	}

	/**
	 * Prints the view tree depth first, two more spaces per level, with id names, hidden state and
	 * TextView text.
	 */
	private static void print(View view, String indent) {
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				// getResourceEntryName throws for ids that have no resource entry, such as
				// generated ones, so the raw number is printed instead.
				line.append(" #").append(view.getId());
			}
		}
		line.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		if (view instanceof TextView) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
