package com.fensatec;

import android.os.SystemClock;
import android.util.Log;

import com.fensatec.missions.FNMissions;

import java.util.Date;

/**
 * Reports the online time once every period: the time since start, less the time the main
 * activity spent paused.
 */
public class FNOnlineTimer {
    private static String Tag = FNOnlineTimer.class.getSimpleName();
    /**
     * Sum of the main activity's pauses, in ms, added on each resume.
     */
    public static long pausedTime = 0;
    private static long startTime;

    public static void start(long period) {
        startTime = SystemClock.elapsedRealtime();
        FNContext.getInstance().getUiThreadHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long onlineTime = SystemClock.elapsedRealtime() - startTime - pausedTime;
                FNAnalysis analysis = FNContext.getInstance().getAnalysis();
                // A pause still running is not in pausedTime yet.
                if (analysis.lastPauseTime > analysis.lastResumeTime) {
                    onlineTime -= new Date().getTime() - analysis.lastPauseTime;
                }
                Log.d(Tag, "online time:" + onlineTime);
                FNMissions.addEventReportGameTime(onlineTime);
                FNContext.getInstance().getUiThreadHandler().postDelayed(this, period);
            }
        }, period);
    }
}
