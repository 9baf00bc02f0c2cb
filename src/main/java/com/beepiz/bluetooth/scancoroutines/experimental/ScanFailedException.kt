package com.beepiz.bluetooth.scancoroutines.experimental

/**
 * Closes a scan channel when the platform reports a failed scan; [errorCode] is one of
 * ScanCallback's SCAN_FAILED_* values.
 */
class ScanFailedException(val errorCode: Int) : Exception("Scan failed with error code $errorCode")
