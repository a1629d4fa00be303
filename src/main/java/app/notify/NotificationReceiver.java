/*
 * Handles a notification broadcast in one of two ways: with no JSON payload extra it posts the
 * Parcelable notification carried in the intent, otherwise it parses the payload with the shared
 * Gson instance and shows it through NotificationExtras. Either way it then cancels the
 * notification by the same id unless the keep-alive extra is true.
 */
package app.notify;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import app.notify.model.NotificationPayload;
import app.notify.util.StringUtils;

public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);

        String payloadStr = intent.getStringExtra(NotificationExtras.EXTRA_PAYLOAD);
        // Defaults to false, so an intent without this extra has its notification canceled at the
        // end.
        boolean keepNotification = intent.getBooleanExtra(NotificationExtras.EXTRA_KEEP_ALIVE, false);
        Integer actualID;

        if (StringUtils.isNullOrEmpty(payloadStr)) {
            // no payload: post the prebuilt notification with a fresh timestamp
            Notification notification = intent.getParcelableExtra(NotificationExtras.EXTRA_NOTIFICATION);
            notification.when = System.currentTimeMillis();
            // A missing id extra falls back to 0.
            actualID = intent.getIntExtra(NotificationExtras.EXTRA_ID, 0);
            manager.notify(actualID, notification);
        } else {
            Type payloadType = new TypeToken<NotificationPayload>() { }.getType();
            NotificationPayload payload = NotificationExtras.getGson().fromJson(payloadStr, payloadType);
            NotificationExtras.showNotification(context, payload);
            actualID = payload.id;
        }

        if(keepNotification)return;

        NotificationExtras.cancelNotification(actualID, context);
    }

}
