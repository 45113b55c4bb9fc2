/*
 * Drives ADShow's banner paths and checks the recorded listener calls, ad exposures and view state
 * after simulated time passes. Each test takes a banner handle from the ADShow singleton and
 * adjusts it. It then advances the clock with idle and inspects the views found in the container
 * or window. The recorder keeps every call within a test, so each expected string lists all events
 * so far, in order.
 */
package com.ij.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ij.gdt.view.AdNativeBanner;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.stub.AdInventory;
import com.qyg.fangxuebiezou.R;

import org.junit.Test;

/** A2: banners through ADShow.addBanner. */
public class ADBannerTest extends AdJobBase {

	/** With BannerNativePosID: an AdNativeBanner with title and desc, reloaded every refreshSeconds, closed by its button. */
	@Test
	public void nativeBannerShowsReloadsAndCloses() {
		// The inventory entry is kept so that its exposure counter can be read after each reload.
		AdInventory.Ad ad = AdInventory.add(1, "title", "desc", "", "", null, 0);
		FrameLayout container = content();
		ADShow.ADBanner banner = ADShow.getInstance().addBanner(activity, container, true, rec);
		banner.setShowClose(true);
		// With a 10 second refresh, the idle(10000) below allows exactly one reload: two exposures
		// and two successes.
		banner.setRefresh(10);
		idle();
		AdNativeBanner view = find(container, AdNativeBanner.class, null);
		assertEquals("title", ((TextView) view.findViewById(R.id.n1_t2_title)).getText().toString());
		assertEquals("desc", ((TextView) view.findViewById(R.id.n1_t2_desc)).getText().toString());
		assertEquals(View.VISIBLE, view.buttonView.getVisibility());
		idle(10000);
		assertEquals(2, ad.exposures);
		assertEquals("[success, success]", rec.toString());

		find(container, AdNativeBanner.class, null).buttonView.performClick();
		// Thirty more seconds pass after the close with no further success, and exposures stay at
		// 2, so no refresh runs once the banner is closed.
		idle(30000);
		assertEquals("[success, success, close]", rec.toString());
		assertEquals(0, container.getChildCount());
		assertEquals(2, ad.exposures);
	}

	/** Without BannerNativePosID: the SDK's BannerView at a BannerPosition; setVisible, close, removeBanner. */
	@Test
	public void sdkBannerAtPosition() throws Exception {
		medium(0);
		AdInventory.add(4, "sdk", "d", "", "", null, 0);
		ADShow.ADBanner banner = ADShow.getInstance().addBanner(activity, BannerPosition.BOTTOM, 10, false, rec);
		BannerView view = find(decor(), BannerView.class, null);
		View container = (View) view.getParent();
		// The success is recorded only once 100 ms have passed, not during addBanner.
		idle(100);
		assertEquals("[success]", rec.toString());
		// After a successful load the container stays GONE until setVisible(true) is called.
		assertEquals(View.GONE, container.getVisibility());
		banner.setVisible(true);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals("sdk", find(view, TextView.class, null).getText().toString());

		banner.setShowClose(true);
		click(view, "close");
		assertEquals("[success, close]", rec.toString());
		banner.removeBanner();
		assertNull(container.getParent());
	}

	/** An unknown view id throws after onError; no ad or no position id → onError; the native banner retries after 3 s. */
	@Test
	public void bannerErrors() throws Exception {
		// 12345 names no view in the activity, so onError(-1) is recorded before the exception
		// escapes addBanner.
		assertThrows(Exception.class, () -> ADShow.getInstance().addBanner(activity, 12345, true, rec));
		assertEquals("[error -1]", rec.toString());

		ADShow.getInstance().addBanner(activity, content(), true, rec);
		idle();
		// The extra 3 seconds let the native banner retry after its first 5004 and fail again,
		// which gives the second 5004.
		idle(3000);
		assertEquals("[error -1, error 5004, error 5004]", rec.toString());

		// On the disabled medium the position ids are empty, so the SDK reports 4001 even though
		// the inventory holds an ad.
		init("FXBZOFF");
		rec.calls.clear();
		AdInventory.add(1, "t", "d", "", "", null, 0);
		ADShow.getInstance().addBanner(activity, content(), true, rec);
		idle(100);
		assertEquals("[error 4001]", rec.toString());
	}
}
