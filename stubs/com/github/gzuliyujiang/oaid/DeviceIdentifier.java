// Stand-in for the gzuliyujiang OAID library's registration (com.github.gzuliyujiang.oaid.DeviceIdentifier), not the library's code.
package com.github.gzuliyujiang.oaid;

import android.app.Application;

public class DeviceIdentifier {
    static Application application;

    /** Keeps the application that later lookups use. */
    public static void register(Application app) {
        application = app;
    }
}
