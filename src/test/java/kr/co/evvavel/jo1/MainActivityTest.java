/*
 * Tests the home screen and its drawer after a real start-up through the splash screen, which
 * fetches the intro from the stub server. home() launches the app, takes the intent the splash
 * starts and builds MainActivity from it. Because the intro is read at launch, a test changes
 * server.intro and then calls home() again. opened() pops the next started activity and reports
 * its page URL or class, or else the message of the latest dialog, so taps and drawer items are
 * checked by what they open.
 */
package kr.co.evvavel.jo1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.evvavel.jo1.concert.ConcertItemListActivity;
import kr.co.evvavel.jo1.sideviews.ColorWheelActivity;
import kr.co.evvavel.jo1.sideviews.EvvavelWebViewActivity;
import kr.co.evvavel.jo1.sideviews.MultiLanguageSelectActivity;
import kr.co.evvavel.jo1.sideviews.TicketCheckActivity;
import kr.co.evvavel.jo1.utils.PreferenceManager;
import stubs.server.StubServer;
import stubs.start.Host;

/** Home and drawer, with the intro the splash fetched from the stub server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Launches the app up to the home screen the splash opens; the controller then plays Android's part. */
    public static ActivityController<MainActivity> home() {
        Host.launch();
        Intent[] next = new Intent[1];
        // getNextStartedActivity() removes the intent it returns, so the one the splash started is
        // used up here.
        Host.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup();
    }

    /** The page URL, or else the class, of the next screen the app started; with none, the latest dialog's text. */
    public static String opened() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            // With no activity started, the latest alert dialog must exist, or this line throws.
            return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        }
        // Screens that show a web page carry its URL under this extra; any other screen is
        // reported by class name.
        Object uri = intent.getParcelableExtra("web_uri_identifier");
        return uri != null ? uri.toString() : intent.getComponent().getClassName();
    }

    private static String tap(MainActivity main, int card) {
        main.findViewById(card).performClick();
        return opened();
    }

    @Test
    public void cardsFollowVersionControl() {
        MainActivity main = home().get();
        assertEquals(ConcertItemListActivity.class.getName(), tap(main, R.id.cv_selectconcertmode));
        assertEquals(ColorWheelActivity.class.getName(), tap(main, R.id.cv_selectselfmode));

        // The intro is fetched at launch, so the new value applies only to the next home().
        server.intro.put("app_version_control", "2");
        main = home().get();
        // With version control "2", concert mode shows a popup instead of opening the list, while
        // self mode still opens.
        assertEquals(main.getString(R.string.tv_main_popup_prepareforconcert), tap(main, R.id.cv_selectconcertmode));
        assertEquals(ColorWheelActivity.class.getName(), tap(main, R.id.cv_selectselfmode));

        server.intro.put("app_version_control", "3");
        main = home().get();
        assertEquals(ConcertItemListActivity.class.getName(), tap(main, R.id.cv_selectconcertmode));
        // With "3" it is the other way round: concert mode opens and self mode shows its message.
        assertEquals("Self mode is not available now.", tap(main, R.id.cv_selectselfmode));
    }

    @Test
    public void noticeInCurrentLanguageAndLiveButtonOnlyForOne() {
        PreferenceManager.setString(app, "appLang", "ko");
        MainActivity main = home().get();
        // The notice comes up as a dialog on entry, in the language stored under appLang.
        assertEquals("공지: 라이브 스트리밍이 있습니다.", opened());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bt_livestream).getVisibility());

        server.intro.put("app_livestream_control", "2");
        // Any value other than the default hides the live button; here "2" makes it INVISIBLE.
        assertEquals(View.INVISIBLE, home().get().findViewById(R.id.bt_livestream).getVisibility());
    }

    @Test
    public void gpsOffGivesClosingDialog() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity main = home().get();
        assertEquals(main.getString(R.string.gps_dialog_message), opened());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so the finish queued by the button click runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity main = home().get();
        main.onBackPressed();
        assertEquals(main.getString(R.string.main_backpress_toast), ShadowToast.getTextOfLatestToast());
        // Moving the stored time back 2.5 s makes the first press too old, so the second press
        // only shows the toast again and starts the count over. The third press then falls within
        // 2 s of it and finishes the activity.
        main.BACK_PRESSED_TIME -= 2500; // that press was 2.5 s ago
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerItemsOpenTheirScreensInTheCurrentLanguage() {
        MainActivity main = home().get();
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // This test sets no appLang, and here every page URL ends in -ja.
        String page = "http://notice.lightstick.example/artist-";
        int[] items = {R.id.navigation_item_myticketpage, R.id.navigation_item_howtouse, R.id.navigation_item_qa,
                R.id.navigation_item_notice, R.id.navigation_item_userpolicy, R.id.navigation_item_language,
                R.id.navigation_item_website};
        String[] screens = {TicketCheckActivity.class.getName(), page + "howtouse-ja", page + "qna-ja",
                page + "notice-ja", page + "userpolicy-ja", MultiLanguageSelectActivity.class.getName(),
                "https://artist-site.example"};
        for (int i = 0; i < items.length; i++) {
            menu.performIdentifierAction(items[i], 0);
            // opened() pops each intent, so every item is checked against its own screen.
            assertEquals(screens[i], opened());
        }

        menu.performIdentifierAction(R.id.navigation_item_qa, 0);
        // Host.next builds the started web view screen, so this checks that the URL it loads is
        // the one it was given.
        WebView web = Host.next(EvvavelWebViewActivity.class).findViewById(R.id.webView);
        assertEquals(page + "qna-ja", shadowOf(web).getLastLoadedUrl());
    }
}
