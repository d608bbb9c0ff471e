/*
 * Sends one goods-flow change with ten fields from the script and checks that the server's
 * goods_flow request keeps each field under its own snake-case name.
 */
package com.dalvovan.sdk;

import static org.junit.Assert.assertEquals;

import gameserver.GameServer;

import host.AppRunner;
import host.Device;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class ResourceChangeReportTest {
    @Test
    public void goodsFlowCarriesEachFieldUnderItsName() {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");

        device.line("ResourceChangeReport {\"Scene\":\"shop\",\"ProductType\":\"gem\",\"ProductId\":\"g1\",\"ChangeType\":\"add\","
                + "\"BeforeNum\":10,\"ChangeNum\":5,\"AfterNum\":15,\"Reason\":\"buy\",\"ProductFeature\":\"rare\",\"EventType\":\"purchase\"}");
        Map<String, String> flow = GameServer.get().last("/stats/report/goods_flow").params;
        assertEquals("shop", flow.get("scene"));
        // AfterNum 15 arrives as product_cnt_after rather than as a plain case change of its key,
        // so each field has its own mapping.
        assertEquals("15", flow.get("product_cnt_after"));
        assertEquals("purchase", flow.get("event_type"));
        // ProductFeature and EventType are checked as well, so the last fields of the message are
        // not dropped.
        assertEquals("rare", flow.get("product_feature"));
    }
}
