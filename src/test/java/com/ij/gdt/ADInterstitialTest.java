package com.ij.gdt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.ij.gdt.view.AdNative1Image2Text;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.stub.AdInventory;

import org.junit.Test;

/** A3: interstitials through ADShow.addInterstitial: native custom → native express → InterstitialAD. */
public class ADInterstitialTest extends AdJobBase {

	/** With InterteristalNativePosID: a native custom ad (pattern 4) shown at once; its close button → onClose. */
	@Test
	public void nativeCustomInterstitialShowsAndCloses() {
		// Pattern 4 renders as AdNative1Image2Text. The native custom step shows it without
		// show().
		AdInventory.Ad ad = AdInventory.add(4, "t", "d", "", "", null, 0);
		ADShow.getInstance().addInterstitial(activity, true, rec);
		idle(100);
		AdNative1Image2Text view = find(decor(), AdNative1Image2Text.class, null);
		assertEquals(View.VISIBLE, ((View) view.getParent()).getVisibility());
		assertEquals(1, ad.exposures);
		view.buttonView.performClick();
		assertEquals("[success, close]", rec.toString());
		assertNull(find(decor(), AdNative1Image2Text.class, null));
	}

	/** The native custom step loads InterteristalNativePosID: it shows with no NativePosID configured. */
	@Test
	public void nativeCustomInterstitialUsesItsOwnPosition() throws Exception {
		AdInventory.add(4, "t", "d", "", "", null, 0);
		// This medium configures no NativePosID, yet the native custom step still finds its ad.
		medium(12);
		ADShow.getInstance().addInterstitial(activity, true, rec);
		idle(100);
		assertEquals("[success]", rec.toString());
		assertEquals(View.VISIBLE, ((View) find(decor(), AdNative1Image2Text.class, null).getParent()).getVisibility());
	}

	/** Without a native position: native express, shown by show(); without either: InterstitialAD; closeAd. */
	@Test
	public void expressThenInterstitialAD() throws Exception {
		AdInventory.add(1, "t", "d", "", "", null, 0);
		// Without a native custom position the chain falls to native express, which stays hidden
		// until show().
		medium(11, 1);
		ADShow.ADInterstitial inter = ADShow.getInstance().addInterstitial(activity, false, rec);
		idle(100);
		View express = find(decor(), NativeExpressADView.class, null);
		View container = (View) express.getParent();
		assertEquals(View.GONE, container.getVisibility());
		inter.show();
		assertEquals(View.VISIBLE, container.getVisibility());
		click(express, "close");
		assertEquals("[success, close]", rec.toString());
		assertNull(container.getParent());

		// Only the InterstitialAD step remains, and nothing is on screen before
		// showAsPopupWindow().
		medium(1);
		rec.calls.clear();
		inter = ADShow.getInstance().addInterstitial(activity, false, rec);
		idle(100);
		assertNull(decor().findViewWithTag("close"));
		inter.showAsPopupWindow();
		idle();
		click(decor(), "close");
		assertEquals("[success, close]", rec.toString());
		assertNull(decor().findViewWithTag("close"));

		// The same handle loads and shows again. closeAd hides the ad but reports no onClose, so
		// only the new success is added.
		inter.loadAd();
		idle(100);
		inter.show();
		idle();
		inter.closeAd();
		idle();
		assertNull(decor().findViewWithTag("close"));
		assertEquals("[success, close, success]", rec.toString());
	}

	/** No ad anywhere: the whole chain is tried, one onError at its end; a disabled medium (no interstitial position) → 4001. */
	@Test
	public void interstitialErrors() throws Exception {
		ADShow.getInstance().addInterstitial(activity, true, rec);
		idle(1000);
		// The whole chain yields one 5004, not one per step.
		assertEquals("[error 5004]", rec.toString());

		init("FXBZOFF");
		AdInventory.add(1, "t", "d", "", "", null, 0);
		ADShow.getInstance().addInterstitial(activity, true, rec);
		idle(100);
		// rec is not cleared here, so the earlier 5004 stays first.
		assertEquals("[error 5004, error 4001]", rec.toString());
	}
}
