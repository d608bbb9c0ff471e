package com.fensatec.libbase;

import com.fensatec.FNSdk;
import com.fensatec.analysis.FNActInfo;

/**
 * The real-name funnel report. It goes through the activity report channel
 * (/stats/report/game_activity): the page as the activity, the value (an error code, the minor
 * level or 0) as the progress.
 */
public class FcmReport {
    public static void report(String page, String action, int value) {
        FNSdk.reportActivityBehavior(new FNActInfo("100", page, action, String.valueOf(value)));
    }
}
