/*
 * Checks the logger: a level set on a sub-tagged logger filters what reaches logcat, and adding an
 * output from another thread while a message is being delivered takes effect from the next
 * message.
 */
package com.fensatec.logger;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.fensatec.framework.core.logger.IFNLoggerOutput;

import host.AppRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppRunner.class)
public class FNLoggerTest {
    @Test
    public void writesToLogcatFromTheLevelSet() {
        // At level 2, verbose is dropped while debug and error pass. The logcat tag joins the
        // names as [FN][Game][net].
        IFNLogger logger = FNLogger.getLogger("Game").subTag("net").level(2);
        logger.verbose("dropped");
        logger.debug("kept debug");
        logger.error("kept error");

        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("[FN][Game][net]");
        assertEquals(List.of("kept debug", "kept error"), items.stream().map(item -> item.msg).collect(Collectors.toList()));
        assertEquals(Log.ERROR, items.get(1).type);
    }

    @Test
    public void anOutputAddedByAnotherThreadWhileLoggingGetsTheNextMessage() {
        List<String> heard = new ArrayList<>();
        IFNLoggerOutput late = (level, tag, msg, t) -> heard.add(msg);
        // This output adds another from a new thread and joins it, so the test hangs if addOutput
        // waits for the message being delivered.
        FNLogger.addOutput((level, tag, msg, t) -> {
            Thread other = new Thread(() -> FNLogger.addOutput(late));
            other.start();
            try {
                other.join();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        IFNLogger logger = FNLogger.getLogger("Game");
        logger.info("first");
        logger.info("second");

        // The late output misses "first", the message it was added during, and hears only
        // "second".
        assertEquals(List.of("second"), heard);
    }
}
