/*
 * Serializable request body wrapping one ErrorLogInfo entry together with an auth key.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
internal data class RequestErrorLog(
    val log: ErrorLogInfo,
    val authKey: String = "YOUR_AUTH_KEY"
)
