/*
 * Keeps the device's push token, registers it with the backend, and turns push data into
 * navigation or local notifications. startup asks Firebase for the token asynchronously, and both
 * it and tokenChanged go through setToken, which keeps the token in memory and in saved settings,
 * and then pushToken, which registers it only when an access token is saved. shutdown unregisters
 * the in-memory token. handleRemoteMessage opens job tracking from a data message, while
 * displayLocalNotification posts a notification that reopens the app at the splash screen with the
 * job extras.
 */
package com.dradavex.services.notifications;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;

import java.util.List;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.dradavex.App;
import com.dradavex.R;
import com.dradavex.activities.HomeActivity;
import com.dradavex.activities.RateDriverActivity;
import com.dradavex.activities.SplashActivity;
import com.dradavex.activities.TrackingActivity;
import com.dradavex.model.DeviceRegisterCommand;
import com.dradavex.model.RideNowJobStatus;
import com.dradavex.networking.notifications.PushRegister;
import com.dradavex.networking.notifications.PushUnregister;
import com.dradavex.services.UserDefaultsService;

public class PushNotificationService {
    public static final PushNotificationService instance = new PushNotificationService();
    /**
     * Keys read from push data and written as notification intent extras, where the job id is
     * stored as text.
     */
    public static final String JOB_ID = "jobId";
    public static final String JOB_STATUS = "status";
    private String token;

    public void startup() {
        // Read before the asynchronous fetch, since setToken overwrites the saved value once the
        // token arrives.
        String currentToken = UserDefaultsService.loadNotificationToken();
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            // Registration runs in the success callback, so it happens after startup returns; a
            // failed fetch registers nothing.
            if (token != null) {
                setToken(token);
                pushToken(currentToken, this.token);
            }
        });
    }

    public void shutdown() {
        // Only a token obtained in this process is unregistered; if startup's fetch has not
        // finished, nothing is sent.
        if (token != null) {
            DeviceRegisterCommand deviceRegisterCommand = new DeviceRegisterCommand();
            deviceRegisterCommand.deviceToken = token;
            new PushUnregister(deviceRegisterCommand).execute();
        }
    }

    public void tokenChanged(String token) {
        // The previous token is captured before setToken replaces it; the new token is registered
        // only if an access token is saved.
        String currentToken = this.token;
        setToken(token);
        pushToken(currentToken, this.token);
    }

    public void handleRemoteMessage(RemoteMessage remoteMessage) {
        // Messages carrying no data are ignored.
        if (remoteMessage.getData() != null && !remoteMessage.getData().isEmpty()) {
            int jobId;
            String rideStatus;
            try {
                // A missing or non-numeric jobId, e.g. absent or "abc", makes parseInt throw
                // NumberFormatException, so the message is dropped.
                jobId = Integer.parseInt(remoteMessage.getData().get(JOB_ID));
                rideStatus = remoteMessage.getData().get(JOB_STATUS);
            } catch (NumberFormatException error) {
                return;
            }
            ActivityManager activityManager = (ActivityManager) App.getContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
                if (tasks == null || tasks.isEmpty()) {
                    return;
                }
                ActivityManager.RunningTaskInfo task = tasks.get(0);
                ComponentName runningActivity = task.topActivity;
                // Navigation happens only when neither tracking nor rating is on top, and the
                // status maps to a `RideNowJobStatus`.
                if (!runningActivity.getClassName().equals(TrackingActivity.class.getName()) && !runningActivity.getClassName().equals(RateDriverActivity.class.getName()) && RideNowJobStatus.fromString(rideStatus) != null) {
                    Intent homeIntent = new Intent(App.getContext(), HomeActivity.class);
                    // Home sits below tracking in the built back stack, so going back from
                    // tracking returns to home.
                    homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Intent trackingIntent = new Intent(App.getContext(), TrackingActivity.class);
                    // Tracking receives the parsed job id as an int under its own key, plus the
                    // raw status text.
                    trackingIntent.putExtra("job id key", jobId);
                    trackingIntent.putExtra(JOB_STATUS, rideStatus);
                    TaskStackBuilder.create(App.getContext())
                            .addNextIntent(homeIntent)
                            .addNextIntent(trackingIntent)
                            .startActivities();
                }
            }
        }
    }

    public void displayLocalNotification(Context context, String body, int jobId, String rideStatus) {
        Intent resultIntent = new Intent(context, SplashActivity.class);
        resultIntent.putExtra(JOB_ID, String.valueOf(jobId));
        resultIntent.putExtra(JOB_STATUS, rideStatus);
        // Request code 0 with FLAG_UPDATE_CURRENT means each call reuses the same pending intent
        // and replaces its extras with the latest job.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String channel_name = App.getContext().getResources().getString(R.string.app_name);
            int importance_level = NotificationManager.IMPORTANCE_HIGH;
            // On Android O and later a channel is required; the same channel id is used on every
            // call, and its description is set to the message body.
            NotificationChannel notificationChannel = new NotificationChannel("brio", channel_name, importance_level);
            notificationChannel.setDescription(body);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.WHITE);
            notificationChannel.enableVibration(true);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationBuilder = new NotificationCompat.Builder(context, "brio");
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }

        // setDefaults is called twice; the later call wins, so the notification uses default sound
        // and lights.
        notificationBuilder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.notification_icon)
                .setContentText(body)
                .setContentTitle(App.getContext().getString(R.string.app_name))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
                .setContentIntent(pendingIntent);

        if (notificationManager != null) {
            // Fixed id 1 makes each new notification replace the one shown before rather than
            // stack.
            notificationManager.notify(1, notificationBuilder.build());
        }
    }

    private void setToken(String token) {
        // Kept in memory for shutdown and in saved settings so startup can read it on the next
        // launch.
        this.token = token;
        UserDefaultsService.saveNotificationToken(token);
    }

    private void pushToken(String currentToken, String newToken) {
        DeviceRegisterCommand deviceRegisterCommand = new DeviceRegisterCommand();
        deviceRegisterCommand.deviceToken = newToken;

        // Registration is skipped while no access token is saved, and only the new token is sent.
        if (TextUtils.isEmpty(UserDefaultsService.loadAccessToken()))
            return;

        new PushRegister(deviceRegisterCommand).execute();
    }
}
