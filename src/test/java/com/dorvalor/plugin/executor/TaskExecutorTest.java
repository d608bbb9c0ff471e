/*
 * Schedules one task with a 300 ms delay. It checks that the task has not run at once, that it
 * runs within five seconds, and that it does not run before 300 ms have passed.
 */
package com.dorvalor.plugin.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TaskExecutorTest {
    @Test
    public void runsADelayedTaskAfterItsDelay() throws Exception {
        CountDownLatch ran = new CountDownLatch(1);
        long start = System.nanoTime();
        TaskExecutor.getInstance().executeDelayed(ran::countDown, 300);

        // A count still at 1 right after scheduling shows the call returned without running the
        // task.
        assertEquals(1, ran.getCount());
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertTrue(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start) >= 300);
    }
}
