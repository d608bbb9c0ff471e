/*
 * Writes two values through the persist store, then clears its in-memory cache and reads them
 * back. The first read-back comes from the shared preferences; the second, after the preferences
 * are cleared, comes from the files.
 */
package com.fensatec.framework.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fensatec.framework.core.FNContext;

import host.AppRunner;
import host.Device;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(AppRunner.class)
public class SafePersistUtilsTest {
    @Test
    public void everyValueSetIsKeptAcrossARestartOfTheStore() throws Exception {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        FNSafePersistUtils.setString("first", "1");
        settle();
        // Each set is allowed to settle before the next, so both writes have time to reach
        // storage.
        FNSafePersistUtils.setString("second", "2");
        settle();

        // A new process starts with an empty cache and reads the store back.
        ReflectionHelpers.setStaticField(FNSafePersistUtils.class, "cache", null);
        // The cache field is now null, so these reads must go to storage rather than memory.
        assertEquals("1", FNSafePersistUtils.getString("first"));
        assertEquals("2", FNSafePersistUtils.getString("second"));

        // Without the preferences' copy, the files' copy is read.
        RuntimeEnvironment.getApplication().getSharedPreferences("___fn_store___", Context.MODE_PRIVATE).edit().clear().commit();
        // The preferences name cleared above must match the one the store writes to; otherwise
        // this read would prove nothing.
        ReflectionHelpers.setStaticField(FNSafePersistUtils.class, "cache", null);
        assertEquals("2", FNSafePersistUtils.getString("second"));
    }

    /**
     * Waits on the context's executor twice, once immediately and once after 50 ms, allowing up to
     * five seconds each, so queued writes get time to finish.
     */
    private static void settle() throws Exception {
        FNContext.getInstance().getExecutorService().submit(() -> { }).get(5, TimeUnit.SECONDS);
        FNContext.getInstance().getExecutorService().schedule(() -> { }, 50, TimeUnit.MILLISECONDS).get(5, TimeUnit.SECONDS);
    }
}
