package com.fensatec.libWordMiniGame;

import com.fensatec.FNContext;

import java.util.TimerTask;

/**
 * Runs its handler on the UI thread when the timer fires, since the handlers change views.
 */
public class MyTimerTask extends TimerTask {
    public IWordMiniGameHandler handler;

    @Override
    public void run() {
        FNContext.getInstance().getUiThreadHandler().post(() -> handler.onCallBack(true));
    }
}
