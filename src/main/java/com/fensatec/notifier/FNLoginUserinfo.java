package com.fensatec.notifier;

/**
 * What the game receives on a successful login.
 */
public class FNLoginUserinfo {
    public String Uid;
    public String Nick;
    public String Avatar;
    public String Token;
    public String DeviceId;

    @Override
    public String toString() {
        return "Uid:" + Uid + ", Nick:" + Nick + ", Avatar:" + Avatar + ", Token:" + Token + ", DeviceId:" + DeviceId;
    }
}
