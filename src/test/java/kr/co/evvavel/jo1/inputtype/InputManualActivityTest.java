/*
 * Tests manual seat entry, where three NumberPickers are built from the concert's picker info and
 * later pickers narrow as earlier ones change. openPickers goes from the launcher to the first
 * concert's manual entry. scrollOn moves one picker forward the way a user scroll would. Selecting
 * a combination asks the stub server for the seat, and the tests cover a found seat, a combination
 * with no seat and a failing server.
 */
package kr.co.evvavel.jo1.inputtype;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.concert.ConcertItemListActivityTest;
import kr.co.evvavel.jo1.concert.ConcertResultActivity;
import kr.co.evvavel.jo1.global.GlobalData;
import stubs.server.StubServer;
import stubs.start.Host;

/** Manual seat entry with the pickers built from the concert's picker info. */
@RunWith(RobolectricTestRunner.class)
public class InputManualActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens manual entry for the first concert and waits for its three pickers. */
    public static LinearLayout openPickers() {
        ConcertItemListActivityTest.choose(0, R.id.bt_concertitemlist_manual);
        LinearLayout box = Host.next(InputManualActivity.class).findViewById(R.id.layout_pickerbox);
        // The pickers are added only after the picker info arrives from the server, so the test
        // waits for all three.
        Host.await(() -> box.getChildCount() == 3);
        return box;
    }

    /** Turns picker k one row on, as a scroll does; the wheel settles over the next frames. */
    static void scrollOn(LinearLayout box, int k) {
        NumberPicker picker = box.getChildAt(k).findViewById(R.id.number_picker);
        // The target value is worked out before the scroll, because the value changes only as the
        // wheel settles.
        int to = picker.getValue() + 1;
        // View.NO_ID sends the forward scroll action to the picker itself, which starts the
        // animated move to the next row.
        picker.getAccessibilityNodeProvider().performAction(View.NO_ID, AccessibilityNodeInfo.ACTION_SCROLL_FORWARD, null);
        Host.await(() -> {
            // Calling computeScroll on each poll moves the wheel's scroller on, and the picker's
            // value changes once it settles.
            picker.computeScroll();
            return picker.getValue() == to;
        });
    }

    private static String[] rows(LinearLayout box, int k) {
        return ((NumberPicker) box.getChildAt(k).findViewById(R.id.number_picker)).getDisplayedValues();
    }

    @Test
    public void pickersFollowTheFirstAndSelectOpensTheSeat() {
        LinearLayout box = openPickers();
        assertEquals("Seat", ((TextView) box.getChildAt(2).findViewById(R.id.tv_data)).getText().toString());
        assertArrayEquals(new String[] {"A", "B"}, rows(box, 0));
        assertArrayEquals(new String[] {"1", "2"}, rows(box, 2));
        scrollOn(box, 0);
        // With the first picker moved from A to B, the row picker keeps only "1" and the seat
        // picker changes to "1" and "3", so later pickers depend on earlier ones.
        assertArrayEquals(new String[] {"1"}, rows(box, 1));
        assertArrayEquals(new String[] {"1", "3"}, rows(box, 2));
        // The pickers now read B, 1 and 3. This is the same seat the scanned ticket JO1-C001-1005
        // shows in SelectInputTypeActivityTest, so its id is 1005.
        scrollOn(box, 2);
        ((View) box.getParent()).findViewById(R.id.bt_input_manual_select).performClick();
        Host.next(ConcertResultActivity.class);
        assertEquals("1005", GlobalData.getInstance().getSeatDataModel().getId());
    }

    @Test
    public void aCombinationWithNoSeatSaysSo() {
        LinearLayout box = openPickers();
        // The first picker stays on A while the other two move on, which gives a combination the
        // stub has no seat for.
        scrollOn(box, 1);
        scrollOn(box, 2);
        ((View) box.getParent()).findViewById(R.id.bt_input_manual_select).performClick();
        String noSeat = RuntimeEnvironment.getApplication().getString(R.string.itm_toast_noseat);
        // The no-seat message appears in an alert dialog, and no activity is started.
        Host.await(() -> noSeat.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedSeatLookupSaysSo() {
        LinearLayout box = openPickers();
        // The 500 is set only after the pickers have loaded, so the picker info request succeeds
        // and only the seat lookup fails.
        server.status.put(StubServer.SEAT_MANUAL, 500);
        ((View) box.getParent()).findViewById(R.id.bt_input_manual_select).performClick();
        String noConnect = RuntimeEnvironment.getApplication().getString(R.string.alertdialog_server_error_noconnect_message);
        // The failure is shown as a toast, unlike the no-seat case, which uses a dialog.
        Host.await(() -> noConnect.equals(ShadowToast.getTextOfLatestToast()));
    }
}
