/*
 * Serializable reply pairing a result code with scenes; a missing data field decodes as an empty
 * list.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class ResponseScenes(
    val result: ApiManager.ResultCode,
    val data: List<SceneInfo> = listOf()
)
