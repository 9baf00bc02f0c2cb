package kr.co.evvavel.jo1.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.evvavel.jo1.global.GlobalData;
import kr.co.evvavel.jo1.network.AppNetworkSeatDataModel;
import stubs.stick.LightStick;

@RunWith(RobolectricTestRunner.class)
public class BleSeatConnectionActivityTest {

    @Test
    public void theSeatFrameReachesTheStick() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppNetworkSeatDataModel seat = new AppNetworkSeatDataModel();
        seat.setId("1001");
        String[] seatdata = new String[54];
        byte[] expected = new byte[57];
        expected[0] = 0x01;
        expected[1] = 0x02;
        int sum = 0;
        for (int i = 0; i < 54; i++) {
            seatdata[i] = String.valueOf(i * 5);
            expected[i + 2] = (byte) (i * 5);
            sum += i * 5;
        }
        expected[56] = (byte) sum;
        GlobalData.getInstance().setSeatDataModel(seat);
        GlobalData.getInstance().setSeatdataArray(seatdata);
        LightStick stick = new LightStick("00:11:22:33:44:55", -50);

        Robolectric.buildActivity(BleSeatConnectionActivity.class).setup();
        assertEquals(1, stick.advertise());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, stick.getFrames().size());
        assertArrayEquals(expected, stick.getFrames().get(0));
    }
}
