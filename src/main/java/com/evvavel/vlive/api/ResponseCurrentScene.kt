/*
 * Serializable reply holding a result code and scene data, default-constructed when the field is
 * missing.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class ResponseCurrentScene(
    val result: ApiManager.ResultCode,
    val data: CurrentSceneInfo = CurrentSceneInfo()
)
