/*
 * Base for GATT service wrappers over a coroutine GattConnection, running in a MainScope.
 * Subclasses decide in checkService whether the discovered services fit, and locate services,
 * characteristics and descriptors with the UUID find helpers. They then subscribe with
 * enableNotification and exchange data through the timed write and read.
 */
package com.evvavel.vlive.ble.base

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import com.beepiz.bluetooth.gattcoroutines.GattConnection
import com.evvavel.vlive.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.withTimeoutOrNull
import java.util.UUID

abstract class BaseBleService(private val gattConnection: GattConnection) : CoroutineScope by MainScope() {

    abstract suspend fun checkService(services: List<BluetoothGattService>): Boolean

    protected suspend fun BluetoothGattCharacteristic.enableNotification(gattConnection: GattConnection) {
        gattConnection.setCharacteristicNotificationsEnabled(this, true)
        // Client Characteristic Configuration descriptor
        descriptors.find("00002902-0000-1000-8000-00805f9b34fb")?.let {
            it.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gattConnection.writeDescriptor(it)
        }
    }

    /**
     * Returns true only if the write finishes within timeout ms. A null characteristic, a timeout
     * or a thrown exception is logged and returns false.
     */
    protected suspend fun write(writeCharacteristic: BluetoothGattCharacteristic?, data: ByteArray, timeout: Long = 5000): Boolean {
        if (writeCharacteristic == null) {
            Log.e("writeCharacteristic NULL")
            return false
        }
        try {
            withTimeoutOrNull(timeout) {
                // The value is stored on the characteristic first because the write sends that
                // stored value.
                writeCharacteristic.value = data
                gattConnection.writeCharacteristic(writeCharacteristic)
            } ?: kotlin.run {
                Log.e("tx timeout")
                return false
            }
        } catch (e: Exception) {
            Log.e("tx Exception ${e.message}")
            return false
        }
        return true
    }

    /**
     * Hands the read value to block, or null on timeout. A null characteristic returns without
     * calling block, and exceptions from the read are not caught here.
     */
    protected suspend fun read(readCharacteristic: BluetoothGattCharacteristic?, timeout: Long = 5000, block: (ByteArray?) -> Unit) {
        if (readCharacteristic == null) {
            Log.e("readCharacteristic NULL")
            return
        }
        withTimeoutOrNull(timeout) {
            val characteristic = gattConnection.readCharacteristic(readCharacteristic)
            block(characteristic.value)
        } ?: kotlin.run {
            Log.e("rx timeout")
            block(null)
        }
    }

    /**
     * No match gives null. An unparsable uuid string throws from UUID.fromString as soon as any
     * element is compared.
     */
    fun List<BluetoothGattCharacteristic>.find(uuid: String): BluetoothGattCharacteristic? = firstOrNull {
        it.uuid == UUID.fromString(uuid)
    }

    fun List<BluetoothGattService>.find(uuid: String): BluetoothGattService? = firstOrNull {
        it.uuid == UUID.fromString(uuid)
    }

    fun List<BluetoothGattDescriptor>.find(uuid: String): BluetoothGattDescriptor? = firstOrNull {
        it.uuid == UUID.fromString(uuid)
    }
}
