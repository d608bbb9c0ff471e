/*
 * Covers three rules without any script messages. A pay order becomes payable again after each of
 * four outcomes. Game settings are read from an account reply. Application meta-data is returned
 * as text.
 */
package com.fensatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fensatec.conf.GameConf;
import com.fensatec.notifier.FNNotifierMgr;
import com.fensatec.notifier.FnPaymentNotifier;
import com.fensatec.pay.FNOrderInfo;
import com.fensatec.pay.FNOrderMgr;
import com.fensatec.pay.FNOrderResult;
import com.fensatec.util.FNUtils;
import com.fensatec.util.Minor;

import host.AppRunner;
import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class CoreRulesTest {
    @Test
    public void aNewPayIsAcceptedAgainAfterEveryOutcome() {
        Device device = new Device();
        List<String> heard = new ArrayList<>();
        // The notifier records each callback in order, so the sequence of outcomes can be checked
        // after the loop.
        FNNotifierMgr.setPayNoti(new FnPaymentNotifier() {
            @Override
            public void onSuccess(FNOrderResult result) {
                heard.add("success");
            }

            @Override
            public void onCancel() {
                heard.add("cancel");
            }

            @Override
            public void onFailed(FNOrderResult result, String msg) {
                heard.add("fail " + msg);
            }
        });
        FNOrderResult order = FNOrderResult.getInstance();
        // The four outcomes, in turn: order status failure, pay failure with message "no", cancel,
        // and pay success.
        for (Runnable outcome : new Runnable[]{() -> FNOrderMgr.OrderStatus(false), () -> FNOrderMgr.PayResult(false, "no"),
                FNOrderMgr::Cancel, () -> FNOrderMgr.PayResult(true, "")}) {
            order.startNewPay(new FNOrderInfo("p1", 600, "", "Gems", "", "m", "gem"));
            // While an order is in progress, no new pay is allowed.
            assertFalse(order.canPay());
            // A successful order status alone does not free the order; only the outcome run after
            // it does.
            FNOrderMgr.OrderStatus(true);
            // Idling lets any queued callbacks run before the state is checked.
            device.idle();
            assertFalse(order.canPay());
            outcome.run();
            device.idle();
            assertTrue(order.canPay());
        }
        // Each outcome reaches the notifier once, giving four entries. Entry 0, from the failed
        // order status, is not checked by content.
        assertEquals(4, heard.size());
        assertEquals("fail no", heard.get(1));
        assertEquals(List.of("cancel", "success"), heard.subList(2, 4));
    }

    @Test
    public void gameConfTakesTheRealNameRulesFromTheAccountReply() throws Exception {
        JSONObject data = new JSONObject();
        // Each text field is set to its own key name, so a field that lands in the wrong setting
        // shows which key it came from.
        for (String key : new String[]{"cs_gh_id", "forum_gh_id", "qq_group_num", "qq_group_url", "mandatory_update_version",
                "update_url", "release_note", "push_title", "push_text"}) {
            data.put(key, key);
        }
        data.put("app_forum_switch", true).put("is_real_named", false).put("need_real_name", true).put("can_login", true)
                .put("cutdown", 600).put("fcm", 1).put("minor_level", 2);
        GameConf.initConf(data);
        assertTrue(GameConf.needRealName);
        // minor_level 2 maps to Minor.OVER8, and cutdown 600 is kept as is.
        assertEquals(Minor.OVER8, GameConf.minorLevel);
        assertEquals(600, GameConf.cutdown);
        assertEquals("release_note", GameConf.ReleaseNote);
        assertTrue(GameConf.openForum);
    }

    @Test
    public void metaDataIsTextWhateverItsType() {
        new Device();
        // FN_APP_ID comes back as the text "10001" whatever its type in the meta-data, and a key
        // that is absent gives null.
        assertEquals("10001", FNUtils.getApplicationMetaData("FN_APP_ID"));
        assertEquals("official", FNUtils.getApplicationMetaData("FN_CHANNEL_ID"));
        assertNull(FNUtils.getApplicationMetaData("FN_NO_SUCH_KEY"));
    }
}
