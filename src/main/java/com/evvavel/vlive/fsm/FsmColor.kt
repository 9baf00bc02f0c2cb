/*
 * Holds an RGB color with an extra s value; channels of -1 mark the color as undefined, and the
 * companion object offers preset colors.
 */
package com.evvavel.vlive.fsm

data class FsmColor(
    val r: Int = -1,
    val g: Int = -1,
    val b: Int = -1,
    val s: Int = 0
) {
    companion object {
        val undefined = FsmColor(-1, -1, -1, 0)
        val red = FsmColor(255, 0, 0, 0)
        val green = FsmColor(0, 255, 0, 0)
        val blue = FsmColor(0, 0, 255, 0)
        val white = FsmColor(255, 255, 255, 0)
        val off = FsmColor(0, 0, 0, 0)
    }

    /**
     * This ignores s, so FsmColor(-1, -1, -1, 5) also counts as undefined.
     */
    val undefined: Boolean
        get() = r == -1 && g == -1 && b == -1
}
