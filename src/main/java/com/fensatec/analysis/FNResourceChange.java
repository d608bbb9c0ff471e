/*
 * Holds one resource-change record: the product counts before, changed and after, plus scene,
 * types, reason and optional event detail. It is turned into a flat snake_case JSON object by
 * toJson or into one text line by toString. Both constructors only copy their arguments into the
 * public fields and compute or check nothing.
 */
package com.fensatec.analysis;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源变化
 */
public class FNResourceChange {
    public String Scene;                        // 功能埋点所在功能场景
    public String ChangeType;                   // 变化类型
    public String ProductType;                  // 产品类型
    public String ProductId;                    // 产品标识
    /**
     * The three counts are stored exactly as passed and no sum is formed, so for 10 before and a
     * change of 5 the caller must itself pass 15 after.
     */
    public long BeforeNum;                    // 操作前数量
    public long ChangeNum;                    // 变化数量
    public long AfterNum;                     // 操作后数量
    public String Reason;                       // 原因
    /**
     * These two start as empty strings, so objects built with the eight-argument constructor still
     * emit event_type and product_feature with empty values.
     */
    public String EventType = "";               // 事件类型
    public String ProductFeature = "";          // 功能内容具体细分

    /**
     * The parameter order is scene, productType, productId, changeType, which differs from the
     * field order, so swapping the two middle strings at a call site still compiles.
     */
    public FNResourceChange(String scene, String productType,
                            String productId, String changeType, long beforeNum,
                            long changeNum, long afterNum, String reason) {

        Scene = scene;
        ProductType = productType;
        ProductId = productId;
        ChangeType = changeType;
        BeforeNum = beforeNum;
        ChangeNum = changeNum;
        AfterNum = afterNum;
        Reason = reason;
    }

    public FNResourceChange(String scene, String productType,
                            String productId, String changeType, long beforeNum,
                            long changeNum, long afterNum, String reason, String eventType, String productFeature) {

        Scene = scene;
        ProductType = productType;
        ProductId = productId;
        ChangeType = changeType;
        BeforeNum = beforeNum;
        ChangeNum = changeNum;
        AfterNum = afterNum;
        Reason = reason;
        ProductFeature = productFeature;
        EventType = eventType;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key instead of storing it, so any null
            // String field simply leaves its key out of the result.
            jsonObject.put("scene", Scene);
            jsonObject.put("product_type", ProductType);
            jsonObject.put("product_id", ProductId);
            jsonObject.put("change_type", ChangeType);
            jsonObject.put("product_cnt_before", BeforeNum);
            // ChangeNum goes under product_cnt, between the before and after keys.
            jsonObject.put("product_cnt", ChangeNum);
            jsonObject.put("product_cnt_after", AfterNum);
            jsonObject.put("reason", Reason);
            jsonObject.put("event_type", EventType);
            jsonObject.put("product_feature", ProductFeature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return String.format("Scene:%s, ProductType:%s, ProductId:%s, " +
                        "ChangeType:%s, BeforeNum:%d, ChangeNum:%d, " +
                        "AfterNum:%d, Reason:%s EventType:%s ProductFeature:%s\n",
                Scene, ProductType, ProductId,
                ChangeType, BeforeNum, ChangeNum,
                AfterNum, Reason, EventType, ProductFeature);
    }
}
