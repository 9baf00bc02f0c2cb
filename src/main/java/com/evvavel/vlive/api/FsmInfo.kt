/*
 * Carries a scene id, scene number and URL as kotlinx.serialization data.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

/**
 * Defaults let decoding skip absent fields, giving empty strings or zero.
 */
@Serializable
data class FsmInfo(
    val sceneId: String = "",
    val sceneNo: Int = 0,
    val url: String = ""
)
