package com.fensatec.notifier;

/**
 * Holds the game's notifiers.
 */
public class FNNotifierMgr {
    private static FNLoginNotifier loginNoti;
    private static FnPaymentNotifier payNoti;
    private static FNLoginStatusChangeNotifier statusChangeNotifier;
    /**
     * Ad events arrive whether or not the game set a notifier, so none set means one that ignores
     * them.
     */
    private static FnTopOnNoifier topOnNoti = new FnTopOnNoifier() {};

    public static void setLoginNoti(FNLoginNotifier notifier) {
        loginNoti = notifier;
    }

    public static FNLoginNotifier getLoginNoti() {
        return loginNoti;
    }

    public static void setPayNoti(FnPaymentNotifier notifier) {
        payNoti = notifier;
    }

    public static FnPaymentNotifier getPayNoti() {
        return payNoti;
    }

    public static void setStatusChangeNotifier(FNLoginStatusChangeNotifier notifier) {
        statusChangeNotifier = notifier;
    }

    public static void setTopOnNoti(FnTopOnNoifier notifier) {
        if (notifier != null) {
            topOnNoti = notifier;
        }
    }

    public static FnTopOnNoifier getTopOnNoti() {
        return topOnNoti;
    }
}
