@file:JvmName("FsmDataKt")

package com.evvavel.vlive.fsm

import kotlin.math.min

// Half-open interval: from is inclusive, to is exclusive
fun Long.isIn(fsmData: FsmData) = fsmData.from <= this && fsmData.to > this
/**
 * Seconds to milliseconds, truncated: 1.5f becomes 1500.
 */
fun List<FsmData>.find(time: Float, curIndex: Int) = find((time * 1000).toLong(), curIndex)

// Searches from curIndex to the end first, then wraps around to the start
fun List<FsmData>.find(time: Long, curIndex: Int): Int {
    if (this.isEmpty()) {
        return -1
    }
    // A negative curIndex starts at 0, and one past the end starts at the last entry.
    val startIndex = min(if (curIndex < 0) 0 else curIndex, this.lastIndex)
    for (i in startIndex until this.size) {
        if (time.isIn(this[i])) {
            return i
        }
    }
    repeat(startIndex) {
        if (time.isIn(this[it])) {
            return it
        }
    }
    return -1
}
