/*
 * Checks the script bridge in both directions without launching the app. Script requests to a
 * native destination get a response with the same request id, and native requests get the script's
 * answer back. It also covers a disabled logger and starting plugins without meta-data.
 */
package com.fensatec.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensatec.framework.core.FNJSBridge;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.plugin.FNPluginManager;

import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppRunner.class)
public class FrameworkStartTest {
    @Test
    public void scriptRequestsToNativeUtilsAreAnsweredByRequestId() throws Exception {
        Device device = new Device();
        device.line("{\"type\":\"async_request\",\"request_id\":1,\"destination\":\"FNNativeUtils\",\"data\":{\"method\":\"getHardwareInfo\"}}");
        // Each answer sent to the script is the first argument of one recorded call, kept in
        // order.
        JSONObject answer = new JSONObject(device.script.get(0)[0]);
        assertEquals("async_response", answer.getString("type"));
        assertEquals(1, answer.getLong("request_id"));
        assertTrue(answer.getBoolean("is_success"));
        // getHardwareInfo answers with device fields such as MODEL, which match the platform's
        // Build values.
        assertEquals(android.os.Build.MODEL, answer.getJSONObject("ret").getString("MODEL"));

        device.line("{\"type\":\"async_request\",\"request_id\":2,\"destination\":\"FNNativeUtils\",\"data\":{\"method\":\"noSuchMethod\"}}");
        answer = new JSONObject(device.script.get(1)[0]);
        assertEquals(2, answer.getLong("request_id"));
        // An unknown method still gets an answer carrying its id, marked as failed rather than
        // dropped.
        assertFalse(answer.getBoolean("is_success"));
    }

    @Test
    public void scriptAnswersToNativeRequestsReachTheirCallback() throws Exception {
        Device device = new Device();
        FNJSBridge.getInstance().asyncRequest("Game", new JSONObject(), 10);
        device.idle();
        // The id is read from the request the bridge sent, because the native side chooses it.
        long id = new JSONObject(device.script.get(0)[0]).getLong("request_id");
        device.line("{\"type\":\"async_response\",\"request_id\":" + id + ",\"is_success\":true,\"ret\":{\"coins\":3}}");
        JSONObject answer = new JSONObject(device.script.get(1)[0]);
        // The next call to the script carries the same id and coins 3, which shows the answer went
        // through its callback.
        assertEquals(id, answer.getLong("request_id"));
        assertEquals(3, answer.getJSONObject("ret").getInt("coins"));
    }

    @Test
    public void aDisabledLoggerWritesNothing() {
        FNLogger.getLogger("Quiet").enabled(false).warn("dropped");
        assertTrue(ShadowLog.getLogsForTag("Quiet").isEmpty());
    }

    @Test
    public void pluginsStartWhenTheAppDeclaresNoMetaData() {
        // Null meta-data must not throw; the test passes if initializePlugins returns.
        Device.applicationInfo().metaData = null;
        new FNPluginManager().initializePlugins();
    }
}
