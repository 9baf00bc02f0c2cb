/*
 * Serializable request body that pairs a LogInfo with an authKey, which falls back to a fixed
 * default.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class RequestFsmInfo(
    val log: LogInfo,
    val authKey: String = "YOUR_AUTH_KEY"
)
