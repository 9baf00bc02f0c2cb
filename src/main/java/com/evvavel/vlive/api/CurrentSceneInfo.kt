/*
 * Serializable scene snapshot whose fields default to zero or empty when absent.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class CurrentSceneInfo(
    val sceneNo: Int = 0,
    val sceneTime: Long = 0,
    val sceneTimeKst: String = "",
    val offset: Int = 0
)
