/*
 * Fetches the H5 game configuration and reports level-ups through queued HTTP missions. The game
 * URL and the report levels are kept in static fields that the activity reads. Init requests the
 * config and, when the server answers with ret 0, notifies the lifecycle broadcast for type 5 and
 * opens the game through show. getMiniGameConfig stores the fields before it calls the caller's
 * handler, so the handler already sees the new URL. A response that fails to parse as JSON is only
 * printed and never reaches the handler.
 */
package com.fensatec.libFrontGame;

import android.content.Intent;
import android.util.Log;

import com.fensatec.FNContext;
import com.fensatec.FNLifecycleBroadcast;
import com.fensatec.missions.FNMissions;
import com.fensatec.missions.FNResponseHandler;
import com.fensatec.user.FNUserinfo;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrontGameManager {
    private static String Tag = FrontGameManager.class.getSimpleName();
    /**
     * Empty until a config response succeeds. The activity loads this URL and compares against it
     * to tell when the player is back at the start page.
     */
    public static String H5GameUrl = "";
    public static ArrayList<String> ReportLevelList = new ArrayList<>();

    public static void Init() {
        Log.d(Tag, "Init");
        getMiniGameConfig(new FNResponseHandler() {
            @Override
            public void onResponse(boolean isSuccess, String responseText) throws JSONException {
                JSONObject json = new JSONObject(responseText);
                Log.d(Tag, responseText);
                int ret = json.getInt("ret");
                if (isSuccess && ret == 0) {
                    FNLifecycleBroadcast.getInstance().onFetchInsertionGameInfo(5);

                    show();
                }
            }
        });
    }

    public static void getMiniGameConfig(FNResponseHandler handler) {
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/app/h5game/conf", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                // is_new_user is 1 when the openid has not been reported yet, while is_new_device
                // sends true as 1. The two flags have opposite polarity.
                paraMap.put("is_new_user", (FNUserinfo.getInstance().IsReportedOpenid) ? "0" : "1");
                paraMap.put("is_new_device", (FNUserinfo.getInstance().IsNewDevice) ? "1" : "0");
                Log.d(Tag, paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                Log.d(Tag, "getMiniGameConfig:" + responseText);
                try {
                    JSONObject json = new JSONObject(responseText);
                    int ret = json.getInt("ret");
                    if (isSuccess && ret == 0) {
                        JSONObject jsonInfo = json.getJSONObject("data");
                        H5GameUrl = jsonInfo.getString("game_url");

                        JSONArray array = jsonInfo.getJSONArray("game_level");
                        // Cleared before refilling, so a second successful fetch replaces the
                        // levels instead of adding duplicates. After a failed response the old
                        // values stay.
                        ReportLevelList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject levelInfo = (JSONObject) array.get(i);
                            ReportLevelList.add(levelInfo.getString("level"));
                        }
                    }
                    // Runs whether or not the request succeeded, so each handler checks isSuccess
                    // and ret itself.
                    handler.onResponse(isSuccess, responseText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void ReportLevelUp(String levelType, int lvl, FNResponseHandler handler) {
        FNMissions.addToQueue(new FNMissions.SendHttpRequestMission("/app/h5game/level_up", 5) {
            @Override
            public void onPrepareParam(Map<String, String> paraMap) {
                paraMap.put("level_type", levelType);
                paraMap.put("lvl", String.valueOf(lvl));
                Log.d(Tag, paraMap.toString());
            }

            @Override
            protected void onResult(boolean isSuccess, String responseText) {
                super.onResult(isSuccess, responseText);
                try {
                    handler.onResponse(isSuccess, responseText);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void show() {
        // Allows at most one game activity: a non-null instance means it is already open, so
        // nothing is started.
        if (FrontGameActivity.instance != null) {
            return;
        }

        Intent intent = new Intent(FNContext.getInstance().getGameActivity(), FrontGameActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        FNContext.getInstance().getGameActivity().startActivity(intent);
    }
}
