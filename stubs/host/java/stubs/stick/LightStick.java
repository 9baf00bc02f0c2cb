// Stand-in for the light stick, over Robolectric's Bluetooth shadows. It advertises
// "JO1 LIGHT STICK" at its RSSI to the scans running when advertise() is called, offers the
// stick's service and write characteristic (BleStick's UUIDs) on every GATT connection, answers a
// connection on the main looper, and records each frame written to it. Writes can be refused,
// discovery left unanswered and the link dropped.
package stubs.stick;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class LightStick {
    public static final String NAME = "JO1 LIGHT STICK";
    public static final UUID SERVICE = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1911");
    public static final UUID TX = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b19");

    private final BluetoothDevice device;
    private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());
    private int rssi;
    private boolean failWrites;
    private boolean answerDiscovery = true;
    private BluetoothGatt gatt;

    /** Bluetooth must be on (the adapter gives no scanner otherwise). */
    public LightStick(String address, int rssi) {
        this.rssi = rssi;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(NAME);
        shadow.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(BluetoothGatt newGatt) {
                accept(newGatt);
            }
        });
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /** Every frame the stick has taken, oldest first (the live list). */
    public List<byte[]> getFrames() {
        return frames;
    }

    /** While true, writes are refused: writeCharacteristic returns false and nothing is recorded. */
    public void setFailWrites(boolean failWrites) {
        this.failWrites = failWrites;
        if (gatt != null) {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            shadow.setWriteCharacteristicResult(failWrites ? BluetoothGatt.GATT_FAILURE : BluetoothGatt.GATT_SUCCESS);
        }
    }

    /** While false, service discovery is never answered, as by a stick that hangs once connected. */
    public void setAnswerDiscovery(boolean answerDiscovery) {
        this.answerDiscovery = answerDiscovery;
    }

    /**
     * One advertisement, heard by every scan running now; a scan started later hears the next one.
     * Returns how many scans heard it.
     */
    public int advertise() {
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        ScanResult result = new ScanResult(device, null, rssi, SystemClock.elapsedRealtimeNanos());
        Set<ScanCallback> callbacks = scanner.getScanCallbacks();
        for (ScanCallback callback : callbacks) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        return callbacks.size();
    }

    /** True while the latest GATT client is connected (not disconnected, closed or dropped). */
    public boolean isConnected() {
        return gatt != null && ((ShadowBluetoothGatt) Shadow.extract(gatt)).isConnected();
    }

    /** The stick goes out of range: the connected client hears STATE_DISCONNECTED. */
    public void dropLink() {
        if (gatt != null) {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            shadow.notifyDisconnection(device.getAddress());
        }
    }

    private void accept(final BluetoothGatt newGatt) {
        gatt = newGatt;
        final ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(TX,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.setWriteCharacteristicResult(failWrites ? BluetoothGatt.GATT_FAILURE : BluetoothGatt.GATT_SUCCESS);
        shadow.setGattCallback(new Recorder(shadow.getGattCallback()));
        // The link comes up after connectGatt has returned, as a real one does, unless the client
        // has already called connect() or closed the link.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!shadow.isConnected() && !shadow.isClosed()) {
                    shadow.notifyConnection(device.getAddress());
                }
            }
        });
    }

    /**
     * Passes the callbacks the app and the library use on to the client's; a write the shadow accepted on TX is recorded first.
     */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback client;

        Recorder(BluetoothGattCallback client) {
            this.client = client;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            if (TX.equals(c.getUuid()) && status == BluetoothGatt.GATT_SUCCESS) {
                frames.add(c.getValue().clone());
            }
            client.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            client.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (answerDiscovery) client.onServicesDiscovered(g, status);
        }
    }
}
