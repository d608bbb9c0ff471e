package com.fensatec.util;

import android.content.Context;

public class ResourceUtil {
    /**
     * Looks a resource up by type ("layout", "id", "string", ...) and name in the app's package.
     */
    public static int getResourcesIdByName(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
