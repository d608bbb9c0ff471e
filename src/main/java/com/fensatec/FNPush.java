/*
 * Static wrappers that queue push missions through FNMissions. The three delayed-push calls differ
 * only in the action string, "add", "update" or "del". Deletion sends an empty JSON object and a
 * pushTime of 10.
 */
package com.fensatec;

import com.fensatec.missions.FNMissions;

import org.json.JSONObject;

public class FNPush {

    public static void InstantPush (JSONObject params){
        FNMissions.addInstantPushMission(params);
    }

    public static void DelayPush (String delayPushText, JSONObject pushImmediateRequestDataJson, int notifyID,int pushTime){
        FNMissions.addDelayPushMission(delayPushText,pushImmediateRequestDataJson,notifyID,pushTime,"add");
    }
    public static void UpdateDelayPush (String delayPushText, JSONObject pushImmediateRequestDataJson, int notifyID,int pushTime){
        FNMissions.addDelayPushMission(delayPushText,pushImmediateRequestDataJson,notifyID,pushTime,"update");
    }
    public static void DelDelayPush (String delayPushText, int notifyID){
        FNMissions.addDelayPushMission(delayPushText,new JSONObject(),notifyID,10,"del");
    }
}
