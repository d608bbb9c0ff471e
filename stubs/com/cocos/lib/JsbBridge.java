// Stand-in for the Cocos engine's script bridge (com.cocos.lib.JsbBridge), not the engine's code.
// The engine keeps one callback for messages from script; here whatever plays the script (the
// start command, the tests) hands messages in through callByScript, and what the app sends to
// script goes to the script listener.
package com.cocos.lib;

public class JsbBridge {
    public interface ICallback {
        void onScript(String arg0, String arg1);
    }

    /** What plays the script: receives every message sent to script. */
    public interface IScriptListener {
        void onNative(String arg0, String arg1);
    }

    private static ICallback callback;
    private static IScriptListener scriptListener;

    public static void setCallback(ICallback cb) {
        callback = cb;
    }

    public static void setScriptListener(IScriptListener listener) {
        scriptListener = listener;
    }

    /** Script's sendToNative(arg0, arg1): a message reaches the one callback, if any. */
    public static void callByScript(String arg0, String arg1) {
        if (callback != null) {
            callback.onScript(arg0, arg1);
        }
    }

    public static void sendToScript(String arg0, String arg1) {
        if (scriptListener != null) {
            scriptListener.onNative(arg0, arg1);
        }
    }
}
