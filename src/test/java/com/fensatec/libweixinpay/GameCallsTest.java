/*
 * Drives the login and helper calls the game makes directly on FNSdk, recording each notifier
 * callback in heard as text. A WeChat login the user cancels fails with -110. A guest login
 * succeeds with the server's fn_uid. toCs and toForum open WeChat mini programs whose paths carry
 * the app id, the user and, for customer service, the check point. heard is shared across the
 * whole test, so each assertion sees all callbacks so far, in order.
 */
package com.fensatec.libweixinpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cocos.game.AppActivity;
import com.fensatec.FNSdk;
import com.fensatec.conf.GameConf;
import com.fensatec.notifier.FNLoginNotifier;
import com.fensatec.notifier.FNLoginUserinfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class GameCallsTest {
    /**
     * This field belongs to the test instance, and JUnit creates a fresh instance for each test,
     * so it starts empty.
     */
    private final List<String> heard = new ArrayList<>();
    private final FNLoginNotifier notifier = new FNLoginNotifier() {
        @Override
        public void onSuccess(FNLoginUserinfo userinfo) {
            // Records the user's Uid so that it can be compared with the fn_uid the server
            // returned.
            heard.add("success " + userinfo.Uid);
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public void onFailed(String code, String msg) {
            heard.add("failed " + code);
        }
    };

    @Test
    public void weChatAndGuestLoginsThenCustomerServiceAndForumMiniPrograms() throws Exception {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        // idle runs the queued work so the auth request is in the sent list before it is read.
        FNSdk.WxLogin(notifier);
        device.idle();
        assertEquals("snsapi_userinfo", ((SendAuth.Req) device.weChat.sent.get(0)).scope);
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A user cancel reaches the notifier as onFailed with code -110, not as onCancel.
        device.act(() -> device.weChat.answer(cancelled), "finished com.dalvovan.boomegg.wxapi.WXEntryActivity");
        assertEquals("[failed -110]", heard.toString());

        device.act(() -> FNSdk.GuestLogin(notifier), "server /app/login");
        device.idle();
        GameServer.Request login = GameServer.get().last("/app/login");
        // login_type 1 marks the guest login, as in GuestLoginTest.
        assertEquals("1", login.params.get("login_type"));
        String uid = new JSONObject(login.reply).getJSONObject("data").getString("fn_uid");
        assertEquals("[failed -110, success " + uid + "]", heard.toString());
        assertTrue(device.front() instanceof AppActivity);

        // The 7 passed in appears as check_point=7. No role is reported, so zone and level are 0
        // and role and name are empty.
        FNSdk.toCs(7);
        WXLaunchMiniProgram.Req cs = (WXLaunchMiniProgram.Req) device.weChat.sent.get(1);
        assertEquals(GameConf.CsGhId, cs.userName);
        assertEquals("?game_appid=10001&game_openid=" + uid + "&zone_id=0&role_id=&level=0&check_point=7&name=", cs.path);
        FNSdk.toForum();
        // Index 2, because the auth request and the customer service request were sent first.
        WXLaunchMiniProgram.Req forum = (WXLaunchMiniProgram.Req) device.weChat.sent.get(2);
        assertEquals(GameConf.ForumGhId, forum.userName);
        assertEquals("?game_appid=10001&game_openid=" + uid + "&zone_id=0&role_id=&level=0&from=game&name=", forum.path);
        // The forum is opened as the release mini program.
        assertEquals(WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE, forum.miniprogramType);
    }
}
