/*
 * Schedules, cancels and tracks one-shot local notifications by integer tag. setLocalNotification
 * first cancels any alarm for the tag, then builds a broadcast PendingIntent to
 * LocalNotificationReceiver carrying the tag and message, and sets a wall-clock wake-up alarm
 * interval seconds ahead. Each scheduled tag is stored in a SharedPreferences string set so that
 * cancelLocalNotificationAll can cancel them all later. setLocalNotificationChannelId creates a
 * high-importance channel on API 26 and later.
 */
package org.cocos2dx.cpp;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import bramelin.fortune.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LocalNotification {
    public static void setLocalNotificationChannelId(Context context) {
        Log.d("LocalNotification", "setLocalNotificationChannelId");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = context.getString(R.string.notif_channel_id);
            String channelName = context.getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static void setLocalNotification(String message, int interval, int tag) {
        Log.d("LocalNotification", "setLocalNotification message=[" + message + "] interval=[" + interval + "] tag=[" + tag + "]");
        // Removes the earlier alarm and record for this tag, so one tag holds at most one alarm;
        // the tag is recorded again at the end.
        cancelLocalNotification(tag);
        PendingIntent pendingIntent = getPendingIntent(message, tag);
        Calendar timePoint = Calendar.getInstance();
        // The trigger time is now plus interval seconds; for example, 90 gives an alarm a minute
        // and a half ahead.
        timePoint.setTimeInMillis(System.currentTimeMillis());
        // interval is in seconds
        timePoint.add(Calendar.SECOND, interval);
        Context context = Cocos2dxActivity.getContext();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exact alarms from API 19 on; from 23 they also fire in Doze. RTC_WAKEUP is wall-clock
        // time that wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("LocalNotification", "setExactAndAllowWhileIdle");
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timePoint.getTimeInMillis(), pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.d("LocalNotification", "setExact");
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, timePoint.getTimeInMillis(), pendingIntent);
        } else {
            Log.d("LocalNotification", "set");
            alarmManager.set(AlarmManager.RTC_WAKEUP, timePoint.getTimeInMillis(), pendingIntent);
        }
        recordTag(tag, true);
    }

    public static void cancelLocalNotification(int tag) {
        Log.d("LocalNotification", "cancelLocalNotification tag=[" + tag + "]");
        Context context = Cocos2dxActivity.getContext();
        // AlarmManager.cancel matches on the request code and on intent equality, which ignores
        // extras, so a null message still finds the alarm set with a real one.
        PendingIntent pendingIntent = getPendingIntent(null, tag);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        recordTag(tag, false);
    }

    public static void cancelLocalNotificationAll() {
        Log.d("LocalNotification", "cancelLocalNotificationAll");
        // Iterates over a copy because cancelLocalNotification rewrites the stored set on each
        // pass.
        for (String tag : new HashSet<String>(getPendingTags().getStringSet("tags", new HashSet<String>()))) {
            cancelLocalNotification(Integer.parseInt(tag));
        }
    }

    /**
     * AlarmManager cannot list pending alarms, so the tags set and not yet cancelled are kept in
     * SharedPreferences, where they outlast the process that set them.
     */
    private static SharedPreferences getPendingTags() {
        return Cocos2dxActivity.getContext().getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
    }

    private static void recordTag(int tag, boolean pending) {
        // Copies the set because the one returned by getStringSet must not be modified, and
        // writing a new set makes the change persist; apply saves asynchronously.
        Set<String> tags = new HashSet<String>(getPendingTags().getStringSet("tags", new HashSet<String>()));
        if (pending) {
            tags.add(String.valueOf(tag));
        } else {
            tags.remove(String.valueOf(tag));
        }
        getPendingTags().edit().putStringSet("tags", tags).apply();
    }

    private static PendingIntent getPendingIntent(String message, int tag) {
        Context context = Cocos2dxActivity.getContext();
        Intent intent = new Intent(context.getApplicationContext(), LocalNotificationReceiver.class);
        intent.putExtra("notification_id", tag);
        intent.putExtra("message", message);
        // The tag is the request code, so each tag gets its own PendingIntent. Scheduling tag 3
        // twice reuses the same one, and FLAG_UPDATE_CURRENT replaces its extras with the newer
        // message.
        return PendingIntent.getBroadcast(context, tag, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
