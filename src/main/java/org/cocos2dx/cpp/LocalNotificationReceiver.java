/*
 * Turns a delivered broadcast into a posted notification. It reads the id and message extras set
 * by the sender, builds a notification titled with the app name, and posts it under that id, so a
 * later broadcast with the same id replaces it.
 */
package org.cocos2dx.cpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import bramelin.fortune.R;

public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id extra falls back to 0, so all such broadcasts share and overwrite one
        // notification.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String message = intent.getStringExtra("message");
        Log.d("LocalNotification", "onReceive notification_id=[" + notificationId + "] message=[" + message + "]");
        // From Android 8.0 (O) a builder needs a channel id, here taken from the notif_channel_id
        // resource; that channel must already exist or the notification is not shown.
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, context.getString(R.string.notif_channel_id))
                : new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, builder.build());
    }
}
