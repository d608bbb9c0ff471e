/*
 * Checks two plugin paths after consent. A plugin named in meta-data answers a script login call
 * by reporting the role to the server and storing it. A plugin that declares a permission requests
 * it on the game activity.
 */
package com.fensatec.framework.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.FNJSBridge;
import com.fensatec.framework.core.plugin.FNPluginBase;
import com.fensatec.user.FNUserinfo;

import gameserver.GameServer;

import host.AppRunner;
import host.Device;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class BridgePluginsTest {
    @Test
    public void pluginsFromMetaDataAnswerScriptAndReportTheRole() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        // Level 6, uid u5 and name Hero from the request data become both the stored role and an
        // openId stats report.
        device.line("{\"type\":\"async_request\",\"request_id\":5,\"destination\":\"FNOnLoginPlugin\",\"data\":{\"method\":\"fnSDKOnLogin\",\"level\":6,\"uid\":\"u5\",\"name\":\"Hero\"}}");
        assertTrue(GameServer.get().requests.stream().anyMatch(r -> r.path.equals("/stats_sdk_new")
                && "openId".equals(r.params.get("report_type"))));
        assertEquals(6, FNUserinfo.getRoleinfo().Level);
        assertEquals("Hero", FNUserinfo.getRoleinfo().Name);

        // A plugin's required permission, never asked before, is asked for.
        FNPluginBase plugin = new FNPluginBase() {
            @Override
            protected boolean onInitialize(Map<String, String> metaDataConfigs) {
                return true;
            }

            @Override
            protected void onRegisterFunctions(Map<String, FNJSBridge.INativeDestination> functionMap) {
            }

            @Override
            public String getPluginName() {
                return "FNCameraPlugin";
            }

            @Override
            public String[] getRequiredPermissions() {
                return new String[]{Manifest.permission.CAMERA};
            }
        };
        // The plugin is built here: it initialises successfully and registers no functions, so
        // only its permission list matters to this check, which must return true.
        assertTrue(plugin.checkAndRequestRequiredPermissions());
        // The shadow of the game activity records the request; its first permission shows what was
        // asked for.
        assertEquals(Manifest.permission.CAMERA, shadowOf(FNContext.getInstance().getCocosActivity()).getLastRequestedPermission().requestedPermissions[0]);
    }
}
