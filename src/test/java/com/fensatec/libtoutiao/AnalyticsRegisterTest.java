/*
 * Checks that a new user's WeChat login reports register with method wechat to AppLog and posts it
 * back to /app/client_regpostbacked, and that a later role login reports log_in with method 1.
 */
package com.fensatec.libtoutiao;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;

import com.fensatec.libweixinpay.Play;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class AnalyticsRegisterTest {
    @Test
    public void aNewUsersLoginReportsRegisterAndPostsItBackThenTheRoleLoginReportsLogin() {
        Device device = Play.loggedIn();
        // The whole line must match exactly, user=null included.
        assertTrue(AppLog.reported.contains("register {\"method\":\"wechat\",\"is_success\":true} user=null"));
        assertNotNull(GameServer.get().last("/app/client_regpostbacked"));

        device.line("LoginReport {\"zoneId\":1,\"roleId\":\"7\",\"level\":1}");
        // The role login reports its own method, 1, not the account's wechat.
        assertTrue(AppLog.reported.contains("log_in {\"method\":\"1\",\"is_success\":true} user=null"));
    }
}
