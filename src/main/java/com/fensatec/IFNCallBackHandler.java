/*
 * A callback that takes a text message on success or on failure.
 */
package com.fensatec;

public interface IFNCallBackHandler {
    void onSuccess(String msg);
    void onFail(String msg);
}
