/*
 * Tests the colour wheel screen, which connects to a simulated light stick and sends it a colour
 * frame each time the wheel or the brightness slider is touched. tap sends a touch at a point
 * given as fractions of the view's size and returns the last frame the stick received. frame
 * builds the expected bytes, including the checksum.
 */
package kr.co.evvavel.jo1.sideviews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import kr.co.evvavel.jo1.R;
import stubs.server.StubServer;
import stubs.start.Host;
import stubs.stick.LightStick;

/** The colour wheel and brightness slider light the stick. */
@RunWith(RobolectricTestRunner.class)
public class ColorWheelActivityTest {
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

    /** A tap at (x, y), as fractions of the view's size; returns the last frame the stick took. */
    private static byte[] tap(LightStick stick, View view, float x, float y) {
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            // The fractions are scaled by the view's size, so (0, 0.5) is the middle of the left
            // edge and (0.5, 0.5) is the centre.
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x * view.getWidth(), y * view.getHeight(), 0));
        }
        // Idling the main looper lets the frame that the tap triggers reach the stick before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The stick must have at least one frame, or get throws IndexOutOfBoundsException.
        return stick.getFrames().get(stick.getFrames().size() - 1);
    }

    /** 01 01 0b 00 00 r g b 00 00, then the low byte of the sum after the header. */
    private static byte[] frame(int r, int g, int b) {
        // The checksum adds 0x0b and the three colour bytes and keeps the low byte, so for white
        // 11 + 765 = 776 and 776 & 0xff = 8.
        return new byte[] {1, 1, 0x0b, 0, 0, (byte) r, (byte) g, (byte) b, 0, 0, (byte) (0x0b + r + g + b)};
    }

    @Test
    public void pickedColoursAndBrightnessReachStickUntilLeaving() {
        LightStick stick = new LightStick("00:11:22:33:44:55", -50);
        ActivityController<ColorWheelActivity> controller =
                Robolectric.buildActivity(ColorWheelActivity.class, new Intent(app, ColorWheelActivity.class)).setup();
        ColorWheelActivity screen = controller.get();
        // The screen is already set up when the stick advertises, and the test waits until the
        // status text shows it connected.
        stick.advertise();
        Host.await(() -> app.getString(R.string.colorwheel_status_connected)
                .equals(((TextView) screen.findViewById(R.id.tv_colorwheel_status)).getText().toString()));

        View wheel = screen.findViewById(R.id.colorPickerView);
        assertArrayEquals(frame(0, 255, 255), tap(stick, wheel, 0f, 0.5f));
        assertArrayEquals(frame(255, 255, 255), tap(stick, wheel, 0.5f, 0.5f));
        // The slider's midpoint scales the white to 128 on each channel.
        assertArrayEquals(frame(128, 128, 128), tap(stick, screen.findViewById(R.id.brightnessSlide), 0.5f, 0.5f));
        // The brightness set by the slider stays in effect, so cyan picked after it comes out as
        // 0, 128, 128.
        assertArrayEquals(frame(0, 128, 128), tap(stick, wheel, 0f, 0.5f));

        controller.pause().stop().destroy();
        // Destroying the screen must leave the stick disconnected.
        assertFalse(stick.isConnected());
    }
}
