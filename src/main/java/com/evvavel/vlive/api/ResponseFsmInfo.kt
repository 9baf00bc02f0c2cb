/*
 * Serializable response pairing a result code with FsmInfo, which falls back to FsmInfo() when
 * absent.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class ResponseFsmInfo(
    val result: ApiManager.ResultCode,
    val data: FsmInfo = FsmInfo()
)
