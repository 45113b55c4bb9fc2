package com.ij.gdt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.stub.AdInventory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Shared setup of the ad job tests: empty inventory, FXBZ2019's position ids, a plain activity, a recording listener. */
@RunWith(RobolectricTestRunner.class)
public abstract class AdJobBase {
	protected Activity activity;
	/**
	 * JUnit makes a new instance per test, so each test starts with an empty recording.
	 */
	protected final Rec rec = new Rec();

	@Before
	public void setUpJob() throws Exception {
		// The stub server must be up before init fetches the medium from it.
		StubServer.get();
		// The inventory is static and would otherwise keep ads from earlier tests.
		AdInventory.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		init("FXBZ2019");
	}

	/** ADShow keeps static position ids: every test sets them through ADShow.init with the stub server's medium. */
	protected void init(String medium) {
		ADShow.init(medium, activity);
		idle();
	}

	/** A medium served by the stub server with only these position types loaded (the others IsLoad 0). */
	protected void medium(int... types) throws Exception {
		StringBuilder p = new StringBuilder();
		// Positions for types 0 to 12. For example, medium(4) loads
		// {"PositionType":4,"IsLoad":1,"PositionCode":"p4","Id":"94"} and gives the other twelve
		// IsLoad 0.
		for (int t = 0; t <= 12; t++) {
			int load = 0;
			for (int x : types) {
				load = x == t ? 1 : load;
			}
			// A comma goes before every entry but the first.
			p.append(t == 0 ? "" : ",").append("{\"PositionType\":").append(t).append(",\"IsLoad\":").append(load)
					.append(",\"PositionCode\":\"p").append(t).append("\",\"Id\":\"9").append(t).append("\"}");
		}
		// Every call replaces PART, so only the latest types count.
		StubServer.get().put("api/medium/PART.json", "{\"Enabled\":true,\"AppID\":\"1108000009\",\"Positions\":[" + p + "]}");
		init("PART");
	}

	/**
	 * Runs what is due now without moving the clock.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Moves the looper's clock forward, running the delayed tasks that fall due.
	 */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** A new container set as the activity's content (views post their delayed loads only when attached). */
	protected FrameLayout content() {
		FrameLayout container = new FrameLayout(activity);
		activity.setContentView(container);
		return container;
	}

	protected View decor() {
		return activity.getWindow().getDecorView();
	}

	/** The first view of the type under root (a TextView also starting with text, when given), or null. */
	protected static <T extends View> T find(View root, Class<T> type, String text) {
		// When text is given, T must be a TextView type, or the cast fails.
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text))) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected static void click(View root, String tag) {
		// Clicks may post work, so the looper is run after the click.
		root.findViewWithTag(tag).performClick();
		idle();
	}

	/** Records the calls of every ad listener as "success", "error 5004", "close", "reward", "dismissed", "tick 5000". */
	protected static class Rec implements ADListener, ADSplashListener, ADRewardListener {
		final List<String> calls = new ArrayList<>();

		public void onSuccess() {
			calls.add("success");
		}

		public void onError(AdError e) {
			calls.add("error " + e.getErrorCode());
		}

		public void onClose() {
			calls.add("close");
		}

		public void onReward() {
			calls.add("reward");
		}

		public void onDismissed() {
			calls.add("dismissed");
		}

		public void onClicked() {
			calls.add("clicked");
		}

		public void onTick(long millis) {
			calls.add("tick " + millis);
		}

		@Override
		public String toString() {
			return calls.toString();
		}
	}
}
