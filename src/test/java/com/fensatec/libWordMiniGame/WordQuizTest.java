/*
 * Plays the word quiz twice. First it opens from the floating menu after a role report and answers
 * A, B, A. The result text and gift code must be those of the server's answer whose grade_opt
 * holds "ABA", and copying must fill the clipboard. Then a game's code opens the quiz through init
 * with a closing handler. Answering B three times shows the ten-second countdown, and only after
 * it runs out does the screen close and the handler hear true.
 */
package com.fensatec.libWordMiniGame;

import static com.fensatec.libRedpacket.RedPacketPlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import gameserver.GameServer;
import host.AppRunner;
import host.Device;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppRunner.class)
public class WordQuizTest {
    @Test
    public void theQuizFromTheBallGivesTheGiftCodeOfTheAnswersAndTellsItsClosingHandler() throws Exception {
        Device device = new Device().launch();
        device.line("click fn_privacy_btn_yes_text");
        device.line("LoginReport {\"zoneId\":3,\"roleId\":\"r1\",\"level\":5,\"name\":\"Hero\",\"uid\":\"u1\"}");
        device.line("click floats_round_view_ball");
        device.line("click iv_mini_game");
        assertTrue(device.front() instanceof WordMiniGameActivity);
        // The quiz data is read back from the server's reply, so the test holds for whatever game
        // the server serves.
        JSONObject game = new JSONObject(GameServer.get().last("/app/text_game").reply).getJSONObject("data").getJSONObject("text_game");
        assertEquals(game.getJSONObject("desc").getString("title"), text(device, "word_mini_game_start_layout_title"));

        device.line("click word_mini_game_start_layout_start_btn");
        assertEquals("第1/3题", text(device, "word_mini_game_answer_layout_serial"));
        device.line("click word_mini_game_answer_layout_btn_a");
        device.line("click word_mini_game_answer_layout_btn_b");
        device.line("click word_mini_game_answer_layout_btn_a");
        JSONObject answer = null;
        JSONArray answers = game.getJSONArray("answers");
        // Walks the answers from last to first and keeps overwriting, so the match left at the end
        // is the first in list order, the same one getResult picks.
        for (int i = answers.length() - 1; i >= 0; i--) {
            if (answers.getJSONObject(i).getJSONArray("grade_opt").toString().contains("\"ABA\"")) {
                answer = answers.getJSONObject(i);
            }
        }
        assertEquals(answer.getString("grade_desc"), text(device, "word_mini_game_result_layout_result"));
        assertEquals(answer.getString("gift_code"), text(device, "word_mini_game_result_layout_code"));

        device.line("click word_mini_game_result_layout_copy_btn");
        ClipboardManager clipboard = (ClipboardManager) device.front().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(answer.getString("gift_code"), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(device.view("word_mini_game_result_layout_copy_tips").isShown());
        device.line("click word_mini_game_result_layout_sure_btn");
        assertFalse(device.front() instanceof WordMiniGameActivity);

        // a game's code opens it with a closing handler; the result's countdown closes it this time
        List<Boolean> heard = new ArrayList<>();
        WordMiniGameManager.init(heard::add);
        device.idle();
        device.line("click word_mini_game_start_layout_start_btn");
        for (int i = 0; i < 3; i++) {
            device.line("click word_mini_game_answer_layout_btn_b");
        }
        assertEquals("10秒后自动关闭", text(device, "word_mini_game_result_layout_count_down"));
        assertTrue(heard.isEmpty());
        // Eleven seconds covers the ten-second countdown with one second to spare, and the handler
        // stays empty until then.
        device.line("wait 11");
        assertFalse(device.front() instanceof WordMiniGameActivity);
        assertEquals(List.of(true), heard);
    }
}
