/*
 * Triggers the device vibrator through the activity from FNContext. On API 26 and later it uses
 * VibrationEffect; below that it uses the older duration or pattern calls. Any failure, including
 * argument errors from the platform, is logged rather than thrown.
 */
package com.fensatec.framework.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.fensatec.framework.core.FNContext;
import com.fensatec.framework.core.logger.FNLogger;
import com.fensatec.framework.core.logger.IFNLogger;

public class FNVibratorUtils {

    private static IFNLogger logger = FNLogger.getLogger(FNVibratorUtils.class);

    public static void vibrate(int duration, int amplitude) {
        // Non-positive values fall back to a 30 ms pulse at amplitude 1. Amplitude must stay at
        // most 255, otherwise createOneShot throws and the catch below logs it.
        if (duration <= 0) {
            duration = 30;
        }
        if (amplitude <= 0) {
            amplitude = 1;
        }

        try {
            Vibrator vibrator = (Vibrator) FNContext.getInstance().getCocosActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(duration, amplitude);
                    if (vibrationEffect != null) {
                        vibrator.vibrate(vibrationEffect);
                    }
                } else {
                    // Before API 26 amplitude is ignored and only the duration applies.
                    vibrator.vibrate(duration);
                }
            }
        } catch (Throwable t) {
            logger.error(t);
        }
    }

    /**
     * A repeat of -1 plays the pattern once; any other value is the index in timings where looping
     * restarts. Before API 26 the amplitudes are dropped.
     */
    public static void vibrate(long[] timings, int[] amplitudes, int repeat) {
        try {
            Vibrator vibrator = (Vibrator) FNContext.getInstance().getCocosActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    VibrationEffect vibrationEffect = VibrationEffect.createWaveform(timings, amplitudes, repeat);
                    if (vibrationEffect != null) {
                        vibrator.vibrate(vibrationEffect);
                    }
                } else {
                    vibrator.vibrate(timings, repeat);
                }
            }
        } catch (Throwable t) {
            logger.error(t);
        }
    }

}
