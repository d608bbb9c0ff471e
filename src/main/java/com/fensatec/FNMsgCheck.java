package com.fensatec;

/**
 * Receives the result of FNMissions.addMsgCheckMission.
 */
public class FNMsgCheck {
    public interface MsgCheckHandler {
        void onResponse(int ret, String content);
    }

    public static MsgCheckHandler msgCheckHandler;
}
