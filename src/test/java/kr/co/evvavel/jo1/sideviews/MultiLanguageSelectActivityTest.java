/*
 * Tests language choice. The first launch saves ja_JP and home shows Japanese. The drawer opens
 * the language list, and tapping a row saves that language's code and returns to home. Home then
 * shows the new language's name and opens the notice in that language.
 */
package kr.co.evvavel.jo1.sideviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.MainActivityTest;
import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.utils.PreferenceManager;
import stubs.server.StubServer;
import stubs.start.Host;

/** First launch in Japanese, then a language picked from the drawer that home follows. */
@RunWith(RobolectricTestRunner.class)
public class MultiLanguageSelectActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String label(MainActivity main) {
        return ((TextView) main.findViewById(R.id.drawerLanguageView)).getText().toString();
    }

    @Test
    public void firstLaunchIsJapaneseThenATapSwitchesAndSavesAndHomeFollows() {
        ActivityController<MainActivity> home = MainActivityTest.home();
        MainActivity main = home.get();
        // On first launch "ja_JP" is saved under "appLang", so the drawer label reads in Japanese.
        assertEquals("ja_JP", PreferenceManager.getString(main, "appLang"));
        assertEquals("日本語", label(main));

        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // The drawer's language item opens the language screen, and home is paused and stopped as
        // it would be under a covering screen.
        menu.performIdentifierAction(R.id.navigation_item_language, 0);
        home.pause().stop();
        MultiLanguageSelectActivity select = Host.next(MultiLanguageSelectActivity.class);
        ListView list = select.findViewById(R.id.lv_multilanguage);
        String[] names = new String[list.getCount()];
        for (int i = 0; i < names.length; i++) {
            // Each name is read from a row view the adapter builds, because the ListView may not
            // have laid out every row.
            names[i] = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
        }
        assertArrayEquals(new String[] {"한국어", "English", "日本語", "中文（简体）", "中文（繁體）", "ไทย", "français",
                "Portuguese", "العربية"}, names);

        // Position 4 is "中文（繁體）", and its saved code is "zh_RTW".
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4); // zh_rtw
        assertEquals("zh_RTW", PreferenceManager.getString(select, "appLang"));
        assertTrue(select.isFinishing());
        // The language screen finishes and starts home.
        assertEquals(MainActivity.class.getName(), MainActivityTest.opened());
        home.restart().resume(); // REORDER_TO_FRONT brings the home screen below back
        assertEquals("中文（繁體）", label(main));
        menu.performIdentifierAction(R.id.navigation_item_notice, 0);
        // The notice item opens a page whose address ends with the suffix for the saved language,
        // here zh_hant.
        assertEquals("http://notice.lightstick.example/artist-notice-zh_hant", MainActivityTest.opened());
    }
}
