// Stand-in for the Tencent QQ SDK's sign-in listener (com.tencent.tauth.IUiListener), not the vendor's code.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
