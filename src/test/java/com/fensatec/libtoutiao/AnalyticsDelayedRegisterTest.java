/*
 * Checks that with a register TTL of 30 seconds from the game server, the register and log_in
 * AppLog events and the /app/client_regpostbacked postback are held back after the role login and
 * appear only once 30 seconds have passed.
 */
package com.fensatec.libtoutiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.bytedance.applog.AppLog;

import com.fensatec.libweixinpay.Play;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class AnalyticsDelayedRegisterTest {
    @Test
    public void withARegisterTtlTheRoleLoginReportsRegisterAndLoginThatManySecondsLater() {
        // This is set before the login flow runs, so the delay is already in place when the login
        // happens.
        GameServer.get().registerTtl = 30;
        Device device = Play.loggedIn();
        device.line("{\"type\":\"async_request\",\"request_id\":3,\"destination\":\"FNOnLoginPlugin\",\"data\":{\"method\":\"fnSDKOnLogin\"}}");
        // At 29 seconds, one short of the TTL, nothing may be reported yet.
        device.line("wait 29");
        assertEquals(List.of(), events());
        assertNull(GameServer.get().last("/app/client_regpostbacked"));

        // The 30th second reaches the TTL, so both events arrive, register before log_in.
        device.line("wait 1");
        assertEquals(List.of("register {\"method\":\"1\",\"is_success\":true}", "log_in {\"method\":\"1\",\"is_success\":true}"), events());
        assertNotNull(GameServer.get().last("/app/client_regpostbacked"));
    }

    /**
     * Keeps only register and log_in lines and cuts each one at " user=" so the user part is
     * ignored; a matching line without that marker would make indexOf return -1 and substring
     * throw.
     */
    private static List<String> events() {
        return AppLog.reported.stream().filter(line -> line.startsWith("register") || line.startsWith("log_in"))
                .map(line -> line.substring(0, line.indexOf(" user="))).collect(Collectors.toList());
    }
}
