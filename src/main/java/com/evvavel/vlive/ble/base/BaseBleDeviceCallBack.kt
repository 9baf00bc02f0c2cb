/*
 * A single-method listener that is handed each reported BleDeviceEvent.
 */
package com.evvavel.vlive.ble.base

interface BaseBleDeviceCallBack {

    fun onDeviceEvent(event: BleDeviceEvent)
}
