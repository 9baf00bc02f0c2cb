package com.beepiz.bluetooth.scancoroutines.experimental

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import kotlinx.coroutines.channels.SendChannel

/**
 * Implementation of [ScanCallback] that uses a coroutine channel to expose the scan results.
 *
 * Callbacks delivered to the channel, are those set to be processed using the supplied scan settings,
 * and using the callback type [ScanSettings.CALLBACK_TYPE_ALL_MATCHES]
 */
class ChannelScanCallback(private val channel: SendChannel<ScanResult>) : ScanCallback() {

    override fun onScanResult(callbackType: Int, result: ScanResult) {
        // Once the channel is closed, offer throws; runCatching drops results that arrive late.
        kotlin.runCatching { channel.offer(result) }
    }

    override fun onBatchScanResults(results: MutableList<ScanResult>) {
        // The first offer that throws ends the loop, so the rest of the batch is dropped.
        kotlin.runCatching { results.forEach(channel::offer) }
    }

    override fun onScanFailed(errorCode: Int) {
        // Closing runs the invokeOnClose handler, which stops the scan.
        channel.close(ScanFailedException(errorCode))
    }
}
