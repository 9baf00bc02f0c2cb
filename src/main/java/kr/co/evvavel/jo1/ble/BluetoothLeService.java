package kr.co.evvavel.jo1.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import kr.co.evvavel.jo1.R;
import kr.co.evvavel.jo1.global.GlobalApp;

/**
 * The app's link to the light stick. It scans for GlobalApp's stick name at GlobalApp's RSSI range
 * or stronger, connects GATT, finds the stick's write characteristic (the same UUIDs as BleStick),
 * keeps the link's handles in GlobalApp, writes frames and disconnects. A plain class: nothing binds
 * it. Every GATT callback is handled on the main thread, and the listener is called there.
 */
public class BluetoothLeService {

    public static final UUID SERVICE_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d1911");
    public static final UUID WRITE_UUID = UUID.fromString("00010203-0405-0607-0809-0a0b0c0d2b19");

    /**
     * How long a scan looks for the stick before reporting FAIL_NOT_FOUND, in milliseconds.
     */
    public static final long SCAN_PERIOD = 10000;

    /**
     * onFailed reasons: no stick in range; the link could not be made, lacks the stick's service or
     * was lost; a write was refused.
     */
    public static final int FAIL_NOT_FOUND = 1;
    public static final int FAIL_CONNECTION = 2;
    public static final int FAIL_WRITE = 3;

    public interface Listener {
        void onConnected();
        void onWritten();
        void onFailed(int reason);
    }

    GlobalApp globalApp = GlobalApp.getInstance();

    private final Context context;
    private final Listener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner scanner;
    private BluetoothGatt bluetoothGatt;
    private BluetoothGattCharacteristic characteristic;

    public BluetoothLeService(Context context, Listener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Frame as the stick reads it: 0x01, the command, the body, then the low byte of the sum of
     * every byte after the two-byte header.
     */
    public static byte[] frame(int command, byte[] body) {
        byte[] frame = new byte[body.length + 3];
        frame[0] = 0x01;
        frame[1] = (byte) command;
        int sum = 0;
        for (int i = 0; i < body.length; i++) {
            frame[i + 2] = body[i];
            sum += body[i];
        }
        frame[frame.length - 1] = (byte) sum;
        return frame;
    }

    /**
     * The status text that tells the user an onFailed reason.
     */
    public static int failureText(int reason) {
        return reason == FAIL_NOT_FOUND ? R.string.ble_status_notfound
                : reason == FAIL_CONNECTION ? R.string.ble_status_connection_failed : R.string.ble_status_write_failed;
    }

        public boolean isConnected() {
        return characteristic != null;
    }

    /**
     * Scans for the stick and connects to the first one in range; the listener then hears
     * onConnected, or onFailed.
     */
    public void connect() {
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            fail(FAIL_NOT_FOUND);
            return;
        }
        // Posted before the scan starts: a result delivered at once must be able to cancel it.
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
        scanner.startScan(scanCallback);
    }

    /**
     * The listener hears onWritten once the stick has taken the frame, or onFailed(FAIL_WRITE).
     */
    public void write(byte[] frame) {
        characteristic.setValue(frame);
        if (!bluetoothGatt.writeCharacteristic(characteristic)) {
            listener.onFailed(FAIL_WRITE);
        }
    }

    public void disconnect() {
        stopScan();
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        characteristic = null;
        globalApp.setCharacteristic(null);
    }

    private void stopScan() {
        handler.removeCallbacks(scanTimeout);
        if (scanner != null) {
            scanner.stopScan(scanCallback);
            scanner = null;
        }
    }

    private void fail(int reason) {
        disconnect();
        listener.onFailed(reason);
    }

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            fail(FAIL_NOT_FOUND);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            // scanner is null once a stick has been taken: later results of the same scan are
            // dropped.
            if (scanner == null || result.getRssi() < globalApp.getRssiRange()
                    || !globalApp.deviceNameStick.equals(device.getName())) {
                return;
            }
            stopScan();
            bluetoothGatt = device.connectGatt(context, false, gattCallback);
        }

        @Override
        public void onScanFailed(int errorCode) {
            fail(FAIL_NOT_FOUND);
        }
    };

    /**
     * Each callback is moved to the main thread and dropped when its link is no longer the
     * current one (after disconnect, for example).
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        gatt.discoverServices();
                    } else {
                        fail(FAIL_CONNECTION);
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    BluetoothGattService service = gatt.getService(SERVICE_UUID);
                    characteristic = service == null ? null : service.getCharacteristic(WRITE_UUID);
                    if (characteristic == null) {
                        fail(FAIL_CONNECTION);
                        return;
                    }
                    BluetoothDevice device = gatt.getDevice();
                    globalApp.setCharacteristic(characteristic);
                    globalApp.setmBluetoothDevice(device);
                    globalApp.setDeviceAddress(device.getAddress());
                    globalApp.setDevicename(device.getName());
                    listener.onConnected();
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic c, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (gatt != bluetoothGatt) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        listener.onWritten();
                    } else {
                        listener.onFailed(FAIL_WRITE);
                    }
                }
            });
        }
    };
}
