/*
 * Receives Firebase push messages, takes the known fields out of their data map and builds a
 * NotificationMessage from them. dispatchMessage then either starts an activity directly, when the
 * configuration is enabled and the app is foreground or visible, or posts a system notification
 * whose tap opens that same intent. On API 26 and later each message channel id maps to a pair of
 * channels, default and high importance, and the message's priority picks one. A new registration
 * token triggers PushRegistration.requestToken, and a successful payload goes to
 * NotificationManager2.dispatchRequest.
 */
package com.cyvevex.digipass.sdk.utils.notification.client;

import strings.StringTable;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.cyvevex.digipass.sdk.utils.notification.client.exceptions.NotificationSDKClientException;

import androidx.core.app.NotificationCompat;

import app.push.PushRegistration;

import com.cyvevex.dp4mobile.common.managers.NotificationManager2;

import notify.ByteEncoder;
import notify.NotificationConfig;
import notify.NotificationMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * FirebaseMessagingService that forwards received messages to the running app or shows them as a notification.
 */
public class NotificationIntentService extends FirebaseMessagingService {

    public static final String TAG = "com.cyvevex.digipass.sdk.utils.notification.client.NotificationIntentService";

    /**
     * getMyMemoryState fills the info for the calling process; only the foreground and visible
     * importance levels count as in front, so any other state leads to a posted notification
     * instead of a started activity.
     */
    private boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo appProcessInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(appProcessInfo);
        return (appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                || appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE);
    }

    private int getIconResId(final Context context) throws NotificationSDKClientException {
        // The configured icon; the optional layout id names a layout, which is no icon.
        return NotificationConfig.getInstance(context).getIconResId();
    }

    private Notification buildNotification(final Intent intent, final Context context, final NotificationMessage message) throws NotificationSDKClientException {
        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        int sdkVersion = android.os.Build.VERSION.SDK_INT;

        NotificationCompat.Builder builder = null;

        // From API 26 on, notifications need a channel: a default one and a high-importance one are used.
        if (sdkVersion >= android.os.Build.VERSION_CODES.O) {

            String alertChannel = message.getChannelId();
            // The priority channel id is the message channel id plus a fixed suffix, so every
            // message channel gets a pair of channels; both are ensured on each call, but
            // ensureChannel only creates the ones that do not exist yet.
            String priorityChannel = alertChannel + StringTable.get(232);

            ensureChannel(context, alertChannel, NotificationManager.IMPORTANCE_DEFAULT);
            ensureChannel(context, priorityChannel, NotificationManager.IMPORTANCE_HIGH);

            String channelId;
            if (!message.isPriority()) {
                channelId = alertChannel;
            } else {
                channelId = priorityChannel;
            }

            builder = new NotificationCompat.Builder(context, channelId);
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setDefaults(NotificationCompat.DEFAULT_ALL);

        // Channel importance governs on API 26 and later, while this builder priority is what
        // older devices use, so both are set from the same isPriority flag.
        if (message.isPriority()) {
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        } else {
            builder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
        }

        builder.setSmallIcon(getIconResId(context))
                .setContentTitle(message.getTitle())
                .setSound(alarmSound)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getBody()))
                .setContentText(message.getBody())
                .setColor(NotificationConfig.getInstance(context).getColor())
                .setAutoCancel(true);

        // FLAG_IMMUTABLE is available from API 23 on
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (sdkVersion >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }

        // The message id is the request code; with FLAG_UPDATE_CURRENT a later message with the
        // same id updates the extras of the existing pending intent, while different ids give
        // separate pending intents.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, message.getId(), intent, flag);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    /**
     * Removing the key leaves only the unrecognised entries in the map, which onMessageReceived
     * passes on as the message's extras; a missing key yields null.
     */
    private String takeValue(final Map<String, String> data, String key) {
        String value = data.get(key);
        data.remove(key);
        return value;
    }

    private void showNotification(final Context context, final int id,
                                  final Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringTable.get(233));
        // Notifications are keyed by tag and id, so a message with the id of one still shown
        // replaces it rather than adding a second one.
        notificationManager.notify(StringTable.get(234), id, notification);
    }

    /**
     * Starts an activity with the data in case this is enabled and the app is in foreground, or shows a notification
     * otherwise.
     *
     * @param context   The Android context
     * @param message   Notification message data
     */
    private void dispatchMessage(final Context context, final NotificationMessage message) {

        try {

            String key = NotificationConfig.getInstance(context).getKey();

            final Intent intent = new Intent();
            // The configured key is set as the intent's type, which takes part in matching the
            // intent to an activity.
            intent.setType(key);
            intent.putExtra(StringTable.get(235),    message.getData());
            intent.putExtra(StringTable.get(236), (HashMap<String, String>) message.getExtras());
            intent.setAction(StringTable.get(237));

            boolean isActive = NotificationConfig.getInstance(context).isEnabled();
            String foregroundKey = StringTable.get(238);
            // Both conditions are needed for the direct path: with the feature disabled or the app
            // in the background the user only sees a notification.
            if (isActive && isAppInForeground()) {
                // startActivity is called from a service, not from an activity, so a new task flag
                // is required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The same extra key marks on both paths whether the intent was delivered directly
                // or through a notification tap.
                intent.putExtra(foregroundKey, true);
                startActivity(intent);
            } else {
                intent.putExtra(foregroundKey, false);
                Notification notification = buildNotification(intent, context, message);
                showNotification(context, message.getId(), notification);
            }

        } catch (NotificationSDKClientException e) {
            // Failures are only logged, so the message is dropped; for code -5450 the cause's
            // message is logged as well when a cause exists.
            Log.w(TAG, StringTable.get(239) + e.getErrorCode());
            if (e.getErrorCode() == -5450) {
                Throwable t = e.getCause();
                if (t != null)
                    Log.w(TAG, t.getMessage());
            }
        }
    }

    /**
     * Only called from buildNotification behind the API 26 check. An existing channel is left
     * untouched, so later changes to the configured title, description or importance do not reach
     * channels created earlier.
     */
    @TargetApi(android.os.Build.VERSION_CODES.O)

    private void ensureChannel(Context context, String pChannelId, int pImportance) throws NotificationSDKClientException {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(StringTable.get(240));

        NotificationChannel channel = notificationManager.getNotificationChannel(pChannelId);

        if (channel == null) {
            // Only create a NotificationChannel if we never created one before.
            CharSequence name = NotificationConfig.getInstance(context).getTitle();
            String description = NotificationConfig.getInstance(context).getChannel();

            channel = new NotificationChannel(pChannelId, name, pImportance);
            channel.setDescription(description);

            channel.enableVibration(true);

            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * A new registration token: its payload is sent to the server for each account registered
     * for push messages under an older one.
     */
    @Override
    public void onNewToken(String token) {
        // The token itself is not passed on; requestToken produces the payload, and a failure is
        // only logged, with no retry here.
        PushRegistration.requestToken(getBaseContext(), new PushRegistration.TokenCallback() {
            @Override
            public void onSuccess(String payload) {
                NotificationManager2.dispatchRequest(payload);
            }

            @Override
            public void onFailure(NotificationSDKClientException exception) {
                Log.w(NotificationIntentService.class.getSimpleName(), exception.getMessage(), exception);
            }
        });
    }

    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {

        Map<String, String> data = remoteMessage.getData();
        // Each known field is taken out of the data map, so the map left over for the extras holds
        // only the remaining entries.
        final String id = takeValue(data, StringTable.get(241));
        final String title = takeValue(data, StringTable.get(242));
        final String body = takeValue(data, StringTable.get(243));
        final String channel = takeValue(data, StringTable.get(244));
        final String priorityStr = takeValue(data, StringTable.get(245));
        // Priority is set only when the value equals the table string exactly; a missing value
        // gives null and so false.
        final boolean isPriority = StringTable.get(246).equals(priorityStr);

        int messageId;

        // An empty or missing id, or the value -1, yields a random id; for example "42" is parsed
        // to 42 and used as it is.
        if (ByteEncoder.isEmpty(id)) {
            messageId = generateNotificationId();
        } else {
            messageId = Integer.parseInt(id);
            if (messageId == -1) {
                messageId = generateNotificationId();
            }
        }

        // A message without a title, body or channel is dropped silently, after its id has already
        // been worked out.
        if (title == null || body == null || channel == null) {
            return;
        }

        final NotificationMessage message = new NotificationMessage(messageId, title, body, channel, getPackageName(), isPriority, new HashMap<>(data));
        dispatchMessage(getBaseContext(), message);
    }

    private int generateNotificationId() {
        // The cast keeps the low 32 bits of the UUID's most significant half, so the id can be any
        // int, negative ones included.
        return (int) UUID.randomUUID().getMostSignificantBits();
    }
}
