/*
 * Checks ADShow.adPreVideo's reward object on both of its paths. With FXBZ2019's reward position
 * it plays the SDK's reward video. With a medium from medium(4) it starts AdVideoActivity, whose
 * paster view counts down, toggles the volume and shows its close button only after the video
 * ends. The last two tests cover the retry path: retries 20 s apart, then the native fallback or
 * an error. Each test fills AdInventory, calls loadAd, advances the main looper with idle, then
 * compares the calls the Rec listener recorded.
 */
package com.ij.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ij.gdt.view.AdNative2I2T;
import com.ij.gdt.view.AdVideoActivity;
import com.qq.e.stub.AdInventory;
import com.qyg.fangxuebiezou.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A13: native reward video through ADShow.adPreVideo and AdVideoActivity. */
public class ADRewardNativeTest extends AdJobBase {

	/** With RewardPosID: the SDK's reward video, as A12. */
	@Test
	public void rewardPositionPlaysRewardVideo() {
		// A type 2 ad with a 2000 ms video, so the reward arrives once idle(2000) has run the
		// video to its end.
		AdInventory.add(2, "v", "d", "", "", null, 2000);
		ADShow.ADRewardNative reward = ADShow.getInstance().adPreVideo(activity, rec);
		reward.loadAd();
		idle();
		assertTrue(reward.showAd());
		// The ad was already shown, so a second showAd is refused and adds no listener call.
		assertFalse(reward.showAd());
		idle(2000);
		assertEquals("[success, reward, close]", rec.toString());
	}

	/** Without RewardPosID: a native media ad, played by AdVideoActivity with countdown and volume toggle. */
	@Test
	public void nativeMediaPlaysInAdVideoActivity() throws Exception {
		// Only position type 4 is loaded, the case the method's doc calls "without RewardPosID".
		medium(4);
		AdInventory.add(2, "v", "d", "", "", null, 3000);
		ADShow.ADRewardNative reward = ADShow.getInstance().adPreVideo(activity, rec);
		reward.loadAd();
		idle();
		long expires = reward.getExpireTimestamp().getTime() - System.currentTimeMillis();
		// The expiry is about 30 minutes after the load; the lower bound of 29 minutes leaves
		// slack for time spent between the load and this check.
		assertTrue(expires > 29 * 60000 && expires <= 30 * 60000);
		assertTrue(reward.showAd());
		// showAd starts an activity instead of showing in place, so its intent is taken from the
		// shadow and used to build AdVideoActivity.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AdVideoActivity video = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
		idle(500);
		AdNative2I2T paster = find(video.getWindow().getDecorView(), AdNative2I2T.class, null);
		// 500 ms into a 3000 ms video, 2 or 3 seconds remain depending on rounding, hence [23].
		assertTrue(paster.mTextCountDown.getText().toString().matches("倒计时:[23] "));
		assertEquals(View.GONE, paster.buttonView.getVisibility());

		// The volume control is the fourth child of the paster's parent: child 0 is the label text
		// and child 1 carries the icon.
		ViewGroup volume = (ViewGroup) ((ViewGroup) paster.getParent()).getChildAt(3);
		assertEquals(R.drawable.gdt_ic_volume_off, shadowOf(volume.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals("关", ((TextView) volume.getChildAt(0)).getText().toString());
		volume.getChildAt(0).performClick();
		assertEquals(R.drawable.gdt_ic_volume_on, shadowOf(volume.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals("开", ((TextView) volume.getChildAt(0)).getText().toString());

		// 500 + 2600 = 3100 ms passes the 3000 ms video, so the reward arrives, but close waits
		// for a click on the now visible button.
		idle(2600);
		assertEquals("[success, reward]", rec.toString());
		assertEquals(View.VISIBLE, paster.buttonView.getVisibility());
		paster.buttonView.performClick();
		assertEquals("[success, reward, close]", rec.toString());
		assertTrue(video.isFinishing());
	}

	/** A native ad AdVideoActivity has no view for (one image, two texts): onClose, and the activity closes. */
	@Test
	public void adVideoActivityClosesOnAnAdItCannotShow() throws Exception {
		medium(4);
		AdInventory.add(4, "t", "d", "", "", null, 0);
		ADShow.ADRewardNative reward = ADShow.getInstance().adPreVideo(activity, rec);
		reward.loadAd();
		idle();
		assertTrue(reward.showAd());
		Intent intent = shadowOf(activity).getNextStartedActivity();
		AdVideoActivity video = Robolectric.buildActivity(AdVideoActivity.class, intent).setup().get();
		// The load still reports success; the activity then closes on setup with no reward.
		assertEquals("[success, close]", rec.toString());
		assertTrue(video.isFinishing());
	}

	/** RewardPosID without a video ad: 2 retries 20 s apart, then native media ads of NativeVideoPosID. */
	@Test
	public void retriesThenFallsBackToNativeMedia() {
		AdInventory.add(1, "image", "d", "", "", null, 0);
		ADShow.getInstance().adPreVideo(activity, rec).loadAd();
		// At 39 s the retries are still pending and nothing is reported; the fallback load lands
		// in the next second, at 40 s.
		idle(39000);
		assertEquals("[]", rec.toString());
		idle(1000);
		assertEquals("[success]", rec.toString());
	}

	/** After the retries: onError (no ad 5004 without NativeVideoPosID; no position at all 4001). */
	@Test
	public void rewardNativeErrors() throws Exception {
		// Only type 8 is loaded and the inventory is empty, so after its retries this job reports
		// 5004.
		medium(8);
		ADShow.getInstance().adPreVideo(activity, rec).loadAd();
		idle(40000);
		// Position ids are static, so the second medium is set only once the first job has
		// finished its retries.
		medium(0);
		ADShow.getInstance().adPreVideo(activity, rec).loadAd();
		idle(39000);
		assertEquals("[error 5004]", rec.toString());
		idle(1000);
		// Each job reports 40 s after its own load; the second job was loaded 40 s later, so its
		// 4001 lands one second after the 39 s check.
		assertEquals("[error 5004, error 4001]", rec.toString());
	}
}
