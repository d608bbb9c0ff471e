/*
 * Bundles the four strings of one activity-behaviour record and turns them into JSON for
 * reporting. FcmReport, for one, fills them with scene "100", a page, an action and a number as
 * text.
 */
package com.fensatec.analysis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动行为
 */
public class FNActInfo {
    public String Scene;                        // 功能埋点所在功能场景
    public String ActivityId;                   // 活动标识
    public String Action;                       // 行为
    public String Progress;                     // 进度

    public FNActInfo(String scene, String activityId, String action, String progress) {
        Scene = scene;
        ActivityId = activityId;
        Action = action;
        Progress = progress;
    }

    /**
     * Keys are snake_case, like FNResourceChange.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null field leaves its key out, since org.json drops a key put with a null value.
            jsonObject.put("scene", Scene);
            jsonObject.put("activity_id", ActivityId);
            jsonObject.put("action", Action);
            jsonObject.put("progress", Progress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
