// Stand-in for Bytedance's channel reader (com.bytedance.hume.readapk.HumeSDK), not the vendor's code.
// It reads the sub-channel from the installed APK's zip comment; an APK without one (or none on disk) gives "".
package com.bytedance.hume.readapk;

import android.content.Context;

import java.io.IOException;
import java.util.zip.ZipFile;

public class HumeSDK {
    public static String getChannel(Context context) {
        try (ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir)) {
            String comment = apk.getComment();
            return comment == null ? "" : comment.trim();
        } catch (IOException | RuntimeException e) {
            return "";
        }
    }
}
