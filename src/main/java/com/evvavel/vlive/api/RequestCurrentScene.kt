/*
 * Serializable request body pairing a concert id and local time with an auth key.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
internal data class RequestCurrentScene (
    val concertId : String,
    val localTime : String,
    val authKey : String = "YOUR_AUTH_KEY"
)
