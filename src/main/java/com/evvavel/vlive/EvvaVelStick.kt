/*
 * Maps each supported stick to its device name. deviceNames lists every name a scan should accept,
 * and from resolves a name back to a stick.
 */
package com.evvavel.vlive

/**
 * EvvaVel 브랜드명/리마인드
 */
enum class EvvaVelStick(
    val deviceName: String
) {
    ANY("ANY"),
    BTS_LIGHTSTICK3("BTS LIGHTSTICK3"),
    BTS_LIGHTSTICK_SE("BTS LIGHTSTICK_SE"),
    ATTEZ_LS1("ATEEZ_LS1"),
    GFRIEND_V2("GFRIEND_VER2"),
    GOT7_EVVAVEL2("GOT7 EvvaVel2"),
    SUPERM_V1("SuperM_OFL_V1"),
    LDH_PY2020("LDH-PY2020LIGHT"),
    SHINEE_V1("SHINee_OFL_V1"),
    TVXQ_V1("TVXQ!_OFL_V1");

    internal fun deviceNames(): List<String> {
        return when (this) {
            ANY -> values().map { it.deviceName }
            // For example, TVXQ_V1 yields [MultiM, TVXQ!_OFL_V1].
            SHINEE_V1, TVXQ_V1, LDH_PY2020 -> listOf("MultiM", deviceName)
            else -> listOf(deviceName)
        }
    }

    companion object {
        val allSticks = values()

        fun from(value: String): EvvaVelStick? {
            // Requires an exact, case-sensitive match, and unknown names give null.
            return values().firstOrNull { it.deviceName == value }
        }
    }
}
