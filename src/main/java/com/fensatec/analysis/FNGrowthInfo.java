package com.fensatec.analysis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成长变化. Sent on the goods_flow path, told apart from goods by event_type, as in
 * FNAnalysis.reportGrowthBehavior.
 */
public class FNGrowthInfo {
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_type", "growth");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
