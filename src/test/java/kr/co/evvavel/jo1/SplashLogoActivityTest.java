/*
 * Runs start-up through the splash screen against the stub server and checks where each outcome
 * leads. A good intro is stored in GlobalApp and GlobalData and opens MainActivity. A newer server
 * version shows an upgrade dialog and stops there. A server error or a bad intro URL gives a
 * dialog titled with an error code, and with no network the user gets a retry dialog.
 */
package kr.co.evvavel.jo1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import kr.co.evvavel.jo1.global.GlobalApp;
import kr.co.evvavel.jo1.global.GlobalData;
import stubs.server.StubServer;
import stubs.start.Host;

/** Start-up through the splash against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SplashLogoActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void storesIntroAndOpensMain() {
        Host.launch();
        Host.next(MainActivity.class);
        // The intro's values are kept in app-wide singletons, where later screens read them.
        assertEquals("LIVE-001", GlobalApp.getInstance().getApp_livestream_concertid());
        assertEquals("1.1.3", GlobalData.getInstance().getSplashLogoDataModel().getApp_android_version());
    }

    @Test
    public void newerServerVersionAsksForUpdate() {
        // Version compares part by part as numbers, so 1.1.10 is above the app's 1.1.3 even though
        // the text "1.1.10" sorts below "1.1.3".
        server.intro.put("app_android_version", "1.1.10");
        Host.launch();
        // This is a plain Dialog, not an AlertDialog, so its message is read from
        // android.R.id.message.
        Host.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.splash_version_upgrade_dialog_message),
                message.getText().toString());
        // The upgrade dialog blocks the way on: MainActivity is not started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void serverErrorShowsItsCode() {
        server.status.put(StubServer.INTRO, 500);
        Host.launch();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A 500 answer is shown as error code 1.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alertdialog_server_errorcode_title) + 1,
                shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void noNetworkOffersRetry() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Host.launch();
        // No await is needed: the check for a network runs during launch, before any request.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alertdialog_wifi_title),
                shadowOf(dialog).getTitle().toString());
        // Retry starts SplashLogoActivity again instead of retrying inside the running screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent()
                .getClassName().endsWith("SplashLogoActivity"));
    }

    @Test
    public void anyActiveConnectionFetchesTheIntro() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // An Ethernet connection is accepted too, not only Wi-Fi or mobile data.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED));
        Host.launch();
        Host.next(MainActivity.class);
    }

    @Test
    public void introAddressThatIsNoUrlShowsItsErrorCode() {
        GlobalApp.getInstance().setUrl_appintrover("no url");
        Host.launch();
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // An intro address that cannot be parsed as a URL is shown as error code 4, apart from the
        // 1 of a server error.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.alertdialog_server_errorcode_title) + 4,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
