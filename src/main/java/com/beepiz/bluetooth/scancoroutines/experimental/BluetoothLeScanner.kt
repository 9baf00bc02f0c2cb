/*
 * Exposes a BLE scan as a coroutine channel. The settings are checked first. Then the channel and
 * its callback are built, and the close handler is registered, all before the scan starts.
 * ChannelScanCallback offers each result into the channel. On failure it closes the channel, which
 * triggers stopScan.
 */
package com.beepiz.bluetooth.scancoroutines.experimental

import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Starts a scan whose results are delivered to the returned [ReceiveChannel].
 * Closing the channel stops the scan.
 */
fun BluetoothLeScanner.scanChannel(
    filters: List<ScanFilter>?,
    settings: ScanSettings
): ReceiveChannel<ScanResult> {
    requireSafeSettings(settings)
    // Unlimited capacity means offer only refuses once the channel is closed, so results are not
    // dropped for lack of space.
    val sendChannel = Channel<ScanResult>(capacity = Channel.UNLIMITED)
    val callback = ChannelScanCallback(sendChannel)
    sendChannel.invokeOnClose {
        stopScan(callback)
    }
    startScan(filters, settings, callback)
    return sendChannel
}

private fun requireSafeSettings(settings: ScanSettings) {
    require(settings.callbackType == ScanSettings.CALLBACK_TYPE_ALL_MATCHES) {
        "Only CALLBACK_TYPE_ALL_MATCHES is supported, because CALLBACK_TYPE_FIRST_MATCH and" +
                "CALLBACK_TYPE_MATCH_LOST are unreliable on many devices, and their behavior" +
                "is not documented. If you need such a feature, use CALLBACK_TYPE_ALL_MATCHES(default) and " +
                "develop your own logic where you control timeouts."
    }
}
