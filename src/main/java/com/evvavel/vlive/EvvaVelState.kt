package com.evvavel.vlive

/**
 * EvvaVel 장치가 VLIVE 에서 어떻게 동작되고 있는지 트랙킹
 */
enum class EvvaVelState {
    /**
     * Tracks playback as one of four states.
     */
    BUFFERING,
    PLAY,
    PAUSE,
    STOP
}
