package com.fensatec.missions;

import android.util.Log;

import java.util.concurrent.BlockingDeque;

/**
 * The one thread that performs the queued missions, head first, one at a time. A mission that
 * throws is logged and the next one runs.
 */
public class FNMissionRunner extends Thread {
    private static String Tag = FNMissionRunner.class.getSimpleName();
    private final BlockingDeque<FNMissions.IMission> queue;

    public FNMissionRunner(BlockingDeque<FNMissions.IMission> queue) {
        super("FNMissionRunner");
        this.queue = queue;
        // The process may end while the runner waits for work.
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            FNMissions.IMission mission;
            try {
                mission = queue.takeFirst();
            } catch (InterruptedException e) {
                Log.d(Tag, "interrupted");
                return;
            }
            try {
                mission.perform();
            } catch (Throwable t) {
                Log.e(Tag, "mission failed", t);
            }
        }
    }
}
