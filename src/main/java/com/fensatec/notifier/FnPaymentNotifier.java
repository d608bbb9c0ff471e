/*
 * The game's pay listener; FNOrderMgr calls it from a task posted to the UI thread handler.
 */
package com.fensatec.notifier;

import com.fensatec.pay.FNOrderResult;

public interface FnPaymentNotifier {
    void onSuccess(FNOrderResult result);
    void onCancel();
    void onFailed(FNOrderResult result, String msg);
}
