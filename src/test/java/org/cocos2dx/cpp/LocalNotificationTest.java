/*
 * Each test starts AppActivity through onCreate, which stores the activity as the static context
 * and registers the channel. The tests then drive LocalNotification's static methods and inspect
 * the alarms and notifications left behind through Robolectric's shadow AlarmManager and
 * NotificationManager.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private AppActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = activity.getSystemService(NotificationManager.class);
    }

    @Test
    public void startCreatesTheNotificationChannel() {
        // getNotificationChannel gives null when no channel was created, so a missing channel
        // makes the next line throw rather than fail an assertion.
        NotificationChannel channel = notifications.getNotificationChannel("fortune_notification");
        assertEquals("Fortune", channel.getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.getImportance());
    }

    @Test
    public void firedAlarmPostsTheMessage() {
        long now = System.currentTimeMillis();
        // Arguments are the message, a delay in seconds and a tag: 3600 s must become an exact
        // wake-up alarm, allowed while idle, about 3,600,000 ms after now, checked within one
        // second.
        LocalNotification.setLocalNotification("Your fortune is ready", 3600, 7);
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.isAllowWhileIdle());
        assertEquals(now + 3600 * 1000L, alarm.getTriggerAtMs(), 1000);

        // Firing sends the alarm's PendingIntent, and idling the main looper lets the queued
        // broadcast be handled, so the notification must be posted under the tag 7 with the app
        // title and channel.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("Your fortune is ready", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Fortune", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("fortune_notification", posted.getChannelId());
    }

    @Test
    public void eachTagKeepsOneAlarmAndCancelRemovesOnlyItsOwn() {
        // Scheduling tag 1 twice must replace its alarm, so three calls leave two alarms;
        // cancelling tag 1 must leave only the alarm whose request code is 2, so the tag doubles
        // as the request code.
        LocalNotification.setLocalNotification("first", 60, 1);
        LocalNotification.setLocalNotification("again", 120, 1);
        LocalNotification.setLocalNotification("other", 60, 2);
        assertEquals(2, alarms.getScheduledAlarms().size());

        LocalNotification.cancelLocalNotification(1);
        List<ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(2, shadowOf(left.get(0).operation).getRequestCode());
    }

    @Test
    public void cancelAllLeavesNoAlarm() {
        LocalNotification.setLocalNotification("first", 60, 1);
        LocalNotification.setLocalNotification("other", 90, 2);
        LocalNotification.cancelLocalNotificationAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
