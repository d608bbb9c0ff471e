package com.fensatec.libWordMiniGame;

/**
 * Told when the quiz ends (true) or its data could not be fetched (false); also the work a
 * MyTimerTask runs.
 */
public interface IWordMiniGameHandler {
    void onCallBack(boolean result);
}
