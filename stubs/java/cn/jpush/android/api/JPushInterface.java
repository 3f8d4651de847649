// Stand-in for the JPush Android SDK (cn.jpush.android.api), written from this app's callers.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

/**
 * The JPush client without its push service: a stable registration id, the push on/off state, the
 * notifications it shows and the broadcasts it sends to the app's receiver. deliverNotification is
 * how a push reaches the device here (the service would do it on a message from the server).
 */
public class JPushInterface {

    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "cn.jpush.android";
    private static final String CHANNEL = "jpush";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Registers this installation: it gets its registration id, kept from then on. */
    public static void init(Context context) {
        SharedPreferences p = prefs(context);
        if (p.getString("registration_id", null) == null) {
            p.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    /** The id that init registered; "" before that, as while the service has yet to register. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }

    public static void clearNotificationById(Context context, int notificationId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /**
     * A push arrives: unless push is stopped, shows a notification (title, message) and sends
     * ACTION_NOTIFICATION_RECEIVED with the extras JSON and the notification id; tapping the
     * notification sends ACTION_NOTIFICATION_OPENED with the same extras. Returns the notification
     * id, or -1 when push is stopped.
     */
    public static int deliverNotification(Context context, String title, String message, String extrasJson) {
        if (isPushStopped(context)) {
            return -1;
        }
        SharedPreferences p = prefs(context);
        int id = p.getInt("last_notification_id", 0) + 1;
        p.edit().putInt("last_notification_id", id).apply();

        Intent received = new Intent(ACTION_NOTIFICATION_RECEIVED);
        received.setPackage(context.getPackageName());
        received.putExtra(EXTRA_EXTRA, extrasJson);
        received.putExtra(EXTRA_NOTIFICATION_ID, id);
        Intent opened = new Intent(received).setAction(ACTION_NOTIFICATION_OPENED);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "推送", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon
                : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened,
                        PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0)));
        nm.notify(id, builder.build());
        context.sendBroadcast(received);
        return id;
    }
}
