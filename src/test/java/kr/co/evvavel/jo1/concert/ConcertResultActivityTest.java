/*
 * Tests the seat result screen when it is reached from the manual pickers or from a scanned
 * ticket, with a stub server as the backend. Host prepares a new stub server before each test, and
 * the server is stopped after it. The static columns helper reads the screen's seat columns back
 * as one string. SelectInputTypeActivityTest uses it, and the tests here reach the screen through
 * helpers of the input tests.
 */
package kr.co.evvavel.jo1.concert;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.ble.BleSeatConnectionActivity;
import kr.co.evvavel.jo1.inputtype.InputManualActivityTest;
import kr.co.evvavel.jo1.inputtype.SelectInputTypeActivity;
import kr.co.evvavel.jo1.inputtype.SelectInputTypeActivityTest;
import stubs.server.StubServer;
import stubs.start.Host;

/** The seat result for manual and for scanned input. */
@RunWith(RobolectricTestRunner.class)
public class ConcertResultActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The seat columns as "label value", joined by "|" (a scanned ticket's are checked in SelectInputTypeActivityTest). */
    public static String columns(ConcertResultActivity result) {
        // Each child of this layout must be a LinearLayout whose first two children are TextViews,
        // label first and value second. Any other layout makes the casts throw ClassCastException.
        LinearLayout info = result.findViewById(R.id.layout_concertresultcheck_seatinfo);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < info.getChildCount(); i++) {
            LinearLayout column = (LinearLayout) info.getChildAt(i);
            // The separator goes before every column but the first, so three columns read "Block
            // A|Row 1|Seat 1". An empty layout gives "".
            b.append(i == 0 ? "" : "|").append(((TextView) column.getChildAt(0)).getText())
                    .append(' ').append(((TextView) column.getChildAt(1)).getText());
        }
        return b.toString();
    }

    @Test
    public void manualSeatColumnsAndContinueOpensSeatRegistration() {
        // openPickers has already opened manual entry for the first concert and waited for its
        // three pickers, so select sends whatever the pickers show first.
        LinearLayout box = InputManualActivityTest.openPickers();
        ((View) box.getParent()).findViewById(R.id.bt_input_manual_select).performClick();
        ConcertResultActivity result = Host.next(ConcertResultActivity.class);
        assertEquals("JO1 Arena Live", ((TextView) result.findViewById(R.id.tv_ticketwrite_check_location1)).getText().toString());
        assertEquals("Block A|Row 1|Seat 1", columns(result));
        result.findViewById(R.id.bt_concert_result_continue).performClick();
        Host.next(BleSeatConnectionActivity.class);
    }

    @Test
    public void scannedSeatWithValuesMissingShowsThemEmpty() {
        // The stub entry has labels before the ":" and values after it. The value list ends in an
        // empty value after its last "|", so the third column shows only its label.
        server.desc.put("JO1-C001-1005", "Block|Row|Seat:B|1|");
        // This entry has no values part at all, so every column keeps its label with an empty
        // value.
        server.desc.put("JO1-C001-1004", "Block|Row|Seat");
        ConcertItemListActivityTest.choose(0, R.id.bt_concertitemlist_barcode);
        SelectInputTypeActivity select = Host.next(SelectInputTypeActivity.class);
        SelectInputTypeActivityTest.scan(select, "JO1-C001-1005");
        // The trailing space in "Seat " is the separator that columns always adds before the
        // value, here an empty one.
        assertEquals("Block B|Row 1|Seat ", columns(Host.next(ConcertResultActivity.class)));
        SelectInputTypeActivityTest.scan(select, "JO1-C001-1004");
        assertEquals("Block |Row |Seat ", columns(Host.next(ConcertResultActivity.class)));
    }
}
