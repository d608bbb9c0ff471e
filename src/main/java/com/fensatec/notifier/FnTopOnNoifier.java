/*
 * The empty default bodies let the game override only the events it needs, and let FNNotifierMgr
 * hold an anonymous instance that ignores them all.
 */
package com.fensatec.notifier;

/**
 * Rewarded-video ad events. Every method defaults to doing nothing.
 */
public interface FnTopOnNoifier {
    default void onPlayStart() {}
    default void onPlayEnd() {}
    default void onPlayFailed() {}
    default void onLoaded() {}
    default void onLoadFail() {}
    default void onAdClosed(boolean isEnd) {}
    default void onAdPlayClicked() {}
    default void onReward(double ecpm, String currency) {}
    default void onInstalled(String fileName, String appName) {}
}
