/*
 * Serializable request naming a concert; authKey falls back to a fixed default when omitted.
 */
package com.evvavel.vlive.api

import kotlinx.serialization.Serializable

@Serializable
data class RequestScenes(
    val concertId: String,
    val authKey: String = "YOUR_AUTH_KEY"
)
