/*
 * Receives OneSignal remote pushes and turns each one into either a system notification or an
 * in-app screen. remoteNotificationReceived parses the push's additional data with Jackson, first
 * as a PushObject carrying report data, else as a PushWithoutReportObject, and keeps the result in
 * the two instance fields that PushIsWellFormed checks. When no foreground process belongs to the
 * app, it bumps the stored counter, updates the launcher badge and posts a notification. Otherwise
 * it starts PushReceiveActivity with the push serialized as JSON. The counter is kept as a string
 * in shared preferences, and MainActivity resets it to 0.
 */
package com.dalberen.epart;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationReceivedEvent;
import com.onesignal.OneSignal;
import com.dalberen.epart.activity.ReportDetailActivity;
import com.dalberen.epart.configuration.Constant;
import com.dalberen.epart.utils.oneSignal.BadgeUtils;
import com.dalberen.epart.utils.oneSignal.PushObject;
import com.dalberen.epart.utils.oneSignal.PushWithoutReportObject;

import java.io.IOException;

import org.json.JSONObject;
import org.springframework.util.StringUtils;

public class NotificationExtenderReceiver extends Service implements OneSignal.OSRemoteNotificationReceivedHandler {

    ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Cleared at the start of each push, so an earlier push's data is never shown again.
     */
    PushObject pushObject = null;
    PushWithoutReportObject pushWithoutReportObject = null;

    /**
     * True when either parse succeeded; remoteNotificationReceived clears both fields first, so
     * the result reflects only the current push.
     */
    private boolean PushIsWellFormed() {
        if (pushObject != null) {
            return true;
        } else {
            return pushWithoutReportObject != null;
        }
    }

    /**
     * On a parse failure the field stays null, which PushIsWellFormed reads as an unusable push.
     * The body comes from the notification itself, not from the additional data.
     */
    public void tryToGetPushWithoutReport(OSNotification notification) {
        try {
            pushWithoutReportObject = objectMapper.readValue(notification.getAdditionalData().toString(), PushWithoutReportObject.class);
            pushWithoutReportObject.setBody(notification.getBody());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the notification for a report-less push. The content intent opens MainActivity in both
     * branches; only the fallback used when there is no body carries NEW_TASK.
     */
    public static void generateNotification(Context context, PushWithoutReportObject push) {
        Intent intent = null;
        if (push.getBody() != null) {
            intent = new Intent(context, MainActivity.class);
        }

        //safety home page intent
        Intent safetyHomeIntent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The single-element array holds the intent built above, or safetyHomeIntent when the
        // push has no body.
        Intent[] intents = new Intent[]{intent != null ? intent : safetyHomeIntent};

        PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
        // Channels exist only from API 26; creating a channel whose id already exists does not
        // reset its settings, and the builder below posts into it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "default";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "channel",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("channel");
            channel.enableLights(true);
            channel.setLightColor(Color.argb(1, 255, 126, 0));
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{500, 500});
            notificationManager.createNotificationChannel(channel);
        }
        String channelId = "default";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.notification_icon_epart)
                .setColor(Color.argb(1, 255, 126, 0))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(push.getBody())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 500})
                .setLights(Color.argb(1, 255, 126, 0), 300, 200)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Fixed id 0: each new push replaces the notification shown before rather than stacking.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Posts the notification for a push with report data. Tapping it opens ReportDetailActivity
     * with the data as JSON plus its report id, or MainActivity when the data is null.
     */
    public static void generateNotification(Context context, PushObject push) {
        Intent intent = null;
        if (push.getData() != null) {
            intent = new Intent(context, ReportDetailActivity.class);
            intent.putExtra(Constant.PUSH_NOTIFICATION_OBJECT, ObjectToString(push.getData()));
            intent.putExtra("ReportId", push.getData().getReportId());
        }

        //safety home page intent
        Intent safetyHomeIntent = new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent[] intents = new Intent[]{intent != null ? intent : safetyHomeIntent};

        // All pushes share request code 0, so FLAG_UPDATE_CURRENT replaces the extras held by an
        // earlier pending intent with this push's report.
        PendingIntent pendingIntent = PendingIntent.getActivities(context, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "default";
            NotificationChannel channel = new NotificationChannel(
                    channelId,
                    "channel",
                    NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("channel");
            channel.enableLights(true);
            channel.setLightColor(Color.argb(1, 255, 126, 0));
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{500, 500});
            notificationManager.createNotificationChannel(channel);
        }
        String channelId = "default";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.notification_icon_epart)
                .setColor(Color.argb(1, 255, 126, 0))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(push.getBody())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setVibrate(new long[]{500, 500})
                .setLights(Color.argb(1, 255, 126, 0), 300, 200)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Shares id 0 with the report-less overload, so either kind replaces the other on screen.
        notificationManager.notify(0, builder.build());
    }

    /**
     * Increments the stored counter, starting at 1 when the key is missing or empty: a stored 4
     * becomes 5, and a missing value becomes 1. commit writes synchronously, so the read in
     * getNotificationsCounter sees the new value.
     */
    private void updateNotificationCounter() {
        Context context = MyApplication.getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String badgeCount = sharedPreferences.getString(Constant.NOTIFICATION_COUNTER, null);
        int count = StringUtils.hasLength(badgeCount) ? Integer.parseInt(badgeCount) + 1 : 1;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(Constant.NOTIFICATION_COUNTER, String.valueOf(count));
        editor.commit();
    }

    /**
     * Returns the count as text, or null when it is 0 or unset: a stored 5 gives 5, while a stored
     * 0 or no value gives null.
     */
    private static String getNotificationsCounter(){
        Context context = MyApplication.getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String badgeCount = sharedPreferences.getString(Constant.NOTIFICATION_COUNTER, null);
        int count = StringUtils.hasLength(badgeCount) ? Integer.parseInt(badgeCount) : 0;
        return count != 0 ? String.valueOf(count) : null;
    }

    /**
     * Serializes with Jackson; on failure it prints the stack trace and returns an empty string.
     */
    private static String ObjectToString(Object objectToParse) {
        ObjectMapper mapper = new ObjectMapper();
        String strObject = "";
        try {
            strObject = mapper.writeValueAsString(objectToParse);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
        return strObject;
    }

    /**
     * Returns null, so no client can bind to this service.
     */
    @Override
    public IBinder onBind(Intent intent) {
         return null;
    }

    @Override
    public void remoteNotificationReceived(Context context, OSNotificationReceivedEvent notificationReceivedEvent) {
        JSONObject additionalData = notificationReceivedEvent.getNotification().getAdditionalData();

        pushObject = null;
        pushWithoutReportObject = null;
        try {
            // Parse failure or a push without a report falls through to the report-less format;
            // if both fail, the push is ignored.
            pushObject = objectMapper.readValue(additionalData.toString(), PushObject.class);
            pushObject.setBody(notificationReceivedEvent.getNotification().getBody());
            // Clearing pushObject is what routes the display code below to
            // pushWithoutReportObject.
            if (pushObject.getData() == null) {
                pushObject = null;
                tryToGetPushWithoutReport(notificationReceivedEvent.getNotification());
            }
        } catch (IOException e) {
            e.printStackTrace();
            tryToGetPushWithoutReport(notificationReceivedEvent.getNotification());
        }

        // A push that matches neither format produces nothing: no counter change and no
        // notification.
        if (PushIsWellFormed()) {
            // True when no foreground process lists this app's package.
            boolean appIsRunningInBackground = isBackgroundRunning();
            if (appIsRunningInBackground) {
                updateNotificationCounter();
                // The counter was just raised to at least 1, so getNotificationsCounter returns a
                // number here, never null.
                BadgeUtils.setBadge(MyApplication.getAppContext(), Integer.parseInt(getNotificationsCounter()));
                if (pushObject != null) {
                    generateNotification(MyApplication.getAppContext(), pushObject);
                } else {
                    generateNotification(MyApplication.getAppContext(), pushWithoutReportObject);
                }
            } else {
                // In the foreground no system notification is posted and the counter is left
                // unchanged. PushReceiveActivity gets the push under a key that tells which type
                // it holds, and NEW_TASK is needed because the application context is not an
                // activity.
                Intent pushActivityIntent = new Intent(MyApplication.getAppContext(), PushReceiveActivity.class);
                if (pushObject != null) {
                    pushActivityIntent.putExtra(Constant.PUSH_NOTIFICATION_OBJECT, ObjectToString(pushObject));
                } else {
                    pushActivityIntent.putExtra(Constant.PUSH_NOTIFICATION_NO_REPORT_OBJECT, ObjectToString(pushWithoutReportObject));
                }
                pushActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.getAppContext().startActivity(pushActivityIntent);
            }
        }
    }

    /**
     * Scans running processes for one with foreground importance whose package list includes this
     * app, returning false at the first match and true when none matches.
     */
    public static boolean isBackgroundRunning() {
        Context context_ = MyApplication.getAppContext();
        ActivityManager activityManager = (ActivityManager) context_.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : appProcess.pkgList) {
                    if (activeProcess.equals(context_.getPackageName())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }
}
