/*
 * Tells whether the app may post notifications, asking NotificationManagerCompat with the SDK's
 * application context.
 */
package com.fensatec.framework.util;

import androidx.core.app.NotificationManagerCompat;

import com.fensatec.framework.core.FNContext;

public class FNNotificationUtils {
    public static boolean isNotificationsEnabled() {
        return NotificationManagerCompat.from(FNContext.getInstance().getApplicationContext()).areNotificationsEnabled();
    }
}
