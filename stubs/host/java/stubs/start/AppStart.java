package stubs.start;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import kr.co.evvavel.jo1.MainActivity;
import stubs.server.StubServer;

/**
 * The start (not part of mvn test): brings up the stub server, launches the app as the launcher
 * does, runs until MainActivity shows, prints which screen is up and saves a PNG of it.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        StubServer server = Host.prepare();
        Activity splash = Host.launch();
        System.out.println("Launched: " + splash.getClass().getName());
        MainActivity main = Host.next(MainActivity.class);
        File png = new File("target/start-screen.png");
        Host.screenshot(main, png);
        System.out.println("Screen up: " + main.getClass().getName() + ", saved as " + png.getPath());
        server.stop();
    }
}
