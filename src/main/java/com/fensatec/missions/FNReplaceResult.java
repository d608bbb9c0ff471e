/*
 * Callback that receives a response as a string-to-string map.
 */
package com.fensatec.missions;

import java.util.Map;

public interface FNReplaceResult {
    void onResponse(Map<String, String> responseMap);
}
