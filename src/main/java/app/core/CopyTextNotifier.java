package app.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Only static helpers; the private constructor keeps it from being instantiated.
 */
public final class CopyTextNotifier {

    private CopyTextNotifier() {
    }

    // Posts notification id on the "portal" channel; copyText is shown in full when expanded.
    @SuppressWarnings("deprecation")
    public static void showCopyTextNotification(Context context, int id, String title, String text, String copyText) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Channels exist from API 26 (O); older releases use the builder without a channel id,
        // hence the deprecation suppression.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists is a no-op
            manager.createNotificationChannel(new NotificationChannel("portal", "Portal", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "portal");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new Notification.BigTextStyle().bigText(copyText));
        // Posting again with the same id replaces the earlier notification instead of adding one.
        manager.notify(id, builder.build());
    }
}
