/*
 * Sends RGB colour frames to a BLE device. checkService caches the transmit characteristic in
 * txChar, and setColor later writes to it. checkService has to succeed first, or the write gets a
 * null characteristic. A failed write is reported only through the onWriteError callback.
 */
package com.evvavel.vlive.ble.services

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattService

import com.beepiz.bluetooth.gattcoroutines.GattConnection
import com.evvavel.vlive.ble.base.BaseBleService
import com.evvavel.vlive.fsm.FsmColor

class BleStick(private val gattConnection: GattConnection): BaseBleService(gattConnection) {
    var onWriteError: (() -> Unit)? = null

    private var txChar: BluetoothGattCharacteristic? = null


    override suspend fun checkService(services: List<BluetoothGattService>): Boolean {
        val service = services.find("00010203-0405-0607-0809-0a0b0c0d1911")
        if (service != null) {
            txChar = service.characteristics.find("00010203-0405-0607-0809-0a0b0c0d2b19")
            // True only when both the service and its characteristic were located.
            return txChar != null
        }
        return false
    }



    internal  suspend fun setColor(color: FsmColor) {
        setColor(color.r, color.g, color.b)
    }

    suspend fun setColor(r: Int, g: Int, b: Int) {
        val data = byteArrayOf(0x01, 0x01, 0x0b, 0x00, 0x00, r.toByte(), g.toByte(), b.toByte(), 0x00, 0x00)
        // Checksum over everything after the two-byte header, appended as the last byte
        val sum = data.asList().drop(2).sum()
        // Bytes are signed, so r=1,g=2,b=3 sums 11+1+2+3=17 (0x11), giving 11 bytes in all.
        val data2 = data + sum.toByte()
        val result = write(txChar, data2)
        if (!result) {
            onWriteError?.invoke()
        }
    }
}
