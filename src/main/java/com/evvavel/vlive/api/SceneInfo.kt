/*
 * Serializable scene entry with a string id and number, both required when decoding.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class SceneInfo(
    val sceneId: String,
    val sceneNo: Int
)
