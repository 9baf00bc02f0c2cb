/*
 * Tests QR ticket entry by answering the scanner's result intent with the extras zxing's scanner
 * returns, so no camera is used. The QR button is shown only for a concert that allows it. A
 * ticket the stub knows opens the seat result, while an unknown ticket or a server error shows a
 * dialog. The static scan helper is also used by ConcertResultActivityTest.
 */
package kr.co.evvavel.jo1.inputtype;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.google.zxing.client.android.Intents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.concert.ConcertItemListActivity;
import kr.co.evvavel.jo1.concert.ConcertItemListActivityTest;
import kr.co.evvavel.jo1.concert.ConcertResultActivity;
import kr.co.evvavel.jo1.concert.ConcertResultActivityTest;
import stubs.server.StubServer;
import stubs.start.Host;

/** QR ticket entry; the camera's part is handed back as zxing's scanner returns it. */
@RunWith(RobolectricTestRunner.class)
public class SelectInputTypeActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Clicks the QR button and answers the scan it starts with the ticket, as the scanner returns it. */
    public static void scan(SelectInputTypeActivity select, String ticket) {
        select.findViewById(R.id.bt_select_input_type_qr).performClick();
        // The QR button must start BarcodeScannerActivity for a result, and the component check
        // fails if it starts anything else.
        Intent scanner = shadowOf(select).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // The result carries the ticket text and the QR_CODE format in zxing's Intents.Scan
        // extras, as the real scanner returns them.
        shadowOf(select).receiveResult(scanner, Activity.RESULT_OK, new Intent()
                .putExtra(Intents.Scan.RESULT, ticket).putExtra(Intents.Scan.RESULT_FORMAT, "QR_CODE"));
    }

    private static void awaitDialog(String title, int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        // The null check is needed because no dialog may exist yet while the scan result is still
        // being processed.
        Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The title is checked only after the message matches, so it belongs to the dialog that
        // was awaited.
        assertEquals(title, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void qrOnlyWhenTheConcertAllowsAndAScannedTicketOpensTheSeat() {
        // The list stays open under the next screens, so the test can switch its page and click
        // the button again.
        ConcertItemListActivity list = ConcertItemListActivityTest.openList();
        ((ViewPager2) list.findViewById(R.id.locationViewPager)).setCurrentItem(1);
        list.findViewById(R.id.bt_concertitemlist_barcode).performClick();
        // The second concert hides the QR button with INVISIBLE, so it still takes up its place in
        // the layout.
        assertEquals(View.INVISIBLE, Host.next(SelectInputTypeActivity.class).findViewById(R.id.bt_select_input_type_qr).getVisibility());
        ((ViewPager2) list.findViewById(R.id.locationViewPager)).setCurrentItem(0);
        // The test turns back to the first concert, where the QR button must be visible.
        list.findViewById(R.id.bt_concertitemlist_barcode).performClick();
        SelectInputTypeActivity select = Host.next(SelectInputTypeActivity.class);
        assertEquals(View.VISIBLE, select.findViewById(R.id.bt_select_input_type_qr).getVisibility());
        scan(select, "JO1-C001-1005");
        assertEquals("Block B|Row 1|Seat 3", ConcertResultActivityTest.columns(Host.next(ConcertResultActivity.class)));
    }

    @Test
    public void unknownTicketAndServerErrorSaySo() {
        ConcertItemListActivityTest.choose(0, R.id.bt_concertitemlist_barcode);
        SelectInputTypeActivity select = Host.next(SelectInputTypeActivity.class);
        // A ticket of concert C002 is scanned while C001 is chosen, which gives the no-ticket
        // message under an empty title.
        scan(select, "JO1-C002-2001"); // the other concert's ticket
        awaitDialog("", R.string.sci_toast_no_ticket);
        server.status.put(StubServer.SEAT, 500);
        scan(select, "JO1-C001-1001");
        // With the seat endpoint answering 500, the expected title is the server error title
        // followed by "1".
        awaitDialog(select.getString(R.string.alertdialog_server_error_title) + 1, R.string.alertdialog_server_error_noconnect_message);
    }

    @Test
    public void scannerOpensAndItsManualButtonGoesToManualEntry() {
        ConcertItemListActivityTest.choose(0, R.id.bt_concertitemlist_barcode);
        // This test opens the real scanner activity and uses its manual button.
        Host.next(SelectInputTypeActivity.class).findViewById(R.id.bt_select_input_type_qr).performClick();
        Host.next(BarcodeScannerActivity.class).findViewById(R.id.bt_inputmanual).performClick();
        Host.next(InputManualActivity.class);
    }
}
