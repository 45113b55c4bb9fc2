// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.LifecycleCallbacks: resumed and paused
// activities send TalkingDataGA's resume and pause messages.
package com.tendcloud.tenddata.game;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.tendcloud.tenddata.TalkingDataGA;

public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public LifecycleCallbacks() {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        TalkingDataGA.lifecycleResumeFlag = true;
        TalkingDataGA.sendResumeMessage(activity, activity.getLocalClassName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TalkingDataGA.sendPauseMessage(activity, activity.getLocalClassName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
