/*
 * Routes messages to Android logging under one tag. Verbose output needs both enabled and verbose,
 * the info through warn levels need enabled, and error output is always written. The lambda
 * overloads build the message only when it will be logged, so costly strings are skipped while
 * logging is off.
 */
package com.evvavel.vlive

internal object Log {

    private const val TAG = "EvvaVel_LOGGER"

    /**
     * Defaults to false, so only e output appears until it is set.
     */
    var enabled: Boolean = false

    var verbose: Boolean = false

    fun v(block: () -> String) {
        if (enabled && verbose) {
            android.util.Log.v(TAG, block())
        }
    }

    fun v(msg: String) {
        if (enabled && verbose) {
            android.util.Log.v(TAG, msg)
        }
    }

    fun i(block: () -> String) {
        if (enabled) {
            android.util.Log.i(TAG, block())
        }
    }

    fun i(msg: String) {
        if (enabled) {
            android.util.Log.i(TAG, msg)
        }
    }

    fun d(block: () -> String) {
        if (enabled) {
            android.util.Log.d(TAG, block())
        }
    }

    fun d(msg: String) {
        if (enabled) {
            android.util.Log.d(TAG, msg)
        }
    }

    fun w(block: () -> String) {
        if (enabled) {
            android.util.Log.w(TAG, block())
        }
    }

    fun w(msg: String) {
        if (enabled) {
            android.util.Log.w(TAG, msg)
        }
    }

    fun e(block: () -> String) {
        android.util.Log.e(TAG, block())
    }

    /**
     * A null message is logged as an empty string.
     */
    fun e(msg: String?) {
        android.util.Log.e(TAG, msg ?: "")
    }
}
