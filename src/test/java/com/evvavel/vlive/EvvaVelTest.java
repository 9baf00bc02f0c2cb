/*
 * Drives EvvaVel against a stub light stick and a stub server, the way an app would for a VOD, and
 * checks what reaches the stick. Each test first calls connect(), which starts a scan, advertises
 * the stick until a scan sees it and waits for the connected state. It then moves the player and
 * reads back the frames the stick received. The listener records states and errors in one shared
 * list, and Host.await polls that list and the stick until a condition holds. Later tests cover a
 * lost link, a scan timeout, a change of key while connected and a stick that never answers
 * service discovery.
 */
package com.evvavel.vlive;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;
import stubs.start.Host;
import stubs.stick.LightStick;

/** EvvaVel as a library caller uses it for a VOD (isLive false), through scanChannel, GattConnection and BleStick. */
@RunWith(RobolectricTestRunner.class)
public class EvvaVelTest {
    private StubServer server;
    private LightStick stick;
    private final EvvaVel evvaVel = new EvvaVel();
    /**
     * CopyOnWriteArrayList lets Host.await scan this list while listener callbacks keep adding to
     * it, without a ConcurrentModificationException.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        server = Host.prepare();
        stick = new LightStick("00:11:22:33:44:55", -50);
        evvaVel.setEventHandler(new EvvaVelListener() {
            @Override
            public void onStateChanged(EvvaVelDeviceState state) {
                events.add(state);
            }

            @Override
            public void onError(EvvaVelDeviceError error, int code) {
                events.add(error);
            }
        });
    }

    @After
    public void tearDown() {
        evvaVel.destroy();
        server.stop();
    }

    /**
     * Bytes 5 to 7 of a frame are masked with 255, so a signed byte of -1 prints as 255.
     */
    private static String rgb(byte[] f) {
        return (f[5] & 255) + "," + (f[6] & 255) + "," + (f[7] & 255);
    }

    /** "r,g,b" of the last frame the stick took. */
    private String lit() {
        List<byte[]> f = stick.getFrames();
        // Returns "" before any frame arrives, so an await on a colour keeps polling instead of
        // failing on an empty list.
        return f.isEmpty() ? "" : rgb(f.get(f.size() - 1));
    }

    private void connect() {
        evvaVel.start(RuntimeEnvironment.getApplication(), false, LightStick.NAME, "VOD-001");
        // advertise() is called again and again until it reports a count above zero.
        Host.await(() -> stick.advertise() > 0);
        Host.await(() -> events.contains(EvvaVelDeviceState.STATE_DEVICE_CONNECTED));
    }

    // Positions are handed over as the library's one caller (LiveStreamActivity) does: milliseconds * 1000.
    @Test
    public void stickFollowsThePlayer() {
        connect();
        evvaVel.setPlayerPlaying(11_000_000);
        // The sync data is fetched only once the player reports playing, so the seeks below wait
        // for this state.
        Host.await(() -> events.contains(EvvaVelDeviceState.STATE_SYNC_DATA_LOADED));
        evvaVel.setPlayerSeekTo(21_000_000);
        Host.await(() -> lit().equals("0,0,255"));
        // The whole last frame is checked; bytes 5 to 7 (0, 0, -1) are what lit() reads as
        // "0,0,255".
        assertArrayEquals(new byte[] {1, 1, 11, 0, 0, 0, 0, -1, 0, 0, 10}, stick.getFrames().get(stick.getFrames().size() - 1));
        evvaVel.setPlayerSeekTo(41_000_000);
        Host.await(() -> lit().equals("255,255,0"));

        // "255,255,255,200" strobes: white and off take turns.
        evvaVel.setPlayerSeekTo(30_000_000);
        Host.await(() -> lit().equals("255,255,255"));
        // from is the index of the first white frame, so the two frames after it must be off and
        // then white again.
        int from = stick.getFrames().size() - 1;
        Host.await(() -> stick.getFrames().size() >= from + 3);
        assertEquals("0,0,0", rgb(stick.getFrames().get(from + 1)));
        assertEquals("255,255,255", rgb(stick.getFrames().get(from + 2)));

        // Pausing turns the stick off even though 35 s falls inside the data.
        evvaVel.setPlayerPaused(35_000_000);
        Host.await(() -> lit().equals("0,0,0"));
        // Playing again from 11 s brings back green, the colour that
        // lostLinkIsReportedAndRescanned also sees at 11 s.
        evvaVel.setPlayerPlaying(11_000_000);
        Host.await(() -> lit().equals("0,255,0"));
        evvaVel.setPlayerStopped();
        Host.await(() -> lit().equals("0,0,0"));
    }

    @Test
    public void lostLinkIsReportedAndRescanned() {
        connect();
        evvaVel.setPlayerPlaying(11_000_000);
        Host.await(() -> lit().equals("0,255,0"));
        // The link is cut from the stick's side, without any call on EvvaVel.
        stick.dropLink();
        Host.await(() -> events.contains(EvvaVelDeviceError.ERROR_DEVICE_DISCONNECTED));
        // No new start() call follows, so the rescan and the reconnect come from EvvaVel itself.
        Host.await(() -> stick.advertise() > 0);
        Host.await(() -> stick.isConnected());
        evvaVel.setPlayerPosition(21_000_000);
        Host.await(() -> lit().equals("0,0,255"));
        Host.await(() -> !server.errorLog.isEmpty());
        // "2" is the code that sendError sends for ApiErrorLog.Disconnected, as ApiTest checks.
        assertTrue(server.errorLog.get(0).contains("\"errCode\":\"2\""));
    }

    @Test
    public void scanTimeoutReportsDeviceNotFoundAndScansAgain() {
        // With a 1000 ms timeout and nothing advertising yet, the first scan has to time out.
        evvaVel.setScanTimeout(1000);
        evvaVel.start(RuntimeEnvironment.getApplication(), false, LightStick.NAME, "VOD-001");
        Host.await(() -> events.contains(EvvaVelDeviceError.ERROR_DEVICE_NOT_FOUND));
        Host.await(() -> !server.errorLog.isEmpty());
        assertTrue(server.errorLog.get(0).contains("\"errCode\":\"1\",\"errMsg\":\"SCAN 실패\",\"concertId\":\"VOD-001\""));
        // A one-element array, because the lambda cannot assign a local variable.
        int[] scans = new int[1];
        Host.await(() -> (scans[0] = stick.advertise()) > 0);
        // The first positive advertise after the timeout must return exactly 1.
        assertEquals(1, scans[0]);
        Host.await(() -> stick.isConnected());
    }

    @Test
    public void newSyncKeyWhileConnectedIsFollowed() {
        connect();
        // start() is called a second time, with another key, while the link is still up.
        evvaVel.start(RuntimeEnvironment.getApplication(), false, LightStick.NAME, "LIVE-001");
        // At 12.5 s LIVE-001's scene 0 is red; VOD-001 would be green.
        evvaVel.setPlayerPlaying(12_500_000);
        Host.await(() -> lit().equals("255,0,0"));
    }

    @Test
    public void timeoutDuringDiscoveryDropsAndClosesTheLink() {
        // The stick accepts the link but never answers service discovery. connect() still sees
        // STATE_DEVICE_CONNECTED, so that state is reported before discovery ends.
        stick.setAnswerDiscovery(false);
        connect();
        Host.await(() -> events.contains(EvvaVelDeviceError.ERROR_DEVICE_DISCONNECTED));
        assertFalse(evvaVel.isConnected());
        assertFalse(stick.isConnected());
    }
}
