/*
 * Checks the service and publisher against Robolectric's shadowed AlarmManager and
 * NotificationManager. Scheduling must set one ELAPSED_REALTIME_WAKEUP alarm per id. Firing it
 * must post a notification with the title, text, icon, auto-cancel flag and clamped priority. A
 * tap must bring the caller back to the front, and each cancel call must remove only what it
 * names. Every test uses post(), which schedules, fires and idles in turn.
 */
package com.cymeza.kyiv.localnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationServiceTest {

    /**
     * JUnit builds a new instance for each test, so every test starts with a fresh activity and
     * empty shadows.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    private final ShadowNotificationManager posted = shadowOf(activity.getSystemService(NotificationManager.class));

    /**
     * Priority and the repeat fields keep their defaults; tests set them when they matter.
     */
    private static LocalNotification notification(int id, String tag) {
        LocalNotification n = new LocalNotification();
        n.Id = id;
        n.Tag = tag;
        n.Title = "Title " + id;
        n.Text = "Text " + id;
        return n;
    }

    private void schedule(LocalNotification n, long delay) {
        LocalNotificationService.scheduleNotification(activity, n, delay);
    }

    /**
     * Uses a zero delay and fires at once, without waiting on any clock. Idling delivers the
     * broadcast, which is what posts the notification.
     */
    private void post(LocalNotification n) {
        schedule(n, 0);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void oneTimeAlarmIsSetAfterDelayAndSameIdReplacesIt() {
        schedule(notification(1, null), 60000);
        // Same id with a new tag and delay: one alarm must remain, due at now + 1000 rather than
        // 60000. Alarms are therefore keyed by id alone.
        schedule(notification(1, "other"), 1000);
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        // Relies on the clock not moving between scheduling and this read.
        assertEquals(SystemClock.elapsedRealtime() + 1000, alarm.triggerAtTime);
        // An interval of 0 marks a one-shot alarm.
        assertEquals(0, alarm.interval);
    }

    @Test
    public void repeatingAlarmRepeatsEveryInterval() {
        LocalNotification n = notification(2, null);
        n.IsRepeatable = true;
        n.RepeatInterval = 3600000;
        schedule(n, 1000);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.type);
        assertEquals(3600000, alarm.interval);
    }

    @Test
    public void firedAlarmPostsNotificationWithClampedPriority() {
        LocalNotification n = notification(3, "tag");
        // 5 is above the top priority, and the test expects PRIORITY_MAX, so values above it are
        // clamped down.
        n.Priority = 5;
        post(n);
        Notification shown = posted.getNotification("tag", 3);
        assertEquals("Title 3", shadowOf(shown).getContentTitle());
        assertEquals("Text 3", shadowOf(shown).getContentText());
        assertEquals(R.drawable.ic_notif, shown.getSmallIcon().getResId());
        // Masking checks only the auto-cancel bit, so other flags may also be set.
        assertEquals(Notification.FLAG_AUTO_CANCEL, shown.flags & Notification.FLAG_AUTO_CANCEL);
        assertEquals(Notification.PRIORITY_MAX, shown.priority);
    }

    @Test
    public void tapBringsCallingActivityToFront() throws Exception {
        post(notification(4, null));
        posted.getNotification(4).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Activity.class.getName(), started.getComponent().getClassName());
        // The reorder-to-front bit means an already running activity is brought forward rather
        // than started again.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    }

    @Test
    public void unknownActivityPostsNothing() {
        // Sends the broadcast directly, without an alarm, naming a class that does not exist. The
        // publisher must then post nothing.
        activity.sendBroadcast(new Intent(activity, LocalNotificationPublisher.class)
                .putExtra(LocalNotificationPublisher.ACTIVITY_CLASSNAME, "no.such.Activity"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posted.size());
    }

    @Test
    public void cancelScheduledNotificationStopsAlarm() {
        schedule(notification(5, null), 1000);
        LocalNotificationService.cancelScheduledNotification(activity, 5);
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cancelNotificationByIdLeavesTaggedOne() {
        post(notification(6, null));
        // The same id with a tag counts as a second posted notification, because the tag and id
        // together identify it.
        post(notification(6, "tag"));
        // Cancelling by id alone removes only the untagged one.
        LocalNotificationService.cancelNotification(activity, 6);
        assertNull(posted.getNotification(6));
        assertNotNull(posted.getNotification("tag", 6));
    }

    @Test
    public void cancelNotificationByTagRemovesIt() {
        post(notification(7, "tag"));
        assertEquals(1, posted.size());
        // The tag and id together remove the tagged notification.
        LocalNotificationService.cancelNotification(activity, "tag", 7);
        assertEquals(0, posted.size());
    }

    @Test
    public void cancelAllNotificationsRemovesAll() {
        post(notification(8, null));
        post(notification(9, "tag"));
        assertEquals(2, posted.size());
        // Both the untagged and the tagged notification go.
        LocalNotificationService.cancelAllNotifications(activity);
        assertEquals(0, posted.size());
    }
}
