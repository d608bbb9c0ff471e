package com.fensatec.libFloatsRoundView;

import android.content.Context;

import com.fensatec.util.ResourceUtil;

public class FileUtil {
    /**
     * Looks a resource up by type ("layout", "id", ...) and file name in the app's package.
     */
    public static int getResIdFromFileName(Context context, String type, String name) {
        return ResourceUtil.getResourcesIdByName(context, type, name);
    }
}
