/*
 * Receives device state changes, and errors with an integer code.
 */
package com.evvavel.vlive

interface EvvaVelListener {
    fun onStateChanged(state: EvvaVelDeviceState)

    fun onError(error: EvvaVelDeviceError, code: Int)
}
