/*
 * Configures the inherited splash screen with a white background, no logo or splash drawable, and
 * the logo hidden. gotoActivity opens AppActivity whether or not an error occurred, then finishes
 * itself so Back does not return to the splash.
 */
package com.qyg.fangxuebiezou;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.ij.gdt.splash.SplashActivity;

import org.cocos2dx.javascript.AppActivity;

/** The game's launcher: the ad library's splash screen, then the game. */
public class LaunchActivity extends SplashActivity {

	@Override
	protected int getBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	protected Drawable getLogoDrawable() {
		return null;
	}

	@Override
	protected Drawable getSplashDrawable() {
		return null;
	}

	@Override
	protected void gotoActivity(boolean isError) {
		startActivity(new Intent(this, AppActivity.class));
		finish();
	}

	@Override
	protected boolean showLogo() {
		return false;
	}
}
