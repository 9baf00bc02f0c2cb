/*
 * Drives a Bluetooth LE light stick so its colors follow a media player's position and state. The
 * class is both the BLE device and its own callback: start() records the model to look for,
 * registers for Bluetooth state changes and scans. Base-class events come back through
 * onDeviceEvent, which reports states and errors to the listener, logs errors via ApiManager,
 * rescans after timeouts or disconnects, and builds a new SyncManager on each connection. The
 * setPlayer* calls update the shared time in seconds and the inner player's state. In PLAY, the
 * player polls SyncManager for a color every 40 ms and writes it to the BleStick.
 */
package com.evvavel.vlive

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattService
import android.content.Context
import com.evvavel.vlive.api.ApiErrorLog
import com.evvavel.vlive.api.ApiManager
import com.evvavel.vlive.api.sendError
import com.evvavel.vlive.ble.base.BaseBleDevice
import com.evvavel.vlive.ble.base.BaseBleDeviceCallBack
import com.evvavel.vlive.ble.base.BleDeviceEvent
import com.evvavel.vlive.ble.services.BleStick
import com.evvavel.vlive.fsm.FsmColor
import com.evvavel.vlive.live.SyncManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EvvaVel : BaseBleDevice(), BaseBleDeviceCallBack {

    init {
        // Makes this instance the receiver of its own base-class events, so BLE events reach
        // onDeviceEvent below.
        super.callBack = this
    }

    private var deviceNameToConnect: String? = null

    /**
     * Gates scan(): set by start() and cleared by stop(), so events stop triggering rescans once
     * stopped.
     */
    private var isActive: Boolean = false
    private var isLive: Boolean = false

    private var syncKey: String = ""

    private fun setSyncKey(value: String) {
        // Any real key change puts the player in STOP, which pauses and stops sync, forgets
        // lastColor and resets time to 0.
        if (syncKey == value) return
        syncKey = value
        player.state = EvvaVelState.STOP
        // A connected device syncs to the new key (and live flag) without waiting for a reconnect.
        if (isDeviceConnected) {
            // When not connected, the CONNECTED event builds the SyncManager instead.
            syncManager?.stop()
            syncManager = SyncManager(syncKey, deviceName, deviceAddress, isLive, listener)
        }
    }

    private var time: Long = 0

    private fun setTime(value: Long) {
        if (time == value) return
        time = value

        // Time is in whole seconds and is pushed only when it changes.
        syncManager?.syncTime = time
    }

    private fun deviceNamesToScan(deviceName : String): List<String> {
        // The three listed models also match devices named "MultiM", e.g. "SHINee_OFL_V1" scans
        // for ["MultiM", "SHINee_OFL_V1"]. Every other model scans only for its own name.
        return when (deviceName) {
            "LDH-PY2020LIGHT", "SHINee_OFL_V1", "TVXQ!_OFL_V1" -> {
                listOf("MultiM", deviceName)
            }
            else -> {
                listOf(deviceName)
            }

        }
    }

    //region [Device scan/connection]
    private fun scan() {
        // Skips while a scan or connection is already under way, so repeated events don't stack
        // scans. Does nothing until start() has set a model.
        if (isActive && !isDeviceScanning && !isDeviceConnected && !isDeviceConnecting) {
            deviceNameToConnect?.let {
                scanDevice(deviceNamesToScan(it), scanTimeout)
            }
        }
    }

    fun start(
        context: Context,
        isLive: Boolean,
        model: String,
        syncKey: String
    ): Boolean {
        this.deviceNameToConnect = model
        // Unregisters while this.context still holds the old context, then registers again with
        // the new one.
        if (context != this.context) {
            registerBluetoothStateChange(false)
        }
        this.context = context
        this.registerBluetoothStateChange(true)

        this.isActive = true
        // Set before setSyncKey so a SyncManager rebuilt there gets the new live flag.
        this.isLive = isLive
        setSyncKey(syncKey)

        if (!isDeviceConnected) {
            scan()
        }

        // Always returns true.
        return true
    }

    fun stop() {
        // Goes through the state setter, which runs player.stop() only if the state was not
        // already STOP.
        player.state = EvvaVelState.STOP
        isActive = false

        cancel()
    }

    fun destroy() {
        // Stops before disconnecting so no rescan follows the DISCONNECTED event, since isActive
        // is already false.
        stop()
        disconnect()

        registerBluetoothStateChange(false)
        listener = null
        context = null
    }

    fun isConnected(): Boolean {
        return isDeviceConnected
    }
    //endregion

    //region [Event handler]
    fun setEventHandler(listener: EvvaVelListener) {
        this.listener = listener
        // An existing SyncManager got the old listener at construction, so it is updated too.
        this.syncManager?.listener = listener
    }
    //endregion

    //region [Player-related]
    fun setPlayerPosition(posMS: Long) {
        // Integer division: 1999 ms gives 1 s.
        setTime(posMS / 1000)
    }

    fun setPlayerBuffering() {
        player.state = EvvaVelState.BUFFERING
    }

    fun setPlayerPlaying(posMS: Long) {
        // Time is set before the state so SyncManager has the position when the play loop begins.
        setTime(posMS / 1000)
        player.state = EvvaVelState.PLAY
    }

    fun setPlayerPaused(posMS: Long) {
        setTime(posMS / 1000)
        player.state = EvvaVelState.PAUSE
    }

    fun setPlayerSeekTo(posMS: Long) {
        setTime(posMS / 1000)
    }

    fun setPlayerStopped() {
        player.state = EvvaVelState.STOP
    }
    //endregion

    //region [BaseBleDevice overrides]
    override suspend fun checkServices(services: List<BluetoothGattService>): Boolean {
        // Returns false without a GATT connection. A new BleStick is made for each check. A failed
        // write disconnects, which leads to a rescan via DISCONNECTED.
        val connection = gattConnection ?: return false
        bleStick = BleStick(connection).apply {
            onWriteError = {
                disconnect()
            }
        }
        return bleStick?.checkService(services) ?: false
    }

    override suspend fun onDeviceFound(device: BluetoothDevice) {
        // Connects to the first device the scan reports.
        connect(device)
    }

    override suspend fun onConnected() {

    }

    override suspend fun onDisconnected() {
        // Cleared before syncStop, so syncStop's immediate "off" write finds no stick. The player
        // state is kept, so a PLAY session resumes on the next CONNECTED.
        bleStick = null
        player.syncStop()
    }
    //endregion

    //region [Error logging raw]

    private fun sendError(errorLog: ApiErrorLog) {
        // Logs only while a listener is set, off the caller's thread on scopeIO. It uses the
        // requested model name when one is known.
        if (listener != null) {
            scopeIO.launch {
                ApiManager.sendError(
                    context, deviceNameToConnect ?: deviceName, deviceAddress, syncKey, syncManager?.sceneId, errorLog
                )
            }
        }
    }

    override fun onDeviceEvent(event: BleDeviceEvent) {
        // Consecutive duplicate events are ignored, e.g. a second DISCONNECTED right after the
        // first is neither reported nor logged again.
        if (lastDeviceEvent != event) {
            lastDeviceEvent = event

            when (event) {
                BleDeviceEvent.BLUETOOTH_ON -> {
                    scan()
                }
                BleDeviceEvent.SCAN_STARTED -> {
                    listener?.onStateChanged(EvvaVelDeviceState.STATE_BLUETOOTH_DISCOVERY)
                }
                BleDeviceEvent.SCAN_TIMEOUT -> {
                    listener?.onError(EvvaVelDeviceError.ERROR_DEVICE_NOT_FOUND, event.ordinal)

                    // log error
                    sendError(ApiErrorLog.ScanFailed)

                    // Keeps scanning in a loop for as long as the device is active.
                    scan()
                }
                BleDeviceEvent.CONNECTING -> {
                    listener?.onStateChanged(EvvaVelDeviceState.STATE_DEVICE_CONNECTING)
                }
                BleDeviceEvent.CONNECTED -> {
                    listener?.onStateChanged(EvvaVelDeviceState.STATE_DEVICE_CONNECTED)
                    // Each connection gets a fresh SyncManager built from the current key and live
                    // flag.
                    syncManager?.stop()
                    syncManager = SyncManager(syncKey, deviceName, deviceAddress, isLive, listener)
                    // The state setter ignores an unchanged value, so PLAY must be restarted by
                    // hand after a reconnect.
                    if (player.state == EvvaVelState.PLAY) {
                        player.play()
                    }
                }
                BleDeviceEvent.BLUETOOTH_OFF -> {
                    listener?.onError(EvvaVelDeviceError.ERROR_BLUETOOTH_DISABLED, event.ordinal)

                    // log error
                    sendError(ApiErrorLog.BluetoothDisabled)
                }
                BleDeviceEvent.BLUETOOTH_CHECKING -> {
                    listener?.onStateChanged(EvvaVelDeviceState.STATE_BLUETOOTH_CHECK)
                }
                BleDeviceEvent.LOCATION_OFF -> {
                    listener?.onError(EvvaVelDeviceError.ERROR_LOCATION_DISABLED, event.ordinal)

                    // log error
                    sendError(ApiErrorLog.LocationDisabled)
                }
                // Both are treated as a lost connection and followed by a rescan.
                BleDeviceEvent.CONNECT_TIMEOUT,
                BleDeviceEvent.DISCONNECTED -> {
                    listener?.onError(EvvaVelDeviceError.ERROR_DEVICE_DISCONNECTED, event.ordinal)

                    // log error
                    sendError(ApiErrorLog.Disconnected)

                    scan()
                }
                BleDeviceEvent.LOCATION_ON,
                BleDeviceEvent.SCAN_STOPPED -> {
                    // do nothing
                }
                else -> {
                    // Any other event is reported with its ordinal as the error code.
                    listener?.onError(EvvaVelDeviceError.ERROR_INTERNAL, event.ordinal)
                }
            }
        }
    }
    //endregion

    //region [Player class]
    inner class EvvaVelPlayer {
        private var job: Job? = null
        private var jobStrobe: Job? = null

        /**
         * Poll interval of the play loop, in milliseconds.
         */
        private val syncDelay = 40L

        /**
         * Last color written through setColor; undefined means nothing to restore. start() resends
         * it after a reconnect.
         */
        private var lastColor: FsmColor = FsmColor.undefined

        var state: EvvaVelState = EvvaVelState.STOP
            set(value) {
                // Same-state assignments are no-ops; a change runs the matching action below.
                if (field == value) return
                field = value

                when (state) {
                    EvvaVelState.BUFFERING -> {
                        buffering()
                    }
                    EvvaVelState.PLAY -> {
                        play()
                    }
                    EvvaVelState.PAUSE -> {
                        pause()
                    }
                    EvvaVelState.STOP -> {
                        stop()
                    }
                    else -> {
                    }
                }
            }

        private fun syncPlay() {
            job?.cancel()
            job = scopeIO.launch {
                // Runs until the state leaves PLAY. syncStop also cancels it.
                while (state == EvvaVelState.PLAY) {
                    if (isDeviceConnected) {
                        val c = syncManager?.getFsmColor()

                        if (c != null) {
                            // Each non-null color cancels the running strobe before anything is
                            // written.
                            jobStrobe?.cancel()

                            if (c.s != 0) {
                                jobStrobe = scopeIO.launch {
                                    // strobe period shrinks as the strobe value grows
                                    val strobeDelay = (255 - c.s) * 5 + 40L

                                    while (true) {
                                        // The checks between steps let a cancelled strobe stop
                                        // before its next write. setColor finishes its write even
                                        // when cancelled.
                                        if (!isActive) break
                                        setColor(c)
                                        if (!isActive) break
                                        delay(strobeDelay)

                                        setColor(FsmColor.off)
                                        if (!isActive) break
                                        delay(strobeDelay)
                                    }
                                }
                            } else {
                                setColor(c)
                            }
                        }
                    }
                    delay(syncDelay)
                }
            }
        }

        private fun start() {
            // Connected: starts sync and restores the last color. Otherwise it asks for a scan,
            // which is still gated by scan()'s conditions.
            if (isDeviceConnected) {
                syncManager?.start(context, scopeIO)
                if (!lastColor.undefined) {
                    setColorUnconditionally(lastColor)
                }
            } else {
                scan()
            }
        }

        fun buffering() {
            start()
        }

        fun play() {
            start()
            syncPlay()
        }

        fun pause() {
            syncStop()
        }

        fun stop() {
            // Unlike pause, this also stops SyncManager, forgets the color and sets time back to
            // 0, which is pushed to SyncManager.
            syncStop()

            syncManager?.stop()
            lastColor = FsmColor.undefined
            setTime(0)
        }

        fun syncStop() {
            // Sync is paused, not stopped, so play can resume it. lastColor is left unchanged for
            // start() to restore.
            syncManager?.pause()

            job?.cancel()
            job = null

            jobStrobe?.cancel()
            jobStrobe = null

            // Bypasses the lastColor check so "off" is sent even when it matches the last color.
            setColorUnconditionally(FsmColor.off)
        }

        suspend fun setColor(color: FsmColor) {
            // Writes only when the color differs from the last one.
            if (color != lastColor) {
                // NonCancellable keeps the write and the lastColor update together, even if the
                // loop or strobe job is cancelled mid-call.
                withContext(NonCancellable) {
                    bleStick?.setColor(color)
                    lastColor = color
                }
            }
        }

        private fun setColorUnconditionally(color: FsmColor): Job {  // fire and forget
            // UNDISPATCHED runs the write on the caller's thread until its first suspension,
            // before this returns. lastColor is not updated.
            return scopeIO.launch(start = CoroutineStart.UNDISPATCHED) {
                bleStick?.setColor(color)
            }
        }
    }

    private val player = EvvaVelPlayer()
    //endregion

    //region [Variables]
    private var listener: EvvaVelListener? = null

    private var lastDeviceEvent: BleDeviceEvent? = null

    /**
     * Set on each service check and cleared on disconnect.
     */
    internal var bleStick: BleStick? = null

    private var syncManager: SyncManager? = null

    /**
     * Scan timeout in milliseconds passed to scanDevice; the default is 30 s.
     */
    var scanTimeout: Long = 30000

    companion object {
        var logEnabled: Boolean = false
            set(value) {
                // Mirrors the flag into Log.enabled.
                field = value
                Log.enabled = value
            }
        var verboseLogEnabled: Boolean = false
            set(value) {
                // Mirrors the flag into Log.verbose.
                field = value
                Log.verbose = value
            }
    }
    //endregion
}
