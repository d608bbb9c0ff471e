package com.fensatec;

import org.json.JSONObject;

/**
 * A plugin that also receives the analytics events FNAnalysis fans out.
 */
public interface IAnalysisProvider extends IFNPlugin {
    void onLogEvent(int eventType, JSONObject eventData);
    void onADVideoButtonShow(String scene);
    void onADVideoPlayStart(String scene, String advId);
    void onADVideoPlayComplete(String scene, String advId);
}
