/*
 * Copies plain text to the system clipboard and reads it back. The ClipboardManager comes from the
 * Cocos activity and is cached behind a weak reference.
 */
package com.fensatec.framework.util;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

import java.lang.ref.WeakReference;

public class FNClipboardUtils {
    private static IFNLogger logger = FNLogger.getLogger(FNClipboardUtils.class);
    private static WeakReference<ClipboardManager> clipboardManagerRef;

    /**
     * Fetches the service again whenever the reference has not been set or has been cleared, so
     * callers always get a live manager or whatever getSystemService returns.
     */
    private static ClipboardManager getClipboardManager() {
        if (clipboardManagerRef == null || clipboardManagerRef.get() == null) {
            clipboardManagerRef = new WeakReference<>((ClipboardManager)FNContext.getInstance().getCocosActivity().getSystemService(Context.CLIPBOARD_SERVICE));
        }
        return clipboardManagerRef.get();
    }

    public static void copyTextToClipboard(String str) {
        // Prepares a Looper for the calling thread if it lacks one, before the clipboard service
        // is touched.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }

        logger.debug("Copy text to clipboard: " + str);
        // The clip is stored with the label "data" as a single plain-text item.
        ClipData clipData = ClipData.newPlainText("data", str);
        getClipboardManager().setPrimaryClip(clipData);
    }


    /**
     * Returns an empty string when there is no manager, no primary clip, or the clip is not plain
     * text. Otherwise it reads only the first item's text.
     */
    public static String getTextFromClipboard() {
        ClipboardManager clipboardManager = getClipboardManager();
        if (clipboardManager != null && clipboardManager.hasPrimaryClip() &&
                clipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
            logger.debug("Get text from clipboard: " + item.getText().toString());
            return item.getText().toString();
        }

        return "";
    }
}
