// Stand-in for Bytedance AppLog analytics (com.bytedance.applog.AppLog), not the vendor's code.
// Nothing is sent anywhere: each call and each reported event is written to android.util.Log and
// kept, in order, in the static list `reported`, so a run shows what was reported.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLog {
    static final String TAG = "AppLog";

    /** Every line written, oldest first. */
    public static final List<String> reported = Collections.synchronizedList(new ArrayList<>());

    private static InitConfig config;
    private static boolean encryptAndCompress;
    private static String userUniqueId;

    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        write("init " + initConfig + " encrypt=" + encryptAndCompress);
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
        write("user_unique_id " + id);
    }

    public static void onResume(Context context) {
        write("resume");
    }

    public static void onPause(Context context) {
        write("pause");
    }

    /** Writes one event with its parameters and the user it is reported for. */
    public static void report(String event, JSONObject params) {
        write(event + " " + params + " user=" + userUniqueId + (config == null ? " (before init)" : ""));
    }

    private static void write(String line) {
        reported.add(line);
        Log.i(TAG, line);
        if (config != null && config.logEnable && config.logger != null) {
            config.logger.log(line, null);
        }
    }
}
