/*
 * Stores a time as a millisecond Long and writes it as clock-style text for kotlinx.serialization.
 * All parsing is left to the toMilliSec extension.
 */
package com.evvavel.vlive.serializer

import com.evvavel.vlive.extensions.toMilliSec
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import java.util.Locale

/**
 * FSM time as "HH:MM:SS,mmm" text, held as milliseconds; text that can't be parsed reads as -1.
 */
object FsmTimeSerializer : KSerializer<Long> {
    override val descriptor = PrimitiveSerialDescriptor("com.evvavel.vlive.FsmTime", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): Long = decoder.decodeString().toMilliSec

    override fun serialize(encoder: Encoder, value: Long) {
        encoder.encodeString(
            "%02d:%02d:%02d,%03d".format(Locale.ROOT, value / 3600000, value / 60000 % 60, value / 1000 % 60, value % 1000)
        )
    }
}
