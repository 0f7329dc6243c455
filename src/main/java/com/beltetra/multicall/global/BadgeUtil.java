package com.beltetra.multicall.global;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * The launcher badge, shown by launchers from a notification that carries a count.
 */
public class BadgeUtil {
    private static final String CHANNEL = "badge";
    private static final int NOTIFICATION_ID = 8;

    public static void setBadgeCount(Context context, int count, int iconResId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL, "MultiCall", NotificationManager.IMPORTANCE_MIN);
            channel.setShowBadge(true);
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(iconResId).setContentTitle("MultiCall").setNumber(count);
        manager.notify(NOTIFICATION_ID, builder.build());
    }

    public static void resetBadgeCount(Context context, int iconResId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
}
