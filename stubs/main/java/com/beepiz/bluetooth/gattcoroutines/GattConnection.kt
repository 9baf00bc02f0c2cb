// Replacement of the unserved gattcoroutines library's GattConnection, with only the members this
// project calls: a GATT client over Android's BluetoothGatt whose requests suspend until the
// BluetoothGattCallback answers.

package com.beepiz.bluetooth.gattcoroutines

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import splitties.init.appCtx
import java.io.IOException

/**
 * Each suspending request takes the mutex, stores a new CompletableDeferred in pending and starts
 * the BluetoothGatt call, then waits. The callback completes that deferred with the value it
 * reports, or fails it when the status is not success. connect finishes once the state reports
 * connected. A disconnect fails whatever request is waiting and closes the state channel, and
 * close fails that request as well.
 */
class GattConnection(val bluetoothDevice: BluetoothDevice) {

    data class StateChange(val status: Int, val newState: Int)

    private val stateChanges = Channel<StateChange>(Channel.UNLIMITED)

    /** Every connection state change; closed once the link is lost or [close] notifies it. */
    val stateChangeChannel: ReceiveChannel<StateChange> get() = stateChanges

    private var gatt: BluetoothGatt? = null

    // One request at a time, as BluetoothGatt refuses a request while another is outstanding.
    private val mutex = Mutex()
    @Volatile
    private var pending: CompletableDeferred<Any?>? = null

    private val callback = object : BluetoothGattCallback() {
        override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
            stateChanges.trySend(StateChange(status, newState))
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                pending?.complete(Unit)
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                pending?.completeExceptionally(IOException("disconnected, status $status"))
                stateChanges.close()
            }
        }

        override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = answer(status, gatt.services)

        override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
            answer(status, characteristic)

        override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) =
            answer(status, characteristic)

        override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
            answer(status, descriptor)
    }

    private fun answer(status: Int, value: Any?) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            pending?.complete(value)
        } else {
            pending?.completeExceptionally(IOException("GATT request failed, status $status"))
        }
    }

    /** Starts a request and suspends until its callback answers; a refused request throws. */
    @Suppress("UNCHECKED_CAST")
    private suspend fun <T> request(start: () -> Boolean): T = mutex.withLock {
        val answer = CompletableDeferred<Any?>()
        pending = answer
        try {
            check(start()) { "GATT request refused" }
            answer.await() as T
        } finally {
            pending = null
        }
    }

    private fun requireGatt() = checkNotNull(gatt) { "not connected" }

    suspend fun connect() {
        try {
            request<Unit> {
                gatt = bluetoothDevice.connectGatt(appCtx, false, callback, BluetoothDevice.TRANSPORT_LE)
                gatt != null
            }
        } catch (e: Throwable) {
            // A failed or abandoned attempt must not keep the link reserved.
            gatt?.close()
            throw e
        }
    }

    suspend fun discoverServices(): List<BluetoothGattService> = request { requireGatt().discoverServices() }

    fun setCharacteristicNotificationsEnabled(characteristic: BluetoothGattCharacteristic, enable: Boolean) {
        check(requireGatt().setCharacteristicNotification(characteristic, enable)) { "notification setting refused" }
    }

    suspend fun writeDescriptor(descriptor: BluetoothGattDescriptor): BluetoothGattDescriptor =
        request { requireGatt().writeDescriptor(descriptor) }

    suspend fun writeCharacteristic(characteristic: BluetoothGattCharacteristic): BluetoothGattCharacteristic =
        request { requireGatt().writeCharacteristic(characteristic) }

    suspend fun readCharacteristic(characteristic: BluetoothGattCharacteristic): BluetoothGattCharacteristic =
        request { requireGatt().readCharacteristic(characteristic) }

    /** Releases the GATT client; [notifyStateChangeChannel] closes [stateChangeChannel] too. */
    fun close(notifyStateChangeChannel: Boolean) {
        gatt?.close()
        pending?.completeExceptionally(IOException("connection closed"))
        if (notifyStateChangeChannel) stateChanges.close()
    }
}
