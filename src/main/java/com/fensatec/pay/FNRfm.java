package com.fensatec.pay;

import org.json.JSONArray;

/**
 * Receives the result of FNMissions.addRfmListMission.
 */
public class FNRfm {
    public interface RfmHandler {
        void onResponse(int ret, JSONArray data);
    }

    public static RfmHandler rfmHandler;
}
