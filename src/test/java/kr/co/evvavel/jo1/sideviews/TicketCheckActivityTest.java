/*
 * Checks, under Robolectric, how TicketCheckActivity shows a ticket saved in preferences, looks
 * its seat up, hands over to BleSeatConnectionActivity, and clears or refuses the ticket. setUp
 * calls Host.prepare, which resets the GlobalApp and GlobalData singletons, starts a local HTTP
 * server and points the app's URLs at it; tearDown stops that server. openSaved writes the ticket
 * keys before starting the activity, because the activity reads them as it is created. Host.await
 * and Host.next idle the main looper until a condition holds or an activity is started, so
 * asynchronous lookups and screen changes finish before the asserts run.
 */
package kr.co.evvavel.jo1.sideviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.ble.BleSeatConnectionActivity;
import kr.co.evvavel.jo1.ble.BleSeatConnectionActivityTest;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.utils.PreferenceManager;
import stubs.server.StubServer;
import stubs.start.Host;
import stubs.stick.LightStick;

/** My ticket shows, checks, re-registers or discards the saved ticket. */
@RunWith(RobolectricTestRunner.class)
public class TicketCheckActivityTest {
    /**
     * The same Application the activity runs in, so values written through PreferenceManager here
     * are the ones it reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        // This must come before any activity starts, or the app would keep the previous test's
        // singletons and server URLs.
        server = Host.prepare();
    }

    @After
    public void tearDown() {
        // The next test's Host.prepare starts a fresh server on a new port, so this one must be
        // shut down here.
        server.stop();
    }

    /** A ticket saved as seat registration saves it. */
    private Activity openSaved(String id) {
        // The labels before ':' and the values after it pair up by position on '|': Block=A,
        // Row=2, Seat=1.
        return openSaved(id, "Block|Row|Seat:A|2|1");
    }

    private Activity openSaved(String id, String desc) {
        PreferenceManager.setString(app, "id", id);
        PreferenceManager.setString(app, "desc", desc);
        PreferenceManager.setString(app, "concert_id", "C001");
        PreferenceManager.setString(app, "concert_name", "JO1 Arena Live");
        PreferenceManager.setString(app, "concert_location", "Stub Arena");
        PreferenceManager.setString(app, "concert_date", "2024-12-20");
        // Host.start runs the activity through resume, so every key above must already be saved.
        return Host.start(new Intent(app, TicketCheckActivity.class));
    }

    private void assertHomeStarted() {
        // startActivity may be posted to the main looper, so pending tasks are run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void savedTicketIsShownCheckedAndReRegistered() {
        // This is created before the screen opens; its constructor needs Bluetooth, which
        // Host.prepare turned on.
        LightStick stick = new LightStick("00:11:22:33:44:55", -50);
        Activity screen = openSaved("1003");
        // Child 1 of the seat block is the second label/value row, "Row" with "2" from the default
        // desc.
        ViewGroup row = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.layout_ticketcheck_seatinfo)).getChildAt(1);
        // One row for each of the three labels in the desc.
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.layout_ticketcheck_seatinfo)).getChildCount());
        assertEquals("Row", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals("2", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("JO1 Arena Live", ((TextView) screen.findViewById(R.id.tv_ticketcheck_location1)).getText().toString());
        // The stub server answers seat 1003 only to ci=C001&tci=1003.
        Host.await(() -> GlobalData.getInstance().getSeatDataModel() != null);
        assertEquals("1003", GlobalData.getInstance().getSeatDataModel().getId());

        screen.findViewById(R.id.bt_checkticket).performClick();
        Host.next(BleSeatConnectionActivity.class);
        // The advertisement reaches only scans running now, so it has to come after
        // BleSeatConnectionActivity is up and scanning.
        stick.advertise();
        Host.await(() -> ShadowDialog.getLatestDialog() != null);
        // The first frame the stick recorded must equal the one
        // BleSeatConnectionActivityTest.frame builds from these values.
        assertArrayEquals(BleSeatConnectionActivityTest.frame(1, 0, 10, 0, 19, 0, 20, 0, 29, 1, 2, 2, 1, 2, 1),
                stick.getFrames().get(0));
        // Confirming the dialog keeps the saved concert and returns to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.option_codetype_dialog_positive).performClick();
        assertEquals("JO1 Arena Live", PreferenceManager.getString(app, "concert_name"));
        assertHomeStarted();
    }

    @Test
    public void ticketTheServerDoesNotKnowIsNotRegistered() {
        // When no seat matches, the server answers with a single row whose id is "", so 9999 still
        // produces a seat model.
        Activity screen = openSaved("9999");
        Host.await(() -> GlobalData.getInstance().getSeatDataModel() != null);
        screen.findViewById(R.id.bt_checkticket).performClick();
        Activity seat = Host.next(BleSeatConnectionActivity.class);
        // With that empty seat, the BLE screen shows the "no seat" status.
        assertEquals(app.getString(R.string.bleseat_status_noseat),
                ((TextView) seat.findViewById(R.id.tv_bleseat_status)).getText().toString());
    }

    @Test
    public void discardClearsTheTicket() {
        Activity screen = openSaved("1003");
        screen.findViewById(R.id.bt_ticketcheckretry).performClick();
        // The retry button asks for confirmation first, and the positive button discards the
        // ticket.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHomeStarted();
        // After discarding, the saved id reads back as empty.
        assertTrue(PreferenceManager.getString(app, "id").isEmpty());
    }

    @Test
    public void noSavedTicketSaysSo() {
        // Nothing is saved through openSaved here, so the activity finds no ticket.
        Activity screen = Host.start(new Intent(app, TicketCheckActivity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog message is the "no seat" string followed by a newline.
        assertEquals(app.getString(R.string.toast_ticketcheck_noseat) + "\n", shadowOf(dialog).getMessage().toString());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.bt_checkticket).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertHomeStarted();
    }

    @Test
    public void savedDescWithValuesMissingShowsThemEmpty() {
        // One desc lacks the last value, and the other has no value part at all, yet both must
        // still give three rows.
        for (String desc : new String[] {"Block|Row|Seat:A|2", "Block|Row|Seat"}) {
            ViewGroup seat = openSaved("1003", desc).findViewById(R.id.layout_ticketcheck_seatinfo);
            assertEquals(3, seat.getChildCount());
            // The Seat row, the third one, shows an empty value instead of failing.
            assertEquals("", ((TextView) ((ViewGroup) seat.getChildAt(2)).getChildAt(1)).getText().toString());
        }
    }
}
