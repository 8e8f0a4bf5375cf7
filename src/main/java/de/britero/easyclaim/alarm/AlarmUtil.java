/*
 * Schedules and cancels the repeating wake-up alarm that broadcasts to AlarmReceiver, and posts a
 * notification that reopens the app through LaunchActivity. setAlarm and cancelAlarm both get
 * their PendingIntent from alarmIntent, so a cancel matches the alarm that was set. On Android O
 * and later, sendNotification first registers the channel it posts on.
 */
package de.britero.easyclaim.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import de.britero.easyclaim.EasyClaimConstants;
import de.britero.easyclaim.R;
import de.britero.easyclaim.activity.LaunchActivity;

/**
 * The hourly status check alarm and the notification for a finished estimate.
 */
public class AlarmUtil {

    /**
     * The channel is created on every send on O and later; creating an existing channel again is
     * allowed and keeps it.
     */
    private static final String CHANNEL_ID = "estimate";

    /**
     * Repeats every ALARM_INTERVAL, first one interval from now; setting it again replaces it.
     */
    public static void setAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP counts in wall-clock time and wakes the device when the alarm fires.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + EasyClaimConstants.ALARM_INTERVAL,
                EasyClaimConstants.ALARM_INTERVAL, alarmIntent(context));
    }

    public static void cancelAlarm(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }

    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The request code and intent are the same on every call, so the system returns an equal
        // PendingIntent and a new setRepeating replaces the earlier alarm.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Posts notification NOTIFICATION_ID with the given text; a tap opens the app.
     */
    public static void sendNotification(Context context, String text) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, LaunchActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        Notification notification = builder.setSmallIcon(R.drawable.ic_action)
                .setContentTitle(context.getString(R.string.notification_title))
                .setContentText(text)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        // The fixed id means a later notification replaces the previous one instead of stacking.
        notificationManager.notify(EasyClaimConstants.NOTIFICATION_ID, notification);
    }
}
