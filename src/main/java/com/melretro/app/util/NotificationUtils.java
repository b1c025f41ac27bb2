/*
 * Posts and clears this app's notifications for pushes. showNotificationMessage builds an intent
 * back to MainActivity carrying the title, the message and a push flag. It wraps that intent in a
 * PendingIntent and posts the notification under a fixed id, and clearNotifications cancels them.
 */
package com.melretro.app.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.melretro.app.MainActivity;
import com.melretro.app.R;

public class NotificationUtils {

    /**
     * One fixed id, so a new push replaces the previous notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 100;

    /**
     * Shows a push on the app's channel; its tap opens MainActivity, which shows it in a dialog.
     */
    public static void showNotificationMessage(Context context, String title, String message) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 a notification must name a channel, so the channel is created before
        // posting; older versions have no channels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(KeyIds.NOTIFICATION_CHANNEL_ID,
                    KeyIds.NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class).setAction("cricket_push_dialog_jane")
                .putExtra("title", title).putExtra("message", message).putExtra("push", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the latest
        // extras; FLAG_IMMUTABLE keeps those extras from being changed by whoever fires it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, KeyIds.NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }

    public static void clearNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll drops every notification this app posted, not only NOTIFICATION_ID.
        notificationManager.cancelAll();
    }
}
