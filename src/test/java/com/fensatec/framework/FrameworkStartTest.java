package com.fensatec.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.AppRunner;
import host.Device;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class FrameworkStartTest {
    @Test
    public void scriptRequestsToNativeUtilsAreAnsweredByRequestId() throws Exception {
        Device device = new Device();
        device.line("{\"type\":\"async_request\",\"request_id\":1,\"destination\":\"FNNativeUtils\",\"data\":{\"method\":\"getHardwareInfo\"}}");
        JSONObject answer = new JSONObject(device.script.get(0)[0]);
        assertEquals("async_response", answer.getString("type"));
        assertEquals(1, answer.getLong("request_id"));
        assertTrue(answer.getBoolean("is_success"));
        assertEquals(android.os.Build.MODEL, answer.getJSONObject("ret").getString("MODEL"));

        device.line("{\"type\":\"async_request\",\"request_id\":2,\"destination\":\"FNNativeUtils\",\"data\":{\"method\":\"noSuchMethod\"}}");
        answer = new JSONObject(device.script.get(1)[0]);
        assertEquals(2, answer.getLong("request_id"));
        assertFalse(answer.getBoolean("is_success"));
    }
}
