package com.fensatec.util.device_id.guid;

import android.content.Context;
import android.text.TextUtils;

import com.fensatec.util.FNUtils;

import java.util.UUID;

public class GuidHelper {
    private static final String PREFIX = "A_";
    private static final String LOCAL_CACHE_GUID = "fn_guid";

    /**
     * A random id made on first use and kept in the preferences, with the platform prefix.
     */
    public static String getPrefixedGuid(Context context) {
        String guid = FNUtils.getPreferences(context, LOCAL_CACHE_GUID, "");
        if (TextUtils.isEmpty(guid)) {
            guid = UUID.randomUUID().toString().replace("-", "");
            FNUtils.write2SharedPreferences(context, LOCAL_CACHE_GUID, guid);
        }
        return PREFIX + guid;
    }
}
