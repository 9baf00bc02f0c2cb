package com.evvavel.vlive

/**
 * EvvaVel 상태 트랙킹
 */
enum class EvvaVelDeviceError {
    /**
     * Reported through EvvaVelListener.onError along with an integer code.
     */
    ERROR_NONE,
    ERROR_BLUETOOTH_DISABLED,
    ERROR_LOCATION_DISABLED,
    ERROR_DEVICE_NOT_FOUND,
    ERROR_DEVICE_DISCONNECTED,
    ERROR_SYNC_DATA_LOAD_FAILED,
    ERROR_LIVE_DATA_LOAD_FAILED,
    ERROR_INTERNAL
}
