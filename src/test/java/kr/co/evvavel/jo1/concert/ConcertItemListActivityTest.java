package kr.co.evvavel.jo1.concert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.inputtype.InputManualActivity;
import kr.co.evvavel.jo1.inputtype.SelectInputTypeActivity;
import stubs.server.StubServer;
import stubs.start.Host;

/** The concert list from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ConcertItemListActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the app from the launcher to the filled concert list, as a user does. */
    public static ConcertItemListActivity openList() {
        Host.launch();
        Host.next(MainActivity.class).findViewById(R.id.cv_selectconcertmode).performClick();
        ConcertItemListActivity list = Host.next(ConcertItemListActivity.class);
        Host.await(() -> ((TextView) list.findViewById(R.id.tv_concertitem_location1)).length() > 0);
        return list;
    }

    /** Opens the list, turns to the page and clicks the button (manual or barcode). */
    public static void choose(int page, int button) {
        ConcertItemListActivity list = openList();
        ((ViewPager2) list.findViewById(R.id.locationViewPager)).setCurrentItem(page);
        list.findViewById(button).performClick();
    }

    @Test
    public void headerFollowsThePageAndButtonsOpenThatConcert() {
        ConcertItemListActivity list = openList();
        ViewPager2 pager = list.findViewById(R.id.locationViewPager);
        TextView name = list.findViewById(R.id.tv_concertitem_location1);
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals("JO1 Arena Live", name.getText().toString());
        pager.setCurrentItem(1);
        Host.await(() -> name.getText().toString().equals("JO1 Hall Live"));
        assertEquals("Stub Hall", ((TextView) list.findViewById(R.id.tv_concertitem_location2)).getText().toString());
        // Binding the pages leaves the last page's concert in GlobalData; each button must set its own.
        pager.setCurrentItem(0);
        list.findViewById(R.id.bt_concertitemlist_manual).performClick();
        Host.next(InputManualActivity.class);
        assertEquals("C001", GlobalData.getInstance().getConcertId());
        pager.setCurrentItem(1);
        list.findViewById(R.id.bt_concertitemlist_barcode).performClick();
        Host.next(SelectInputTypeActivity.class);
        assertEquals("C002", GlobalData.getInstance().getConcertId());
    }

    @Test
    public void buttonsWaitForTheListAndPagesKeepFrameAndPoster() {
        Host.launch();
        Host.next(MainActivity.class).findViewById(R.id.cv_selectconcertmode).performClick();
        // The list's request is held back, so the buttons are tapped before it answers.
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ConcertItemListActivity list = Host.next(ConcertItemListActivity.class);
        list.findViewById(R.id.bt_concertitemlist_manual).performClick();
        list.findViewById(R.id.bt_concertitemlist_barcode).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        held.forEach(Runnable::run);
        Host.await(() -> ((TextView) list.findViewById(R.id.tv_concertitem_location1)).length() > 0);

        // The frame stays behind the card's image, where the poster's load cannot replace it.
        ImageView card = ((ViewPager2) list.findViewById(R.id.locationViewPager)).findViewById(R.id.iv_img_concertlist);
        assertNotNull(card.getBackground());
    }
}
