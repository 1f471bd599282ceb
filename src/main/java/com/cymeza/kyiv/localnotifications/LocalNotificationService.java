/*
 * Schedules and cancels local notifications on behalf of an activity. Scheduling packs a
 * LocalNotification into the extras of a broadcast intent aimed at LocalNotificationPublisher and
 * hands it to AlarmManager, which delivers it after the delay; the publisher then posts the actual
 * notification. The notification Id doubles as the PendingIntent request code, which is how
 * cancelScheduledNotification later finds the same alarm. The cancelNotification methods instead
 * remove notifications that are already showing.
 */
package com.cymeza.kyiv.localnotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class LocalNotificationService {

    public static final String TAG = "PLRM_LNOTIF";

    /**
     * delay is in milliseconds on the elapsed-realtime clock, so wall-clock changes do not shift
     * it; for example, a delay of 60000 fires about one minute after the call.
     */
    public static void scheduleNotification(Activity activity, LocalNotification notification, long delay)
    {
        Log.d(TAG, String.format("scheduleNotification { Id: %d, Tag: %s, Title: %s, Text: %s }",
                notification.Id, notification.Tag, notification.Title, notification.Text));

        Intent notificationIntent = new Intent(activity, LocalNotificationPublisher.class);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_ID, notification.Id);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_TAG, notification.Tag);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_TITLE, notification.Title);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_TEXT, notification.Text);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_AUTOCANCEL, notification.AutoCancel);
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_PRIORITY, notification.Priority);
        // Passes the application's icon resource id so the receiver can draw it as the large icon.
        notificationIntent.putExtra(LocalNotificationPublisher.NOTIFICATION_ICON, activity.getApplicationContext().getApplicationInfo().icon);
        // The calling activity's class name becomes the target opened when the notification is
        // tapped.
        notificationIntent.putExtra(LocalNotificationPublisher.ACTIVITY_CLASSNAME, activity.getClass().getName());

        // With FLAG_UPDATE_CURRENT, scheduling again with the same Id updates the extras of the
        // existing PendingIntent, and the new alarm replaces the earlier one for that Id.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, notification.Id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        if(!notification.IsRepeatable) {
            // ELAPSED_REALTIME_WAKEUP wakes the device if it is asleep when the trigger time
            // arrives.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
        }
        else {
            // RepeatInterval is the gap in milliseconds between firings, with the first firing at
            // futureInMillis.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, notification.RepeatInterval, pendingIntent);
        }
    }

    public static void cancelScheduledNotification(Activity activity, int id)
    {
        // No extras are needed here: PendingIntent matching ignores extras, so the same component
        // and request code id select the alarm created by scheduleNotification.
        Intent notificationIntent = new Intent(activity, LocalNotificationPublisher.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void cancelNotification(Activity activity, int id)
    {
        Log.d(TAG, "cancelNotification with id: " + id);
        NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only a notification posted with a null tag; one posted with a tag needs the
        // overload below.
        notificationManager.cancel(id);
    }

    public static void cancelNotification(Activity activity, String tag, int id)
    {
        Log.d(TAG, String.format("cancelNotification with tag: %s; id: %d", tag, id));
        NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(tag, id);
    }

    public static void cancelAllNotifications(Activity activity)
    {
        Log.d(TAG, "cancelAllNotifications");
        NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app is showing; scheduled alarms stay in place and can
        // still fire.
        notificationManager.cancelAll();
    }
}
