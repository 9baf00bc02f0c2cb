/*
 * Serializable request that carries a LogInfo and an authKey, with the same default when no key is
 * passed.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class RequestGetFsm(
    val log: LogInfo,
    val authKey: String = "YOUR_AUTH_KEY"
)
