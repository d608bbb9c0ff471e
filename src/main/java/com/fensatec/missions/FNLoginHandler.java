/*
 * Login outcome callback; the shown implementations treat ret 0 as success.
 */
package com.fensatec.missions;

public interface FNLoginHandler {
    void onLoginResult(int ret, String msg);
}
