/*
 * Turns a pay channel's order and pay reports into one status string. A task on the UI thread then
 * records that status in FNOrderResult and passes it to the plugins through FNLifecycleBroadcast
 * and to the game through its pay notifier. The order stage goes only to plugins; success, failure
 * and cancel reach both.
 */
package com.fensatec.pay;

import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnPaymentNotifier;

/**
 * Takes the order and pay outcomes from the pay channels, tells the plugins and answers the
 * game's pay notifier. Channels call from worker threads, so the work is posted to the UI thread.
 */
public class FNOrderMgr {
    private static String Tag = FNOrderMgr.class.getSimpleName();

    /**
     * The order request's result: true means the channel's pay screen was started.
     */
    public static void OrderStatus(boolean isSuccess) {
        Log.d(Tag, "OrderStatus:" + isSuccess);
        // A failed order counts as a failed pay, so the game hears onFailed with "order failed"
        // and a new pay may start.
        if (isSuccess) {
            post(FNOrderResult.STATUS_ORDERED, "");
        } else {
            post(FNOrderResult.STATUS_FAIL, "order failed");
        }
    }

    public static void PayResult(boolean isSuccess, String msg) {
        Log.d(Tag, "PayResult:" + isSuccess + "," + msg);
        post(isSuccess ? FNOrderResult.STATUS_SUCCESS : FNOrderResult.STATUS_FAIL, msg);
    }

    public static void Cancel() {
        Log.d(Tag, "Cancel");
        post(FNOrderResult.STATUS_CANCEL, "");
    }

    private static void post(String status, String msg) {
        // The lambda captures status and msg. The singleton's status is set before anyone is
        // notified, so listeners read the new status and canPay already reflects it.
        FNContext.getInstance().getUiThreadHandler().post(() -> {
            FNOrderResult result = FNOrderResult.getInstance();
            result.setStatus(status);
            FnPaymentNotifier notifier = FNNotifierMgr.getPayNoti();
            switch (status) {
                case FNOrderResult.STATUS_ORDERED:
                    FNLifecycleBroadcast.getInstance().onOrder(result);
                    // Returns without calling the game's notifier, because the pay stays in
                    // progress and only the plugins learn that an order exists.
                    return;
                case FNOrderResult.STATUS_SUCCESS:
                    FNLifecycleBroadcast.getInstance().onSettle(result);
                    if (notifier != null) {
                        notifier.onSuccess(result);
                    }
                    break;
                case FNOrderResult.STATUS_FAIL:
                    FNLifecycleBroadcast.getInstance().onPayFail(result);
                    if (notifier != null) {
                        notifier.onFailed(result, msg);
                    }
                    break;
                // Only Cancel sends any other status, so this default branch is the cancel path.
                default:
                    FNLifecycleBroadcast.getInstance().onPayCanceled(result);
                    if (notifier != null) {
                        notifier.onCancel();
                    }
                    break;
            }
        });
    }
}
