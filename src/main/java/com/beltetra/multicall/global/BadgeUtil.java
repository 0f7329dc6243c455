/*
 * Posts one notification that carries a number, on a minimum-importance channel that allows
 * badges, so launchers can show the count; resetting cancels that same notification.
 */
package com.beltetra.multicall.global;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The launcher badge, shown by launchers from a notification that carries a count.
 */
public class BadgeUtil {
    private static final String CHANNEL = "badge";
    private static final int NOTIFICATION_ID = 8;

    public static void setBadgeCount(Context context, int count, int iconResId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating the channel on each call does no harm once it exists, because recreating keeps
        // the existing channel's importance; IMPORTANCE_MIN keeps the notification quiet.
        NotificationChannel channel = new NotificationChannel(CHANNEL, "MultiCall", NotificationManager.IMPORTANCE_MIN);
        channel.setShowBadge(true);
        manager.createNotificationChannel(channel);
        Notification.Builder builder = new Notification.Builder(context, CHANNEL);
        builder.setSmallIcon(iconResId).setContentTitle("MultiCall").setNumber(count);
        // The fixed id makes each call replace the earlier notification, so the badge shows only
        // the latest count, and it lets resetBadgeCount cancel the same one.
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void resetBadgeCount(Context context, int iconResId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
