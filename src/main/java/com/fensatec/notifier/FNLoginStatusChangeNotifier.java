package com.fensatec.notifier;

/**
 * Set through FNSdk.onLoginStatusChange; nothing fires it yet.
 */
public interface FNLoginStatusChangeNotifier {
}
