/*
 * Tests the messaging service by building it with Robolectric and handing it messages in the form
 * Firebase delivers them. A notification message posts a system notification, raises a counter
 * kept in preferences and shows the bell on the home screen. A data-only message only sends a
 * local broadcast. Each test runs against a fresh stub server and stops it afterwards.
 */
package kr.co.evvavel.jo1.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.MainActivityTest;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.sideviews.EvvavelWebViewActivity;
import kr.co.evvavel.jo1.utils.PreferenceManager;
import stubs.server.StubServer;
import stubs.start.Host;

/** A message handed to the service as Firebase delivers it, and the bell it shows on home. */
@RunWith(RobolectricTestRunner.class)
public class FireBaseMessagingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the shadow of the real NotificationManager, so it sees the notifications the service
     * posts through the system service.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Firebase's wire form: the notification travels as gcm.n.* data keys. */
    private void receive(RemoteMessage.Builder message) {
        // A new service is created for each message, and onMessageReceived is called directly
        // instead of through Firebase's delivery.
        Robolectric.buildService(FireBaseMessagingService.class).create().get().onMessageReceived(message.build());
        // Idling the main looper runs any work the service posted, such as the bell update, before
        // the assertions read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void notificationIsPostedAndTheBellOpensTheNoticeUntilRead() {
        ActivityController<MainActivity> home = MainActivityTest.home();
        View bell = home.get().findViewById(R.id.bt_notice_bell);
        assertEquals(View.INVISIBLE, bell.getVisibility());

        // The "gcm.n.e" flag set to "1" is what makes this message a notification message rather
        // than a data-only one.
        receive(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("gcm.n.e", "1")
                .addData("gcm.n.title", "JO1").addData("gcm.n.body", "New notice"));
        assertEquals("New notice", shadowOf(notifications.getNotification(0)).getContentText().toString());
        // The preference counter goes up for a notification message. The data-only test expects it
        // to stay at 0.
        assertEquals(1, PreferenceManager.getInt(app, "onMessageReceived"));
        assertEquals(View.VISIBLE, bell.getVisibility());

        bell.performClick();
        // Home is paused and stopped as the new screen covers it, and it is restarted and resumed
        // on return, so it reads its state again and hides the bell.
        home.pause().stop();
        Host.next(EvvavelWebViewActivity.class);
        home.restart().resume();
        assertEquals(View.INVISIBLE, bell.getVisibility());
    }

    @Test
    public void dataOnlyMessageOnlyBroadcasts() {
        // The count is a one-element array so the anonymous receiver can change it.
        int[] heard = {0};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard[0]++;
            }
        }, new IntentFilter("firebaseMessaging"));
        receive(new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("scene", "1"));
        // Exactly one broadcast is expected, with no notification and with the counter left at 0.
        assertEquals(1, heard[0]);
        assertTrue(notifications.getAllNotifications().isEmpty());
        assertEquals(0, PreferenceManager.getInt(app, "onMessageReceived"));
    }
}
