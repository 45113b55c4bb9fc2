// Stands in for TalkingData's SDK internal com.tendcloud.tenddata.game.MessageController: the handler on
// TalkingDataGA.controllerThread (100 init, 1 resume, 2 pause, 5 custom event).
package com.tendcloud.tenddata.game;

import android.os.Handler;
import android.os.Message;

import com.tendcloud.tenddata.TalkingDataGA;

public class MessageController {

    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(TalkingDataGA.controllerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case 100:
                            SdkLog.debug("MessageController# init " + SdkConfig.appId + " " + SdkConfig.channelId);
                            break;
                        case 1:
                            SessionController.onResume();
                            break;
                        case 2:
                            SessionController.onPause();
                            break;
                        case 5:
                            EventDispatcher.dispatch(msg.obj);
                            break;
                    }
                }
            };
        }
        return handler;
    }
}
