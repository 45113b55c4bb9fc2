package com.ij.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.qq.e.stub.AdInventory;

import org.junit.Test;

/** A12: reward video through ADShow.addRewardVideo. */
public class ADRewardTest extends AdJobBase {

	/** loadAd(true): loaded, shown at once, then onReward and onClose after the video; a shown ad can't be shown again. */
	@Test
	public void rewardVideoAutoShowRewardsAndCloses() {
		AdInventory.Ad ad = AdInventory.add(2, "v", "d", "", "", null, 3000);
		ADShow.ADReward reward = ADShow.getInstance().addRewardVideo(activity, rec);
		// There is no expiry before anything is loaded.
		assertNull(reward.getExpireTimestamp());
		// loadAd(true) shows the ad as soon as it loads, so it is exposed once.
		reward.loadAd(true);
		idle();
		assertEquals(1, ad.exposures);
		// Already shown, so it cannot be shown again.
		assertFalse(reward.showAd());
		idle(3000);
		assertEquals("[success, reward, close]", rec.toString());
		long expires = reward.getExpireTimestamp().getTime() - System.currentTimeMillis();
		assertTrue(expires > 29 * 60000 && expires <= 30 * 60000);
	}

	/** loadAd(false) only loads; showAd() shows a loaded ad once, and not after it expired (30 min), when loadAd() reloads. */
	@Test
	public void showAdOnlyWhenLoadedNotShownNotExpired() {
		AdInventory.Ad ad = AdInventory.add(2, "v", "d", "", "", null, 1000);
		ADShow.ADReward reward = ADShow.getInstance().addRewardVideo(activity, rec);
		// Nothing is loaded yet.
		assertFalse(reward.showAd());
		reward.loadAd(false);
		idle();
		// loadAd(false) loads without showing: no exposure.
		assertEquals(0, ad.exposures);
		assertTrue(reward.showAd());
		idle(1000);
		assertFalse(reward.showAd());
		assertEquals("[success, reward, close]", rec.toString());

		reward.loadAd();
		// Waiting the full 30 min lets the loaded ad expire, so showAd() refuses it.
		idle(30 * 60000);
		assertFalse(reward.showAd());
		reward.loadAd();
		idle();
		assertTrue(reward.showAd());
		// Each reload reports success. The expired ad never played, so it adds no reward or close.
		assertEquals("[success, reward, close, success, success]", rec.toString());
	}

	/** No RewardPosID → onError at once and 4001 on load; no video ad → 5004. */
	@Test
	public void rewardErrors() throws Exception {
		// With FXBZ2019's positions but only an image ad, the reward load ends in 5004.
		AdInventory.add(1, "image only", "d", "", "", null, 0);
		ADShow.getInstance().addRewardVideo(activity, rec).loadAd(true);
		idle();
		// Without RewardPosID, addRewardVideo reports -1 at once and loadAd then reports 4001.
		medium(0);
		AdInventory.add(2, "v", "d", "", "", null, 1000);
		ADShow.getInstance().addRewardVideo(activity, rec).loadAd(true);
		idle();
		assertEquals("[error 5004, error -1, error 4001]", rec.toString());
	}
}
