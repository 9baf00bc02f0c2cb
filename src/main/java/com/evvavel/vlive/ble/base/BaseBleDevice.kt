/*
 * Runs one Bluetooth LE device session: scanDevice looks for a device by its advertised name and
 * hands it to the subclass, and connect opens a GattConnection, checks its services through
 * checkServices, then lets monitorConnection wait for the link to drop. Scan and connect each run
 * as the single bluetoothJob on the main dispatcher, and starting either one through runBluetooth
 * cancels the job already running. The state flag setters report to callBack, so callBack must be
 * set before any flag is assigned, and context must be set before the location check or receiver
 * registration. The broadcast receiver cancels the job when Bluetooth turns off or location goes
 * off.
 */
package com.evvavel.vlive.ble.base

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager

import com.beepiz.bluetooth.gattcoroutines.GattConnection
import com.beepiz.bluetooth.scancoroutines.experimental.scanChannel
import com.evvavel.vlive.Log

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.channels.consumeEach

import splitties.systemservices.bluetoothManager

abstract class BaseBleDevice {


    /**
     * Set by connect for each attempt and cleared only by the isDeviceConnected setter, so after a
     * disconnect deviceName and deviceAddress read "" and disconnect() does nothing.
     */
    protected var gattConnection: GattConnection? = null
    /**
     * Read by every flag setter, so assigning a flag before this is initialised throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var callBack: BaseBleDeviceCallBack

    val deviceName: String
        get() = gattConnection?.bluetoothDevice?.name ?: ""

    val deviceAddress: String
        get() = gattConnection?.bluetoothDevice?.address ?: ""

    private var receiverRegistered = false
    /**
     * Reports only real changes: assigning false twice emits one DISCONNECTED. Going false also
     * drops gattConnection.
     */
    var isDeviceConnected: Boolean = false
        set(value) {
            if (field == value) return
            field = value
            callBack.onDeviceEvent(if (value) BleDeviceEvent.CONNECTED else BleDeviceEvent.DISCONNECTED)
            if (!value) {
                gattConnection = null
            }
        }

    /**
     * Only the false-to-true change is reported; resetting to false emits nothing.
     */
    var isDeviceConnecting = false
        set(value) {
            if (field == value) return
            field = value
            if (value) {
                callBack.onDeviceEvent(BleDeviceEvent.CONNECTING)
            }
        }
    var isDeviceScanning = false
        /**
         * Unlike the other flags there is no equality check, so every assignment emits an event,
         * even a repeated value.
         */
        internal set(value) {
            field = value
            callBack.onDeviceEvent(if (value) BleDeviceEvent.SCAN_STARTED else BleDeviceEvent.SCAN_STOPPED)
        }

    protected var context: Context? = null
    protected var bluetoothJob: Job? = null
    /**
     * Jobs launched here run on the main thread, so the GATT calls must suspend rather than block.
     */
    protected val scope = CoroutineScope(Dispatchers.Main)
    val scopeIO = CoroutineScope(Dispatchers.IO)

    /**
     * Called from inside the scan coroutine, still under the scan timeout, before the scan channel
     * is cancelled. If it starts another runBluetooth call, that call cancels this scan's job.
     */
    protected abstract suspend fun onDeviceFound(device: BluetoothDevice)
    protected abstract suspend fun onConnected()
    /**
     * Its result decides whether connect keeps the link (true) or disconnects (false).
     */
    protected abstract suspend fun checkServices(services: List<BluetoothGattService>): Boolean
    protected abstract suspend fun onDisconnected()

    /** Reports the location state to the callback; true if GPS or network location is enabled. */
    private fun isLocationOn(): Boolean {
        context?.let {
            val locationManager = it.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
            var gps_enabled = false
            var network_enabled = false
            // Each provider is queried in its own try, so an exception from one counts as that
            // provider off without hiding the other's state.
            try {
                gps_enabled = locationManager?.isProviderEnabled(LocationManager.GPS_PROVIDER) ?: false
            } catch (ex: Exception) {
            }

            try {
                network_enabled = locationManager?.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ?: false
            } catch (ex: Exception) {
            }

            val locationEnabled =gps_enabled  || network_enabled
            callBack.onDeviceEvent(if (locationEnabled) BleDeviceEvent.LOCATION_ON else BleDeviceEvent.LOCATION_OFF)
            return locationEnabled
        }
        callBack.onDeviceEvent(BleDeviceEvent.CONTEXT_NULL)
        return false
    }

    fun isBluetoothOn(): Boolean {
        // A missing adapter, as on hardware without Bluetooth, counts as off.
        return bluetoothManager.adapter?.isEnabled ?: false
    }

    /** Cancels the running Bluetooth job and runs [block] in a new one if Bluetooth and location are on. */
    protected fun runBluetooth(block: suspend () -> Unit) {
        if (isBluetoothOn()) {
            // The old job is cancelled before the location check, so with location off nothing is
            // left running and no new job starts.
            bluetoothJob?.cancel()
            if (isLocationOn()) {
                bluetoothJob = scope.launch {
                    try {
                        // Cancellation is swallowed and other errors are only logged, so the
                        // reference cleanup below still runs in both cases.
                        block()
                    } catch (ex: CancellationException) {

                    } catch (e: Exception) {
                        Log.e("BT job: ${e.message}")
                    }
                    // A job started meanwhile keeps its reference, so cancel() can still reach it.
                    if (bluetoothJob === coroutineContext[Job]) bluetoothJob = null
                }
            }
        } else {
            Log.w("BT off")
            callBack.onDeviceEvent(BleDeviceEvent.BLUETOOTH_OFF)
        }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.action?.also { action ->
                when (action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        // A missing extra yields ERROR, which matches no branch and is ignored.
                        when (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                            BluetoothAdapter.STATE_OFF -> {

                                cancel()
                                callBack.onDeviceEvent(BleDeviceEvent.BLUETOOTH_OFF)
                            }
                            BluetoothAdapter.STATE_TURNING_OFF -> {
                            }
                            BluetoothAdapter.STATE_ON -> {
                                callBack.onDeviceEvent(BleDeviceEvent.BLUETOOTH_ON)
                            }
                            BluetoothAdapter.STATE_TURNING_ON -> {
                            }
                        }
                    }
                    LocationManager.PROVIDERS_CHANGED_ACTION -> {
                        // isLocationOn also emits LOCATION_ON or LOCATION_OFF to the callback.
                        val isOn = isLocationOn()
                        Log.i("location is $isOn")
                        if (!isOn) {
                            cancel()
                        }
                    }
                }

            }
        }
    }

    protected fun registerBluetoothStateChange(register: Boolean) {
        // Repeated calls with the same value do nothing. The flag is updated only after register
        // or unregister succeeds, so a RuntimeException leaves it as it was.
        if (receiverRegistered == register) return
        context?.also {
            try {
                if (register) {
                    val filter = IntentFilter()
                    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
                    filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
                    it.registerReceiver(receiver, filter)
                } else {
                    it.unregisterReceiver(receiver)
                }
                receiverRegistered = register
            } catch (e: RuntimeException) {

            }
        } ?: run {
            callBack.onDeviceEvent(BleDeviceEvent.CONTEXT_NULL)
        }
    }

    /**
     * Stops only the scan or connect job. The monitor coroutine runs separately on scope and the
     * GATT link stays open, and no flag is reset here.
     */
    protected fun cancel() {
        bluetoothJob?.cancel()
        bluetoothJob = null
    }

    protected fun scanDevice(deviceNamesToScan: List<String>, scanTimeoutInMills: Long = 30_000L) {

        runBluetooth {
            val scanner = bluetoothManager.adapter?.bluetoothLeScanner
            if (scanner == null) {
                Log.w("BT not available")
                callBack.onDeviceEvent(BleDeviceEvent.BLUETOOTH_OFF)
            } else {
                // The timeout covers the whole scan, including time spent in onDeviceFound. opt is
                // null only when the timeout fires, because finding a device ends the block
                // normally.
                val opt = withTimeoutOrNull(scanTimeoutInMills) {
                    Log.i("SCAN started")
                    isDeviceScanning = true
                    try {

                        val settings = ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                                .build();

                        val channel = scanner.scanChannel(null, settings)
                        channel.consumeEach { item ->
                            val device = item.device
                            val name = device.name

                            // Devices that advertise no name are skipped. Matching uses exact,
                            // case-sensitive List.contains against the given names.
                            if ((name.isNullOrEmpty()).not()) {
                                Log.d(name)
                                if (deviceNamesToScan.contains(device.name)) {
                                    Log.i("${device.name} device found")
                                    onDeviceFound(device)
                                    // Ends consumeEach with a cancellation, which the catch below
                                    // turns into SCAN_STOPPED.
                                    channel.cancel()
                                }
                            }
                        }
                    } catch (ex: Exception) {
                        // Reached when the scan channel is cancelled or the scan times out
                        Log.i("SCAN stopped")
                        isDeviceScanning = false
                    }
                }
                if (opt == null) {
                    callBack.onDeviceEvent(BleDeviceEvent.SCAN_TIMEOUT)
                }
            }


        }
    }

    /** Logs connection state changes until the connection closes, then reports the disconnection. */
    internal fun monitorConnection() = gattConnection?.let {
        // Launched directly on scope, not inside bluetoothJob, so cancel() and the Bluetooth-off
        // receiver do not stop it.
        scope.launch {
            try {
                it.stateChangeChannel.consumeEach {
                    Log.i("connection state changed: $it")
                }
            } catch (ex: Throwable) {
                Log.i("connection closed")
            }
            // This clears gattConnection and emits DISCONNECTED before onDisconnected runs, so the
            // subclass sees deviceName as "" there.
            isDeviceConnected = false
            onDisconnected()
        }
    }

    /**
     * The default timeout is 5000 ms and covers connect, service discovery, checkServices and
     * onConnected together.
     */
    protected fun connect(device: BluetoothDevice, connectionTimeoutInMillis: Long = 5_000) = runBluetooth {
        if (isDeviceConnected) {
            Log.w("already connected")
            return@runBluetooth
        }
        Log.i("connecting ${device.name}")
        val connection = GattConnection(device)
        try {
            // Assigned before CONNECTING is reported, so the callback can already read deviceName
            // and deviceAddress.
            gattConnection = connection
            isDeviceConnecting = true
            // The block's value picks the branch. The fallback runs on a timeout, and also when
            // disconnect() or monitorConnection() returns null because gattConnection was already
            // cleared.
            withTimeoutOrNull(connectionTimeoutInMillis) {
                connection.connect()
                isDeviceConnecting = false
                isDeviceConnected = true

                Log.i("connected! ${device.address}")

                val services = connection.discoverServices()
                if (!checkServices(services)) {
                    Log.w("device service not found")
                    // Setting isDeviceConnected to false emits DISCONNECTED, not CONNECT_TIMEOUT.
                    // The close itself happens later in a launched coroutine.
                    return@withTimeoutOrNull disconnect()
                }
                Log.i("device service found")
                onConnected()
                return@withTimeoutOrNull monitorConnection()
            } ?: kotlin.run {
                // A timeout after the link came up (discovery, checkServices, onConnected) drops it.
                isDeviceConnecting = false
                // Setting false also clears gattConnection, so a later connect starts fresh.
                isDeviceConnected = false
                connection.close(true)
                callBack.onDeviceEvent(BleDeviceEvent.CONNECT_TIMEOUT)
            }
        } catch (e: Exception) {
            // Failures from connect or discovery and cancellation of the job all land here. Each
            // gets the same cleanup and is reported as CONNECT_TIMEOUT, and only the log line
            // differs.
            isDeviceConnecting = false
            isDeviceConnected = false
            connection.close(true)
            callBack.onDeviceEvent(BleDeviceEvent.CONNECT_TIMEOUT)
            when (e) {
                is TimeoutCancellationException -> {
                    Log.e("connection timed out after $connectionTimeoutInMillis milliseconds!")
                }
                is CancellationException -> {
                    Log.e("cancellationException")
                }
                else -> {
                    Log.e("exception ${e.message}")
                }
            }
        }
    }

    /**
     * Does nothing unless a connection exists and isDeviceConnected is true. It captures the
     * connection before the flag clears gattConnection, so block receives the closed connection.
     */
    protected fun disconnect(block: ((GattConnection) -> Unit)? = null) = gattConnection?.let {
        if (isDeviceConnected) {
            Log.i("disconnecting ${it.bluetoothDevice.name}")
            // The work runs in a new main-thread coroutine, so the flags change only after the
            // caller returns. If the monitor later sets the flag to false as well, the setter's
            // equality check suppresses a second DISCONNECTED, but onDisconnected still runs.
            scope.launch {
                isDeviceConnected = false
                it.close(true)
                block?.invoke(it)
            }
        }
    }


}
