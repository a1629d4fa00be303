/*
 * Calls NotificationReceiver.onReceive directly with intents carrying either a JSON payload or a
 * prebuilt Notification, plus an id and a keep-alive flag. It then checks what the
 * NotificationManager holds through Robolectric's shadow. With keep-alive set the notification
 * stays active. Without it the receiver posts and then cancels, which only the
 * RecordingNotificationManager shadow can see, and only in the test configured with it. That
 * shadow's list of posted ids is static and shared across tests, so setUp empties it.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    /**
     * The payload's id, title and text become the notification id and its title and text extras,
     * as the first test checks.
     */
    private static final String PAYLOAD = "{\"id\":7,\"title\":\"Order ready\",\"text\":\"Table 4\"}";

    private Application app;
    private NotificationManager manager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
        RecordingNotificationManager.posted.clear();
    }

    @Test
    public void payloadWithKeepAliveLeavesNotificationPosted() {
        receive(payloadIntent(true));

        StatusBarNotification[] active = manager.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals(7, active[0].getId());
        Notification notification = active[0].getNotification();
        assertEquals("Order ready", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Table 4", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // posted on a channel that exists (SDK 26+)
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
    }

    /**
     * Only this test swaps in the recording shadow; the others use Robolectric's default
     * notification manager shadow.
     */
    @Test
    @Config(shadows = RecordingNotificationManager.class)
    public void payloadWithoutKeepAliveIsPostedThenCancelled() {
        receive(payloadIntent(false));

        // One recorded notify with id 7 plus no active notifications shows the notification was
        // posted and then cancelled, not skipped.
        assertEquals(Collections.singletonList(7), RecordingNotificationManager.posted);
        assertEquals(0, manager.getActiveNotifications().length);
    }

    @Test
    public void prebuiltNotificationIsPostedWithFreshTimestamp() {
        // A fixed past time lets the test tell a replaced timestamp from the builder's own.
        long oldWhen = 1000L;
        Notification prebuilt = new Notification.Builder(app, "prebuilt")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Prebuilt")
                .setWhen(oldWhen)
                .build();
        Intent intent = new Intent(app, NotificationReceiver.class)
                .putExtra(NotificationExtras.EXTRA_NOTIFICATION, prebuilt)
                .putExtra(NotificationExtras.EXTRA_ID, 3)
                .putExtra(NotificationExtras.EXTRA_KEEP_ALIVE, true);

        // The two clock reads bound the new when value: it must fall between before and after, so
        // a leftover 1000 would fail both checks.
        long before = System.currentTimeMillis();
        receive(intent);
        long after = System.currentTimeMillis();

        // The notification is found under 3, the id extra, so the posted id comes from the intent.
        Notification posted = Shadows.shadowOf(manager).getNotification(3);
        assertNotNull(posted);
        assertEquals("Prebuilt", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotEquals(oldWhen, posted.when);
        assertTrue(posted.when >= before && posted.when <= after);
    }

    /**
     * Builds the intent for the JSON payload path; keepAlive decides whether the receiver leaves
     * the notification posted.
     */
    private Intent payloadIntent(boolean keepAlive) {
        return new Intent(app, NotificationReceiver.class)
                .putExtra(NotificationExtras.EXTRA_PAYLOAD, PAYLOAD)
                .putExtra(NotificationExtras.EXTRA_KEEP_ALIVE, keepAlive);
    }

    /**
     * onReceive runs synchronously on a fresh receiver, so every check after this call sees the
     * finished result.
     */
    private void receive(Intent intent) {
        new NotificationReceiver().onReceive(app, intent);
    }

    // Records every notify call, since cancelled notifications leave no trace in the default shadow.
    @Implements(NotificationManager.class)
    public static class RecordingNotificationManager extends ShadowNotificationManager {

        /**
         * Static because Robolectric creates the shadow instance itself; the test reads the list
         * through the class, and setUp clears it between tests.
         */
        static final List<Integer> posted = new ArrayList<>();

        @Override
        @Implementation
        public void notify(String tag, int id, Notification notification) {
            // The id is recorded before delegating, so it stays in the list even after the
            // cancelled notification leaves the active set.
            posted.add(id);
            super.notify(tag, id, notification);
        }
    }

}
