package com.evvavel.vlive

/**
 * EvvaVel 장치와 S/W 사이의 상태
 */
enum class EvvaVelDeviceState {
    /**
     * Delivered through EvvaVelListener.onStateChanged.
     */
    STATE_IDLE,
    STATE_BLUETOOTH_CHECK,
    STATE_BLUETOOTH_DISCOVERY,
    STATE_DEVICE_CONNECTING,
    STATE_DEVICE_CONNECTED,
    STATE_SYNC_DATA_LOADING,
    STATE_SYNC_DATA_LOADED,
    STATE_LIVE_DATA_LOADING,
    STATE_LIVE_DATA_LOADED
}
