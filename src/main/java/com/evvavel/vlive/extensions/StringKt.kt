/*
 * Converts subtitle-style timestamps to milliseconds, using a splitter that returns null unless
 * the piece count is exact.
 */
package com.evvavel.vlive.extensions

// Parses "HH:MM:SS,mmm" into milliseconds, or -1 if it can't be parsed
val String.toMilliSec: Long
    get() {
        var result = -1L
        try {
            // For example, "01:02:03,004" becomes 3600000+120000+3000+4=3723004; a non-numeric
            // piece throws, leaving -1.
            splitOrNull(4, ":", ",")?.let {
                result = it[0].toInt() * 60 * 60 * 1000L +
                        it[1].toInt() * 60 * 1000L +
                        it[2].toInt() * 1000L +
                        it[3].toInt()
            }
        } catch (e: Exception) {
        }
        return result
    }


fun String.splitOrNull(size: Int, vararg delimiters: String): List<String>? {
    // Pieces are trimmed only when the count matches.
    return this.split(*delimiters).let { if (it.size == size) it.map { it.trim() } else null }
}
