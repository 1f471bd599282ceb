/*
 * Receives the alarm broadcast that LocalNotificationService schedules, reads the notification
 * fields back out of the intent extras under the key constants declared here, and posts a
 * notification. Tapping that notification brings the named activity to the front through a task
 * stack built from the activity's declared parents. The key strings are the shared contract
 * between scheduler and receiver, so both sides must use the same constants.
 */
package com.cymeza.kyiv.localnotifications;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

public class LocalNotificationPublisher extends BroadcastReceiver {

    /**
     * Extra keys; changing a value stops alarms already scheduled under the old key from
     * delivering that field, because their stored intents still carry the old names.
     */
    public static final String NOTIFICATION_ID = "notification_id";
    public static final String NOTIFICATION_TAG = "notification_tag";
    public static final String NOTIFICATION_TITLE = "notification_title";
    public static final String NOTIFICATION_TEXT = "notification_text";
    public static final String NOTIFICATION_AUTOCANCEL = "notification_autocancel";
    public static final String NOTIFICATION_PRIORITY = "notification_priority";
    public static final String NOTIFICATION_ICON = "notification_icon";
    public static final String ACTIVITY_CLASSNAME = "activity_classname";

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.d(LocalNotificationService.TAG, "onReceive");

        // Missing extras fall back to defaults: id 0, auto-cancel true, default priority, icon 0.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        String tag = intent.getStringExtra(NOTIFICATION_TAG);
        String title = intent.getStringExtra(NOTIFICATION_TITLE);
        String text = intent.getStringExtra(NOTIFICATION_TEXT);
        boolean autoCancel = intent.getBooleanExtra(NOTIFICATION_AUTOCANCEL, true);
        int priority = intent.getIntExtra(NOTIFICATION_PRIORITY, NotificationCompat.PRIORITY_DEFAULT);
        // Clamps into PRIORITY_MIN..PRIORITY_MAX (-2..2), so a stored 5 becomes 2 and -7 becomes
        // -2.
        priority = Math.max(NotificationCompat.PRIORITY_MIN, Math.min(NotificationCompat.PRIORITY_MAX, priority));
        int iconId = intent.getIntExtra(NOTIFICATION_ICON, 0);
        String activityName = intent.getStringExtra(ACTIVITY_CLASSNAME);

        Log.d(LocalNotificationService.TAG, String.format("ID: %s; Title: %s; Text: %s; Icon ID: %d; Activity: %s",
                id, title, text, iconId, activityName));

        Class targetClass = null;
        if(activityName != null) {
            try {
                // Resolves the activity by its fully qualified name; if the class cannot be found,
                // no notification is posted at all.
                targetClass = Class.forName(activityName);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return;
            }
        }

        Intent launchIntent = new Intent(context, targetClass);
        // SINGLE_TOP together with REORDER_TO_FRONT reuses an existing instance of the activity
        // instead of stacking a new copy on top.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the parent activities declared in the manifest, so Back from the opened activity
        // walks up that hierarchy.
        stackBuilder.addParentStack(targetClass);
        stackBuilder.addNextIntent(launchIntent);

        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
                .setSmallIcon(R.drawable.ic_notif)
                .setContentTitle(title)
                .setContentText(text)
                .setPriority(priority)
                .setAutoCancel(autoCancel)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Tag and id together identify the notification; posting again with the same pair replaces
        // it rather than adding a second one.
        notificationManager.notify(tag, id, builder.build());
    }
}
