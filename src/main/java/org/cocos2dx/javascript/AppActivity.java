/*
 * Hosts the game and forwards its lifecycle to one KongZhiFangAn instance, each time after the
 * superclass call. That instance is initialised with this activity on create, then told of resume,
 * pause, destroy and configuration changes. Resume and pause are also passed to TalkingDataGA,
 * after KongZhiFangAn.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.tendcloud.tenddata.TalkingDataGA;

/** The game's activity (the Cocos2d-x engine itself is not part of this project). */
public class AppActivity extends Activity {
	private final KongZhiFangAn kongZhiFangAn = new KongZhiFangAn();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kongZhiFangAn.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		kongZhiFangAn.onResume();
		TalkingDataGA.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		kongZhiFangAn.onPause();
		TalkingDataGA.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		kongZhiFangAn.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		kongZhiFangAn.onConfigurationChanged(newConfig);
	}
}
