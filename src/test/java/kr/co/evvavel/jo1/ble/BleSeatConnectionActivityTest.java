/*
 * Walks a ticket from concert choice through QR scan and seat lookup on the stub server to
 * BleSeatConnectionActivity, which scans for the stub stick and writes the seat frame to it.
 * frame() builds the 57-byte frame a test expects, and the stick records every frame it receives.
 * One test checks that the link is closed after the write and that confirming saves the ticket in
 * preferences. The others check that a stick at -61 RSSI is skipped until it reaches -60, and that
 * a failed write is shown with a retry button.
 */
package kr.co.evvavel.jo1.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.concert.ConcertItemListActivityTest;
import kr.co.evvavel.jo1.concert.ConcertResultActivity;
import kr.co.evvavel.jo1.dialog.SeatEntryCompleteDialog;
import kr.co.evvavel.jo1.inputtype.SelectInputTypeActivity;
import kr.co.evvavel.jo1.inputtype.SelectInputTypeActivityTest;
import kr.co.evvavel.jo1.utils.PreferenceManager;
import stubs.server.StubServer;
import stubs.start.Host;
import stubs.stick.LightStick;

/** A ticket scanned and looked up on the stub server is registered on the stick. */
@RunWith(RobolectricTestRunner.class)
public class BleSeatConnectionActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;
    private LightStick stick;

    @Before
    public void setUp() {
        server = Host.prepare();
        // At -50 the stick is within the accepted signal range;
        // stickBelowRssiRangeIsNotTakenUntilInRange moves it out and back in.
        stick = new LightStick("00:11:22:33:44:55", -50);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Concert C001 chosen, ticket scanned on the QR screen, Continue on the seat result. */
    private BleSeatConnectionActivity register(String ticket) {
        ConcertItemListActivityTest.openList();
        ConcertItemListActivityTest.choose(0, R.id.bt_concertitemlist_barcode);
        SelectInputTypeActivityTest.scan(Host.next(SelectInputTypeActivity.class), ticket);
        Host.next(ConcertResultActivity.class).findViewById(R.id.bt_concert_result_continue).performClick();
        // Each Host.next call builds the screen the previous step started, so the steps must run
        // in this order.
        return Host.next(BleSeatConnectionActivity.class);
    }

    /** 01 02, concertno and a1..a53 of the seat, then the low byte of their sum. */
    public static byte[] frame(int... values) {
        // 57 bytes: 2 header bytes, 54 values at indices 2 to 55 and the checksum at index 56.
        // Values not given stay 0.
        byte[] frame = new byte[57];
        frame[0] = 0x01;
        frame[1] = 0x02;
        for (int i = 0; i < values.length; i++) {
            frame[i + 2] = (byte) values[i];
            // Bytes add with wrap-around, so the checksum is the sum mod 256. For the frame
            // asserted below, 1+20+29+10+19+2+3+1+1+1+1 = 88.
            frame[56] += (byte) values[i];
        }
        return frame;
    }

    private static String status(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tv_bleseat_status)).getText().toString();
    }

    @Test
    public void seatFrameReachesStickAndTicketIsSaved() {
        register("JO1-C001-1002");
        // One advertise reaches the scan, and the completion dialog comes only after the write.
        assertEquals(1, stick.advertise());
        Host.await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(1, stick.getFrames().size());
        assertArrayEquals(frame(1, 0, 20, 0, 29, 0, 10, 0, 19, 2, 3, 1, 1, 1, 1), stick.getFrames().get(0));
        // The screen closes the link after its single write.
        assertFalse(stick.isConnected());

        // Only confirming the dialog saves the ticket and returns to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.option_codetype_dialog_positive).performClick();
        assertEquals("1002", PreferenceManager.getString(app, "id"));
        assertEquals("Block|Row|Seat:A|1|2", PreferenceManager.getString(app, "desc"));
        assertEquals("C001", PreferenceManager.getString(app, "concert_id"));
        assertEquals("JO1 Arena Live", PreferenceManager.getString(app, "concert_name"));
        assertEquals("2024-12-20", PreferenceManager.getString(app, "concert_date"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stickBelowRssiRangeIsNotTakenUntilInRange() {
        // -61 is just outside the accepted range and -60, set below, is just inside, so -60 is the
        // weakest signal taken.
        stick.setRssi(-61);
        BleSeatConnectionActivity screen = register("JO1-C001-1001");
        assertEquals(1, stick.advertise());
        // Idling for SCAN_PERIOD lets the scan run out, which shows the not-found status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BluetoothLeService.SCAN_PERIOD));
        assertTrue(stick.getFrames().isEmpty());
        assertEquals(app.getString(R.string.ble_status_notfound), status(screen));

        stick.setRssi(-60);
        // Retry starts a fresh scan, which now takes the stick and writes one frame.
        screen.findViewById(R.id.bt_bleseat_retry).performClick();
        assertEquals(1, stick.advertise());
        Host.await(() -> stick.getFrames().size() == 1);
    }

    @Test
    public void failedWriteIsReported() {
        // With writes failing, no frame is recorded, the status shows the failure, retry is
        // offered and no completion dialog appears.
        stick.setFailWrites(true);
        BleSeatConnectionActivity screen = register("JO1-C001-1001");
        stick.advertise();
        Host.await(() -> app.getString(R.string.ble_status_write_failed).equals(status(screen)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bt_bleseat_retry).getVisibility());
        assertTrue(stick.getFrames().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SeatEntryCompleteDialog);
    }
}
