/*
 * Tests the live screen, which connects the light stick and lights it with the scene the stub
 * server reports for the live show. The clock can be paused and moved by hour, minute or second,
 * and the stick follows the scene at the new position. Leaving the screen returns to home and
 * turns the stick off. A second test counts the clock's queued ticks through reflection to check
 * that a reconnect leaves exactly one tick queued.
 */
package kr.co.evvavel.jo1.sideviews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import kr.co.evvavel.jo1.MainActivity;
import kr.co.evvavel.jo1.R;
import stubs.server.StubServer;
import stubs.start.Host;
import stubs.stick.LightStick;

/** The live screen connects the stick through EvvaVel and the stick follows the live show's current scene. */
@RunWith(RobolectricTestRunner.class)
public class LiveStreamActivityTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = Host.prepare();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String rgb(byte[] f) {
        // Bytes 5 to 7 of a frame hold red, green and blue, and masking with 255 reads them as 0
        // to 255 instead of signed values.
        return (f[5] & 255) + "," + (f[6] & 255) + "," + (f[7] & 255);
    }

    private static String lit(LightStick stick) {
        List<byte[]> f = stick.getFrames();
        // With no frames yet this returns "", so the await calls keep polling instead of throwing.
        return f.isEmpty() ? "" : rgb(f.get(f.size() - 1));
    }

    @Test
    public void stickFollowsTheLiveShow() {
        LightStick stick = new LightStick("00:11:22:33:44:55", -50);
        Host.launch();
        Host.next(MainActivity.class).findViewById(R.id.bt_livestream).performClick();
        // The screen is built from the intent that home started, so the test holds its controller
        // and can drive its lifecycle later.
        ActivityController<LiveStreamActivity> controller = Robolectric.buildActivity(LiveStreamActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        LiveStreamActivity live = controller.get();

        live.findViewById(R.id.bt_streamplayer_bleconnect).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The stick keeps advertising until advertise returns more than zero.
        Host.await(() -> stick.advertise() > 0);
        // The timer row becomes visible once the connection is made, and by then the connecting
        // dialog is gone.
        Host.await(() -> live.ll_streamplayer_timer.getVisibility() == View.VISIBLE);
        assertFalse(dialog.isShowing());

        // Scene 0 of LIVE-001 began 10 s before the server started: red, green, blue, white strobe each second.
        Set<String> seen = new HashSet<>();
        // Distinct colours are collected across all frames until four have been seen.
        Host.await(() -> {
            for (byte[] f : stick.getFrames()) seen.add(rgb(f));
            return seen.size() >= 4;
        });
        // Every colour seen must come from the strobe set, in which 0,0,0 is the dark step.
        assertTrue(Arrays.asList("255,0,0", "0,255,0", "0,0,255", "255,255,255", "0,0,0").containsAll(seen));
        CharSequence second = live.tv_second.getText();
        Host.await(() -> !live.tv_second.getText().equals(second));

        // Pausing the clock turns the stick off, which shows as 0,0,0.
        live.ib_streamplayer_playstop.performClick();
        Host.await(() -> lit(stick).equals("0,0,0"));
        long t = live.currentPlayTime;
        // Tapping the hour field picks the hour as the unit, so forward adds 3,600,000 ms.
        live.tv_hour.performClick();
        live.ib_streamplayer_forward.performClick();
        assertEquals(t + 3_600_000, live.currentPlayTime);
        // Back takes the hour away again before the minute and second steps add 60,000 + 1,000 =
        // 61,000 ms.
        live.ib_streamplayer_back.performClick();
        live.tv_minute.performClick();
        live.ib_streamplayer_forward.performClick();
        live.tv_second.performClick();
        live.ib_streamplayer_forward.performClick();
        assertEquals(t + 61_000, live.currentPlayTime);
        // The minute field shows the minute of the new time, so with t = 600,000 the value 661,000
        // / 60,000 = 11 gives "11".
        assertEquals(String.format("%02d", (t + 61_000) / 60_000 % 60), live.tv_minute.getText().toString());

        // A minute on, scene 0 shows steady white.
        live.ib_streamplayer_playstop.performClick();
        // Playing on from one minute later, the stick shows scene 0's steady white.
        Host.await(() -> lit(stick).equals("255,255,255"));
        // Four minutes on, the server's current scene is scene 1, with colours of its own.
        live.ib_streamplayer_playstop.performClick();
        // The clock is paused, the minute unit is picked and forward is pressed four times, which
        // moves it 240,000 ms on before it plays again.
        live.tv_minute.performClick();
        for (int i = 0; i < 4; i++) live.ib_streamplayer_forward.performClick();
        live.ib_streamplayer_playstop.performClick();
        Host.await(() -> Arrays.asList("255,128,0", "128,0,255", "0,128,255").contains(lit(stick)));

        // Disconnecting starts home with FLAG_ACTIVITY_CLEAR_TOP.
        live.bt_streamplayer_bledisconnect.performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        controller.pause().stop().destroy();
        // After the screen is destroyed the stick loses its link, and its last frame is dark.
        Host.await(() -> !stick.isConnected());
        assertEquals("0,0,0", lit(stick));
    }

    /** Clock ticks of the screen waiting in the main queue. */
    private static int ticksQueued(LiveStreamActivity live) throws ReflectiveOperationException {
        // MessageQueue keeps its pending messages as a private linked list that starts at
        // mMessages and continues through each Message's next field, so both fields are opened by
        // reflection.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int n = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            // Only messages whose callback is this screen's timerRunnable are counted, so other
            // work on the main queue is ignored.
            if (m.getCallback() == live.timerRunnable) n++;
        }
        return n;
    }

    @Test
    public void reconnectKeepsOneClock() throws ReflectiveOperationException {
        LightStick stick = new LightStick("00:11:22:33:44:55", -50);
        Host.launch();
        Host.next(MainActivity.class).findViewById(R.id.bt_livestream).performClick();
        LiveStreamActivity live = Host.next(LiveStreamActivity.class);
        live.findViewById(R.id.bt_streamplayer_bleconnect).performClick();
        Host.await(() -> stick.advertise() > 0);
        // The handler exists only after the connection is made, and it is kept so a new one can be
        // told apart after the link drops.
        Host.await(() -> live.handler != null);
        Handler first = live.handler;
        // After the link drops the stick advertises again until the screen has made a new handler.
        stick.dropLink();
        Host.await(() -> {
            stick.advertise();
            return live.handler != first;
        });
        Host.await(() -> stick.isConnected());
        // Exactly one tick may be queued, so the old link's clock is not running beside the new
        // one.
        assertEquals(1, ticksQueued(live));
    }
}
