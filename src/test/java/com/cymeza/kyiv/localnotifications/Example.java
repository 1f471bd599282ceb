/*
 * Drives the notification plug-in end to end under Robolectric, printing each step. It schedules a
 * one-shot and a repeating notification, then lists the alarms that were set. It fires the alarm
 * the shadow reports next, so the publisher posts it, and prints and taps every posted
 * notification. Finally it cancels and prints what is left. All steps share the one activity's
 * shadowed AlarmManager and NotificationManager. The main looper has to be idled after firing and
 * after tapping, because the broadcast and the activity start are only queued until then.
 */
package com.cymeza.kyiv.localnotifications;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

/**
 * Example: does the calling game's part under Robolectric, which stands in for Android.
 * Run with {@code mvn -q test -Dtest=Example}; everything printed comes from the plug-in's work.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** Stands in for the game's activity. */
    public static class Game extends Activity {
    }

    /**
     * Builds a notification with Priority fixed at 1. The repeat fields keep their defaults, so
     * the result is a one-shot unless the caller sets them.
     */
    private static LocalNotification notification(int id, String tag, String title, String text) {
        LocalNotification n = new LocalNotification();
        n.Id = id;
        n.Tag = tag;
        n.Title = title;
        n.Text = text;
        n.Priority = 1;
        return n;
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Game game = Robolectric.buildActivity(Game.class).setup().get();
        // Its delay of 60000 ms is well under the hour given to the second notification, so this
        // one is due first.
        LocalNotificationService.scheduleNotification(game, notification(1, "daily", "Daily reward", "Your chest is ready"), 60000);
        LocalNotification lives = notification(2, "lives", "Lives refilled", "Come back and play");
        lives.IsRepeatable = true;
        lives.RepeatInterval = AlarmManager.INTERVAL_HOUR;
        LocalNotificationService.scheduleNotification(game, lives, AlarmManager.INTERVAL_HOUR);

        ShadowAlarmManager alarms = shadowOf(game.getSystemService(AlarmManager.class));
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            System.out.printf("alarm: type %d at %d ms, repeats every %d ms%n", alarm.type, alarm.triggerAtTime, alarm.interval);
        }
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // Idling runs the broadcast that the fired alarm sent; without it nothing would be posted
        // yet.
        shadowOf(Looper.getMainLooper()).idle();

        NotificationManager manager = game.getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : manager.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.printf("posted: tag %s, id %d, title %s, text %s, priority %d%n", posted.getTag(), posted.getId(),
                    n.extras.getCharSequence(Notification.EXTRA_TITLE), n.extras.getCharSequence(Notification.EXTRA_TEXT), n.priority);
            // Sending the content intent stands for the player's tap, and the activity start it
            // causes waits for the idle below.
            n.contentIntent.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // This expects the tap to have started an activity. With none started the result would be
        // null, and the next line would fail.
        Intent started = shadowOf(game.getApplication()).getNextStartedActivity();
        System.out.println("tap started: " + started.getComponent().getClassName());

        // Cancels the alarm by id alone. The printout after the two cancels shows how many alarms
        // and notifications remain.
        LocalNotificationService.cancelScheduledNotification(game, 2);
        LocalNotificationService.cancelAllNotifications(game);
        System.out.printf("left: %d alarms, %d notifications%n", alarms.getScheduledAlarms().size(), manager.getActiveNotifications().length);
    }
}
