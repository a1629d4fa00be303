/*
 * Posts a notification built from a NotificationPayload on one default-importance channel and
 * cancels it by id. It also holds the intent extra keys and a single Gson instance, so the payload
 * JSON is parsed the same way wherever it is read.
 */
package app.notify;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;

import app.notify.model.NotificationPayload;

public final class NotificationExtras {

    // Intent extras read by NotificationReceiver
    public static final String EXTRA_PAYLOAD = "app.notify.extra.PAYLOAD";
    public static final String EXTRA_KEEP_ALIVE = "app.notify.extra.KEEP_ALIVE";
    public static final String EXTRA_NOTIFICATION = "app.notify.extra.NOTIFICATION";
    public static final String EXTRA_ID = "app.notify.extra.ID";

    static final String CHANNEL_ID = "app.notify.channel";
    private static final String CHANNEL_NAME = "Notifications";

    /**
     * Built once and handed out by getGson(); Gson keeps no state between calls, so one instance
     * can be shared across threads.
     */
    private static final Gson GSON = new Gson();

    private NotificationExtras() {
    }

    public static Gson getGson() {
        return GSON;
    }

    /**
     * Creating the channel on every call is harmless, because re-creating an existing channel id
     * does not reset settings the user has changed.
     */
    public static void showNotification(Context context, NotificationPayload payload) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        // The channel is needed on SDK 26+; the compat call does nothing below that.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(
                CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(CHANNEL_NAME)
                .build());

        // A framework icon, so the library needs no resources of its own.
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(payload.title)
                .setContentText(payload.text)
                .setAutoCancel(true)
                .build();
        // Posting again with the same id replaces the notification already shown instead of adding
        // a second one; cancelNotification removes it by that id.
        manager.notify(payload.id, notification);
    }

    public static void cancelNotification(int id, Context context) {
        NotificationManagerCompat.from(context).cancel(id);
    }

}
