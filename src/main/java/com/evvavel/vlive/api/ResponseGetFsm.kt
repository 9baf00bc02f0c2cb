/*
 * Serializable response pairing a result code with an optional FsmData list that stays null when
 * absent.
 */
package com.evvavel.vlive.api

import com.evvavel.vlive.fsm.FsmData
import kotlinx.serialization.Serializable

@Serializable
data class ResponseGetFsm(
    val result            : ApiManager.ResultCode,
    val data              : List<FsmData>?  = null
)
