/*
 * Describes one timed color step that serializes as fields s and c through custom serializers,
 * while the end time to is left out.
 */
package com.evvavel.vlive.fsm

import com.evvavel.vlive.serializer.FsmColorSerializer
import com.evvavel.vlive.serializer.FsmTimeSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * After decoding, to stays 0 until it is set, so Long.isIn matches no time at or after 0.
 */
@Serializable
data class FsmData(
    @Serializable(with = FsmTimeSerializer::class)
    @SerialName("s") val from: Long,
    @Serializable(with = FsmColorSerializer::class)
    @SerialName("c") val color: FsmColor,
    @Transient
    var to: Long = 0
)
