// Stand-in for the gzuliyujiang OAID library's lookup (com.github.gzuliyujiang.oaid.DeviceID), not the library's code.
// This host offers no OAID service, so the lookup answers as such a device does: onOAIDGetError, on the caller's thread.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.os.Build;

public class DeviceID {
    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException(
                "OAID is not supported on this device (" + Build.MANUFACTURER + " " + Build.MODEL + ")"));
    }
}
