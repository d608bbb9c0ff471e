/*
 * Compares the running version with the mandatory update version in GameConf and, when an update
 * is required, notifies listeners through FNLifecycleBroadcast.
 */
package com.fensatec;

import android.text.TextUtils;
import android.util.Log;

import com.fensatec.conf.GameConf;
import com.fensatec.util.VersionCompare;

public class FNAppUpdate {
    public static void CheckUpdate(String curVersion)
    {
        Log.d("CheckUpdate", "curVersion:" + curVersion);

        String updateVersion = GameConf.MandatoryUpdateVersion;
        Log.d("CheckUpdate", "updateVersion:" + updateVersion);
        // Nothing happens unless both an update URL and a mandatory version are configured.
        if (TextUtils.isEmpty(GameConf.UpdateUrl))
            return;

        if (TextUtils.isEmpty(updateVersion))
            return;

        int compare = VersionCompare.compare2(curVersion, updateVersion);
        // Only a negative result from compare2(current, mandatory) reaches the broadcast.
        if (compare >= 0)
            return;

        FNLifecycleBroadcast.getInstance().onVersionCheckUpdate();
    }
}
