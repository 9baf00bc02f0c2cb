/*
 * Turns an FsmColor into four comma-separated integers and back, for kotlinx.serialization.
 * Decoding either yields all four values or throws SerializationException, so a partly read colour
 * never comes back.
 */
package com.evvavel.vlive.serializer

import com.evvavel.vlive.extensions.splitOrNull
import com.evvavel.vlive.fsm.FsmColor
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * FSM colour as "r,g,b,s" text (s = strobe); any other text is a SerializationException.
 */
object FsmColorSerializer : KSerializer<FsmColor> {
    /**
     * A primitive string descriptor makes formats write the colour as one text value, not as an
     * object with fields.
     */
    override val descriptor = PrimitiveSerialDescriptor("com.evvavel.vlive.FsmColor", PrimitiveKind.STRING)

    override fun deserialize(decoder: Decoder): FsmColor {
        val text = decoder.decodeString()
        // The text is split by splitOrNull, and each part must parse as an Int. The first part
        // that doesn't parse throws at once, and a null split throws the same message.
        val v = text.splitOrNull(4, ",")?.map { it.toIntOrNull() ?: throw SerializationException("bad FSM colour: $text") }
            ?: throw SerializationException("bad FSM colour: $text")
        // Parts are taken in written order, so "255,0,128,1" becomes FsmColor(255, 0, 128, 1).
        return FsmColor(v[0], v[1], v[2], v[3])
    }

    override fun serialize(encoder: Encoder, value: FsmColor) {
        // Uses the same order and separator the decoder reads, with no spaces.
        encoder.encodeString("${value.r},${value.g},${value.b},${value.s}")
    }
}
