/*
 * Checks that privacy consent starts AppLog with app id 200001, channel official, auto start and
 * encryption in a release build. It also checks that role creation, level up and guide completion
 * reach AppLog as create_gamerole, update_level and quest events.
 */
package com.fensatec.libtoutiao;

import static org.junit.Assert.assertTrue;

import com.bytedance.applog.AppLog;

import host.AppRunner;
import host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class AnalyticsGameEventsTest {
    @Test
    public void consentStartsAppLogForTheAppAndChannelAndTheGameEventsAreReported() {
        Device device = new Device().launch();
        // a release build, without FN_TT_DEBUG
        Device.applicationInfo().metaData.remove("FN_TT_DEBUG");
        device.line("click fn_privacy_btn_yes_text");
        device.line("CreateRoleReport {\"zoneId\":1,\"roleId\":\"7\",\"level\":1,\"name\":\"hero\"}");
        device.line("LevelUpReport {\"level\":2}");
        device.line("FinishGuideReport {}");

        // The lines are joined into one string so that every contains check prints the whole log
        // as its failure message.
        String reported = String.join("\n", AppLog.reported);
        assertTrue(reported, reported.contains("init aid=200001 channel=official"));
        assertTrue(reported, reported.contains("autoStart=true encrypt=true"));
        assertTrue(reported, reported.contains("create_gamerole {\"gamerole_id\":\"7\"}"));
        assertTrue(reported, reported.contains("update_level {\"level\":2}"));
        // Only the prefix is checked: the quest id must be empty, and the rest of the event is
        // left open.
        assertTrue(reported, reported.contains("quest {\"quest_id\":\"\""));
    }
}
